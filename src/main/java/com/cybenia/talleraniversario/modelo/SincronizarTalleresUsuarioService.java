package com.cybenia.talleraniversario.modelo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.JsonObject;
import com.cybenia.talleraniversario.rest.ApiManager;
import com.cybenia.talleraniversario.rest.base.MyCallBack;
import com.cybenia.talleraniversario.rest.base.ResponseObject;
import com.cybenia.talleraniversario.utilerias.Fecha;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SincronizarTalleresUsuarioService extends IntentService
{
    Context context;
    Usuario usuario;
    Fecha fecha;
    ResultReceiver receiver;
    JSONObject datos;

    public SincronizarTalleresUsuarioService()
    {
        super("SincronizarTalleresUsuarioService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        context = getApplicationContext();
        usuario = (Usuario)intent.getSerializableExtra("usuario");
        fecha = (Fecha)intent.getSerializableExtra("fecha");
        receiver = intent.getParcelableExtra("receiver");

        ApiManager.getInstance(context).getUsuario().sincronizacion(false,false,false,false,false,false,true,
                usuario != null ? usuario.getClave_usuario() : "")
        .enqueue(new MyCallBack<ResponseObject<JsonObject>, JsonObject>(null)
        {
            @Override
            protected void onError(String message, int codeStatus)
            {
                finalizar(false, "Error en la solicitud", message);
            }

            @Override
            protected void onSuccess(JsonObject response, String message)
            {
                DBHelper helper = new DBHelper(context);

                try
                {
                    datos = new JSONObject(response.toString());

                    sincronizarLocalmenteInscripcionesUsuario(helper);

                    finalizar(true, null, null);
                    helper.close();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    helper.close();

                    finalizar(false, "Error en la respuesta", "Ocurrió un error al leer la respuesta devuelta por el servidor");
                }


            }
        });
    }

    private void finalizar(boolean result, String errorTitulo, String errorMsj)
    {
        Bundle bundle = new Bundle();
        bundle.putString("msj", (errorMsj == null) ? "sin errores" : errorMsj);
        bundle.putString("titulo_msj", (errorTitulo == null) ? "sin errores" : errorTitulo);

        receiver.send(result ? 1 : 0, bundle);
    }

    private void sincronizarLocalmenteInscripcionesUsuario(DBHelper helper) throws JSONException
    {
        JSONArray inscripciones = datos.getJSONArray("horarios_inscripcion");

        List<String> idsAConservar = new ArrayList<String>();

        //Insertar o actualizar por lote los registros en las tablas
        if(inscripciones.length() > 0)
        {
            for (int i = 0; i < inscripciones.length(); i++)
            {
                JSONObject tableItem = inscripciones.getJSONObject(i);
                InscripcionUsuario inscripcionUsuario = InscripcionUsuario.parsearJSON(tableItem);

                if(inscripcionUsuario == null) continue;//omitimos los que tengan algún error al parsearse

                idsAConservar.add( inscripcionUsuario.getClave_usuario() + "," + inscripcionUsuario.getId_taller() );//almacenamos todos los id que recibimos en el array

                InscripcionUsuario registro = helper.obtenerInscripcionUsuario(inscripcionUsuario.getClave_usuario(), inscripcionUsuario.getId_taller());
                if(registro == null)
                {
                    helper.crearInscripcionUsuario(inscripcionUsuario);
                }
                else
                {
                    //checar la fecha de actualización, si es distinta a la almacenada, entonces la actualizamos
                    if(!inscripcionUsuario.getFecha_actualizacion().equals(registro.getFecha_actualizacion()))
                    {
                        helper.actualizarInscripcionUsuario(inscripcionUsuario);
                    }
                }
            }
        }

        //Eliminar los registros que no se mantuvieron en el servidor
        List<String> idsContenidosEnDB = helper.obtenerIdsInscripcionesUsuario(usuario.getClave_usuario());
        if(idsContenidosEnDB.size() > 0)
        {
            for(String id : idsContenidosEnDB)
            {
                if(!idsAConservar.contains(id))//si no existe en el array a conservar significa que se eliminó en el servidor, lo eliminaremos en la db local
                {
                    String[] partes = id.split(",");
                    helper.eliminarInscripcionUsuario(partes[0], Integer.parseInt(partes[1]));
                }
            }
        }

    }

    private void sincronizarLocalmenteTalleres(DBHelper helper) throws JSONException
    {
        JSONArray talleres = datos.optJSONArray("talleres");

        //Insertar o actualizar por lote los registros en las tablas
        if(talleres.length() > 0)
        {
            for (int i = 0; i < talleres.length(); i++)
            {
                JSONObject tableItem = talleres.getJSONObject(i);
                Taller taller = Taller.parsearJSON(tableItem);

                if(taller == null) continue;//omitimos los que tengan algún error al parsearse

                Taller registro = helper.obtenerTaller(taller.getId_taller());
                if(registro == null)
                {
                    helper.crearTaller(taller);
                }
                else
                {
                    //checar la fecha de actualización, si es distinta a la almacenada, entonces la actualizamos
                    if(!registro.getFecha_actualizacion().equals(taller.getFecha_actualizacion()))
                    {
                        helper.actualizarTaller(taller);
                    }
                }
            }
        }


    }

    private void sincronizarLocalmenteHorariosTalleres(DBHelper helper) throws JSONException
    {
        JSONArray horariosTalleres = datos.optJSONArray("horarios_talleres");

        //Insertar o actualizar por lote los registros en las tablas
        if(horariosTalleres.length() > 0)
        {
            for (int i = 0; i < horariosTalleres.length(); i++)
            {
                JSONObject tableItem = horariosTalleres.getJSONObject(i);
                HorarioTaller horarioTaller = HorarioTaller.parsearJSON(tableItem);

                if(horarioTaller == null) continue;//omitimos los que tengan algún error al parsearse

                HorarioTaller registro = helper.obtenerHorarioTaller(horarioTaller.getId_taller(), horarioTaller.getFecha());
                if(registro == null)
                {
                    helper.crearHorarioTaller(horarioTaller);
                }
                else
                {
                    //checar la fecha de actualización, si es distinta a la almacenada, entonces la actualizamos
                    if(!registro.getFecha_actualizacion().equals(horarioTaller.getFecha_actualizacion()))
                    {
                        helper.actualizarHorarioTaller(horarioTaller);
                    }
                }
            }
        }


    }

    private void sincronizarLocalmenteInstructoresTalleres(DBHelper helper) throws JSONException
    {
        JSONArray instructores = datos.optJSONArray("instructores");

        //Insertar o actualizar por lote los registros en las tablas
        if(instructores.length() > 0)
        {
            for (int i = 0; i < instructores.length(); i++)
            {
                JSONObject tableItem = instructores.getJSONObject(i);
                Instructor instructor = Instructor.parsearJSON(tableItem);

                if(instructor == null) continue;//omitimos los que tengan algún error al parsearse

                Instructor registro = helper.obtenerInstructor(instructor.getId_instructor());
                if(registro == null)
                {
                    helper.crearInstructor(instructor);
                }
                else
                {
                    //checar la fecha de actualización, si es distinta a la almacenada, entonces la actualizamos
                    if(!registro.getFecha_actualizacion().equals(instructor.getFecha_actualizacion()))
                    {
                        helper.actualizarInstructor(instructor);
                    }
                }
            }
        }
    }

}
