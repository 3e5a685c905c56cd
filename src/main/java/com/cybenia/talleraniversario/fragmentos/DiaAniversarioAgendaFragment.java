/*
 * Shows one day of the user's agenda as a page in a tabbed pager. Each instance gets its date,
 * user, tab position and an empty-agenda flag from newInstance arguments, reads them in
 * onCreateView, and loads that day's schedules from the local database with CargarDatosTask. The
 * schedules, workshops and instructors live in three collections shared with the adapter, so
 * reloads refill them in place and then notify it. Pull-to-refresh starts
 * SincronizarTalleresUsuarioService with a SyncResultReceiver, and a good result either reloads
 * the list or asks MiAgendaActivity to rebuild its tabs. The arrow buttons hand tab changes to
 * that activity, and tapping a schedule opens DetallesTallerActivity.
 */
package com.cybenia.talleraniversario.fragmentos;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenia.talleraniversario.DetallesTallerActivity;
import com.cybenia.talleraniversario.MiAgendaActivity;
import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.adaptadores.HorarioDiaAniversarioAdapter;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.HorarioTaller;
import com.cybenia.talleraniversario.modelo.Instructor;
import com.cybenia.talleraniversario.modelo.SincronizarTalleresUsuarioService;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.utilerias.Fecha;
import com.cybenia.talleraniversario.utilerias.SyncResultReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter's selection listener and receives the Taller behind a tapped schedule.
 */
public class DiaAniversarioAgendaFragment extends Fragment implements HorarioDiaAniversarioAdapter.alSeleccionarHorario {

    Context context;

    RecyclerView rvLista;
    TextView tvInformacion;
    TextView tvFecha;
    ImageButton btnAnterior;
    ImageButton btnSiguiente;

    SwipeRefreshLayout swipe;

    static final String TAG = DiaAniversarioAgendaFragment.class.getName();

    HorarioDiaAniversarioAdapter adapter;

    /**
     * The adapter holds these three by reference, and onPostExecute clears and refills them, so
     * they must not be reassigned once the adapter exists.
     */
    List<HorarioTaller> horarioTalleres = new ArrayList<>();
    Map<Integer, Taller> talleres = new HashMap<>();
    Map<Integer, Instructor> instructores = new HashMap<>();

    Fecha fecha;
    Usuario usuario;
    /**
     * True when the agenda has no dates. This page then shows a placeholder title and hides both
     * arrows, and a good sync rebuilds the tabs instead of reloading the list.
     */
    boolean vacio;

    int indexTab;
    int totalTabs;

    /**
     * Every value goes into the argument Bundle so the framework can re-create the fragment with
     * the same state. putSerializable requires fecha and usuario to be Serializable.
     */
    public static DiaAniversarioAgendaFragment newInstance(Fecha fecha, Usuario usuario, int index, int total, boolean vacio){
        Bundle args = new Bundle();

        args.putSerializable("fecha", fecha);
        args.putSerializable("usuario", usuario);

        args.putInt("index", index);
        args.putInt("total", total);
        args.putBoolean("vacio", vacio);

        DiaAniversarioAgendaFragment fragment = new DiaAniversarioAgendaFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dia_agenda, container, false);

        this.fecha = (Fecha)getArguments().getSerializable("fecha");
        this.usuario = (Usuario) getArguments().getSerializable("usuario");

        // These defaults apply only when a key is missing: index 1, total 1 and vacio true, which
        // hides both arrows.
        this.indexTab = getArguments().getInt("index", 1);
        this.totalTabs = getArguments().getInt("total", 1);
        this.vacio = getArguments().getBoolean("vacio", true);

        this.btnAnterior = rootView.findViewById(R.id.btnAnterior);
        this.btnSiguiente = rootView.findViewById(R.id.btnSiguiente);

        this.tvFecha = rootView.findViewById(R.id.tvFechaAniversario);

        this.tvInformacion = rootView.findViewById(R.id.tvInfoTalleresDia);
        this.rvLista = rootView.findViewById(R.id.rvListaTalleresDia);
        this.swipe = rootView.findViewById(R.id.swipeRefresh);

        // The application context is kept for the service Intent and for toasts shown from
        // callbacks.
        context = getActivity().getApplicationContext();

        // With totalTabs 3, index 0 hides the previous arrow, index 2 hides the next arrow, and
        // index 1 shows both.
        if(indexTab == 0 || vacio)
            this.btnAnterior.setVisibility(View.INVISIBLE);

        if(indexTab == (totalTabs - 1) || vacio)
            this.btnSiguiente.setVisibility(View.INVISIBLE);

        this.tvFecha.setText(vacio ? "Sin eventos en la agenda" : fecha.formatoFormalLargo());

        // The first load passes true so the task installs the layout manager and adapter. Later
        // reloads pass false and reuse them.
        new CargarDatosTask(true).execute();

        this.btnSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiar(true);
            }
        });

        this.btnAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cambiar(false);
            }
        });

        this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                descargarUltimasInscripcionesUsuario();
            }
        });

        return rootView;
    }

    /**
     * Passes the direction and this page's index to MiAgendaActivity. If the host is not that
     * activity, the exception is printed and the tab stays as it is.
     */
    private void cambiar(boolean avanzar){

        try {
            MiAgendaActivity activity = (MiAgendaActivity) getActivity();
            activity.actualizarTabSeleccionado(avanzar, this.indexTab);
        }catch (Exception e){ e.printStackTrace(); }

    }

    private void descargarUltimasInscripcionesUsuario(){

        if(!swipe.isRefreshing())
            swipe.setRefreshing(true);

        // The service gets the user, the date and the receiver as extras. new Handler() binds to
        // the calling thread's looper, so results are delivered back on that thread.
        Intent downloader = new Intent(Intent.ACTION_SYNC, null, context, SincronizarTalleresUsuarioService.class);

        downloader.putExtra("usuario", usuario);
        downloader.putExtra("fecha", fecha);

        SyncResultReceiver receiver = new SyncResultReceiver(new Handler());

        receiver.setReceiver(new SyncResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {

                // 1: sincronización exitosa
                if (resultCode == 1){

                    // An empty agenda has no list to reload, so the spinner is stopped here and
                    // the activity is asked to rebuild its tabs.
                    if(vacio) {
                        swipe.setRefreshing(false);
                        ((MiAgendaActivity)getActivity()).actualizarTabsView();
                    }else
                        new CargarDatosTask(false).execute();

                }else{

                    // Any result code other than 1 counts as failure: the spinner stops and the
                    // "msj" text from the result Bundle is shown.
                    swipe.setRefreshing(false);

                    Toast.makeText(context, resultData.getString("msj"), Toast.LENGTH_SHORT).show();

                }

            }
        });

        downloader.putExtra("receiver", receiver);

        getActivity().startService(downloader);
    }

    @Override
    public void onClickHorarioTaller(Taller taller) {

        // A null workshop is ignored, so nothing opens.
        if(taller == null)
            return;

        Intent inicio = new Intent(getActivity(), DetallesTallerActivity.class);

        inicio.putExtra("taller", taller);

        startActivity(inicio);

    }

    /**
     * Reads the day's schedules, the user's workshops and the instructor dictionary on a
     * background thread, then publishes them to the shared collections on the main thread.
     * inicializarRV decides between creating the adapter and notifying the existing one.
     */
    class CargarDatosTask extends AsyncTask<Void, Void, Void> {

        boolean inicializarRV = false;
        List<HorarioTaller> horariosLeidos;
        Map<Integer, Taller> talleresLeidos;
        Map<Integer, Instructor> instructoresLeidos;

        public CargarDatosTask(boolean inicializarRV){
            this.inicializarRV = inicializarRV;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Turns the spinner on for the first load as well, which no swipe gesture started.
            // onPostExecute turns it off.
            swipe.setRefreshing(true);

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs off the main thread, so it only reads. The lists and maps are cleared and
            // refilled in place on the main thread in onPostExecute, because the adapter holds
            // these same references; assigning new collections would leave it showing stale data.
            DBHelper db = new DBHelper(getActivity());

            horariosLeidos = db.obtenerHorariosTalleresUsuarioFecha(usuario, fecha);
            talleresLeidos = db.obtenerTalleresUsuario(usuario);
            instructoresLeidos = db.obtenerInstructoresDiccionario();

            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The collections are cleared before refilling so that entries gone from the database
            // also leave the list.
            talleres.clear();
            horarioTalleres.clear();
            instructores.clear();

            horarioTalleres.addAll(horariosLeidos);
            talleres.putAll(talleresLeidos);
            instructores.putAll(instructoresLeidos);

            // Only a true run creates the adapter. A false run calls notifyDataSetChanged on the
            // adapter created by that earlier run.
            if(inicializarRV) {
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());

                rvLista.setLayoutManager(manager);

                adapter = new HorarioDiaAniversarioAdapter(horarioTalleres, talleres, instructores, DiaAniversarioAgendaFragment.this);

                rvLista.setAdapter(adapter);
            }else
                adapter.notifyDataSetChanged();

            int total = horarioTalleres.size();

            // Spanish plural forms: a total of 1 gives "1 evento registrado para esta fecha", 3
            // gives "3 eventos registrados para esta fecha", and 0 also takes the plural.
            tvInformacion.setText(total + " evento" + (total == 1 ? "" : "s") + " registrado" + (total == 1 ? "" : "s") + " para esta fecha");

            swipe.setRefreshing(false);
        }
    }

}
