/*
 * Shows a list of events (workshops, talks, cultural and sports events) as cards. Each card has a
 * type tag, a cover image, a formatted start date, an optional remaining-seat line and an enrolled
 * badge. At construction the adapter reads the logged-in user from Sesion and loads that user's
 * enrolled events from DBHelper into talleresInscritos. recargarTalleresInscritos refreshes that
 * same map in place; the adapter must still be notified before the badges redraw. Card taps and
 * the optional options button are forwarded to onTallerListener with the event and its bind-time
 * position.
 */
package com.cybenia.talleraniversario.adaptadores;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.interfaces.onTallerListener;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.utilerias.Fecha;
import com.cybenia.talleraniversario.utilerias.ImageHelper;

import java.util.List;
import java.util.Map;

public class TallerAdapter extends RecyclerView.Adapter<TallerAdapter.TallerHolder>{

    //Variables globales
    List<Taller> talleres;
    Map<Integer, String> nombresInstructores;
    String TAG = TallerAdapter.class.getName();
    onTallerListener listener;
    boolean mostrarBoton;
    boolean mostrarCupo;
    Usuario u;
    /**
     * Keyed by workshop id; only whether a key is present matters, since it decides the enrolled
     * badge.
     */
    Map<Integer, Taller> talleresInscritos;
    Context context;


    public TallerAdapter(Context context ,List<Taller> talleres, Map<Integer, String> nombresInstructores, onTallerListener listener, boolean mostrarBoton, boolean mostrarCupo) {
        this.context = context;
        this.talleres = talleres;
        this.nombresInstructores = nombresInstructores;
        this.listener = listener;
        this.mostrarBoton = mostrarBoton;
        this.mostrarCupo = mostrarCupo;
        // The helper is opened just for this query and closed right after, so the adapter holds no
        // database connection between binds.
        DBHelper db = new DBHelper(context);
        u = Sesion.obtenerUsuarioLogueado(context);
        talleresInscritos = db.obtenerTalleresUsuario(u);
        db.close();
    }

    public void agregarTallerInscrito(Taller t){
    }

    /**
     * Clears and refills the existing map instead of replacing it, so any other reference to
     * talleresInscritos stays current. It reuses the user read at construction rather than
     * querying the session again.
     */
    public void recargarTalleresInscritos(){

        talleresInscritos.clear();
        DBHelper db = new DBHelper(context);
        talleresInscritos.putAll(db.obtenerTalleresUsuario(u));
        db.close();

    }


    @Override
    public TallerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.elemento_taller, parent, false);

        return new TallerHolder(v);

    }

    @Override
    public void onBindViewHolder(TallerHolder holder, final int position) {

        // Positions past the end of the list are ignored instead of throwing, which leaves the
        // holder as it was.
        if(talleres.size() <= position)
            return;

        final Taller taller = talleres.get(position);

        String nombreInstructor = nombresInstructores.get(taller.getId_instructor());
        nombreInstructor = nombreInstructor == null ? taller.getNombre_instructor() : nombreInstructor;

        holder.tvTipoEvento.setText(taller.getTipoEventoFormal());

        // Only the workshop type can show the seat count. The chain below picks the first type
        // that matches, so an event reporting several types gets the earlier tag colour, and the
        // "otro" background catches everything else.
        boolean esTaller = false;

        if(taller.isTaller()) {
            holder.tvTipoEvento.setBackgroundResource(R.drawable.background_tag_evento_taller);
            esTaller = true;
        }
        else if(taller.isConferencia())
            holder.tvTipoEvento.setBackgroundResource(R.drawable.background_tag_evento_conferencia);
        else if(taller.isEventoCultural())
            holder.tvTipoEvento.setBackgroundResource(R.drawable.background_tag_evento_cultural);
        else if(taller.isEventoDeportivo())
            holder.tvTipoEvento.setBackgroundResource(R.drawable.background_tag_evento_deportivo);
        else
            holder.tvTipoEvento.setBackgroundResource(R.drawable.background_tag_evento_otro);

        Fecha fecha = Fecha.convertir(taller.getFecha_ini(), false);

        // If the start date does not convert, the field is set to an empty string, so a recycled
        // card does not keep another event's date.
        String valFecha = "";

        if(fecha != null)
            valFecha = fecha.formatoFormalLargo();

        holder.tvNombreTaller.setText(taller.getNombre_taller());
        holder.tvInstructorTaller.setVisibility(View.GONE);
        holder.tvFechaTaller.setText(valFecha);

        boolean showInscrito = false;

        // The badge shows for an event just registered or for one found among the stored
        // enrolments.
        if(taller.isRecienRegistrado() || talleresInscritos.get(taller.getId_taller()) != null)
            showInscrito = true;

        // INVISIBLE rather than GONE keeps the badge's space, so cards line up whether or not it
        // shows.
        holder.imagenInscrito.setVisibility(showInscrito ? View.VISIBLE : View.INVISIBLE);

        if(mostrarCupo && esTaller) {

            // Remaining seats are capacity minus enrolments. For example, cupo 30 with 28 enrolled
            // shows "Cupo: 2 disponible(s)" in teal; 30 with 30 gives 0 in black, as does any
            // negative result.
            int cupoDisponible = taller.getCupo() - taller.getTotal_inscripciones();

            holder.tvCupoDisponible.setText("Cupo: " + cupoDisponible + " disponible(s)");
            holder.tvCupoDisponible.setTextColor(cupoDisponible > 0 ? Color.rgb(0, 128, 128) : Color.BLACK);
            holder.tvCupoDisponible.setVisibility(View.VISIBLE);

        }
        else
            holder.tvCupoDisponible.setVisibility(View.GONE);

        // The image is cleared first, so a recycled card does not show the previous event's cover
        // while the new one loads.
        holder.ivPortadaTaller.setImageDrawable(null);

        //Si el taller tiene una imagen, se carga; si no, se usa el logo
        if(taller.getImagen_taller() != null && !taller.getImagen_taller().isEmpty())
            ImageHelper.setImage(context, holder.ivPortadaTaller, "http://talleres.example/upload/" + taller.getImagen_taller(), ImageHelper.UMTTypeImage.TALLER, true);
        else
            ImageHelper.setImage(context, holder.ivPortadaTaller, "http://talleres.example/logo-aniversario-actual", ImageHelper.UMTTypeImage.TALLER, true);


        if(mostrarBoton) {
            holder.btnOpciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the value captured when the card was bound, and the listener
                    // receives it unchanged.
                    listener.onOptionsClick(taller, position);

                }
            });
        }else
            holder.btnOpciones.setVisibility(View.GONE);


        holder.cvElementoTaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTallerClick(taller, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return talleres.size();
    }

    class TallerHolder extends RecyclerView.ViewHolder{

        //Variables globales
        CardView cvElementoTaller;
        ImageButton btnOpciones;
        ImageView ivPortadaTaller, imagenInscrito;
        TextView tvNombreTaller, tvFechaTaller, tvInstructorTaller, tvCupoDisponible, tvTipoEvento;

        public TallerHolder(View itemView) {
            super(itemView);

            cvElementoTaller = itemView.findViewById(R.id.cvElementoTaller);
            btnOpciones = itemView.findViewById(R.id.ibOpcionesTaller);
            ivPortadaTaller = itemView.findViewById(R.id.ivImagenTaller);
            tvNombreTaller = itemView.findViewById(R.id.tvNombreTaller);
            tvFechaTaller = itemView.findViewById(R.id.tvFechaTaller);
            tvInstructorTaller = itemView.findViewById(R.id.tvInstructorTaller);
            imagenInscrito = itemView.findViewById(R.id.imageInscrito);
            tvCupoDisponible = itemView.findViewById(R.id.tvCupoDisponible);
            tvTipoEvento = itemView.findViewById(R.id.tvTipoEvento);


        }
    }


}
