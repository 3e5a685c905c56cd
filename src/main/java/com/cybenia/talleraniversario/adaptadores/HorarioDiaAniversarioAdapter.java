/*
 * Shows one day's anniversary schedule as cards. Each HorarioTaller entry is joined with its
 * Taller through the workshop id, and with that workshop's Instructor through the workshop's
 * instructor id; both come from maps passed in at construction. Binding fills the start time, an
 * upper-cased suffix label, the end time, the place and the workshop and instructor names, with
 * placeholder text when a lookup finds nothing or the place is empty. Tapping a card hands the
 * matching Taller to the alSeleccionarHorario callback.
 */
package com.cybenia.talleraniversario.adaptadores;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.modelo.HorarioTaller;
import com.cybenia.talleraniversario.modelo.Instructor;
import com.cybenia.talleraniversario.modelo.Taller;
import com.cybenia.talleraniversario.utilerias.Fecha;

import java.util.List;
import java.util.Map;

public class HorarioDiaAniversarioAdapter extends RecyclerView.Adapter<HorarioDiaAniversarioAdapter.HDAHolder> {

    //Variables globales
    List<HorarioTaller> horariosTaller;
    /**
     * Keyed by workshop id and read twice: during binding and again inside each click handler.
     */
    Map<Integer, Taller> talleres;
    /**
     * Keyed by instructor id and reached only through a Taller that was found.
     */
    Map<Integer, Instructor> instructores;
    alSeleccionarHorario listener;

    final String TAG = HorarioDiaAniversarioAdapter.class.getName();

    //Constructores
    public HorarioDiaAniversarioAdapter(List<HorarioTaller> horariosTaller, Map<Integer, Taller> talleres, Map<Integer, Instructor> instructores, alSeleccionarHorario listener) {
        this.horariosTaller = horariosTaller;
        this.talleres = talleres;
        this.instructores = instructores;
        this.listener = listener;
    }

    @Override
    public HDAHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.elemento_actividad_dia, parent, false);
        return new HDAHolder(v);
    }

    @Override
    public void onBindViewHolder(HDAHolder holder, int position) {
        // The position indexes horariosTaller directly, so the list order is the display order.
        final HorarioTaller horarioTaller = horariosTaller.get(position);

        Taller taller = talleres.get(horarioTaller.getId_taller());
        String nombre_taller = taller == null ? "Taller desconocido" : taller.getNombre_taller();

        // The instructor lookup is skipped when the workshop is unknown, so both names fall back
        // to their placeholders in that case.
        Instructor instructor = taller == null ? null : instructores.get(taller.getId_instructor());
        String nombre_instructor = instructor == null ? "Desconocido" : instructor.getNombre_instructor();



        holder.tvTaller.setText(nombre_taller);
        holder.tvHoraFinalizacion.setText(Fecha.horaFormal(horarioTaller.getHora_fin()));
        holder.tvLugar.setText(horarioTaller.getLugar().isEmpty()? "Desconocido" : horarioTaller.getLugar());
        holder.tvInstructorTaller.setText(nombre_instructor);

        String horaTaller = horarioTaller.getHora_ini();
        Log.d(TAG, "onBindViewHolder: hora ini taller: " + horaTaller);
        String horaFormal = Fecha.horaFormal(horaTaller);

        // The formatted start time is split at its first space. For a value such as "10:30 pm",
        // the large field gets "10:30" and the small one gets " PM", keeping the leading space.
        // Without a space, the whole text goes to the large field and the suffix is cleared, so a
        // recycled card shows no old label.
        int indexSpace = horaFormal.indexOf(" ");

        Log.d(TAG, "onBindViewHolder: formal: " + horaFormal);

        if(indexSpace != -1){
            String textHoraTaller = horaFormal.substring(0, indexSpace);
            String textAMTaller = horaFormal.substring(indexSpace);

            holder.tvHoraInicio.setText(textHoraTaller);
            holder.tvAM.setText(textAMTaller.toUpperCase());
        }else{
            holder.tvHoraInicio.setText(horaFormal);
            holder.tvAM.setText("");
        }




        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The workshop is looked up again at tap time rather than captured, so the
                // callback gets whatever the map holds for that id at that moment, which can be
                // null.
                listener.onClickHorarioTaller(talleres.get(horarioTaller.getId_taller()));
            }
        });

    }

    @Override
    public int getItemCount() {
        return horariosTaller.size();
    }

    /**
     * Implemented by the screen that owns the list so it can react when a schedule entry is
     * chosen.
     */
    public interface alSeleccionarHorario{
        void onClickHorarioTaller(Taller taller);
    }


    class HDAHolder extends RecyclerView.ViewHolder{

        //Variables globales
        TextView tvHoraInicio, tvAM, tvTaller, tvLugar, tvHoraFinalizacion, tvInstructorTaller;
        CardView cv;

        public HDAHolder(View itemView) {
            super(itemView);

            tvHoraInicio = itemView.findViewById(R.id.tvHoraInicio);
            tvAM = itemView.findViewById(R.id.tvHoraA);
            tvTaller = itemView.findViewById(R.id.tvNombreTallerDia);
            tvLugar = itemView.findViewById(R.id.tvLugarTaller);
            tvHoraFinalizacion = itemView.findViewById(R.id.tvHoraFin);
            tvInstructorTaller = itemView.findViewById(R.id.tvInstructorTaller);
            cv = itemView.findViewById(R.id.cvTallerDia);

        }

    }

}
