/*
 * Lists the sessions of one workshop, one card per HorarioTaller. Each card shows the place,
 * "Inicia:" and "Finaliza:" times formatted by Fecha.horaFormal, and a day number and month name
 * taken from the entry's date. The list is held by reference and read on every bind and count, so
 * changes to it show after the adapter is notified.
 */
package com.cybenia.talleraniversario.adaptadores;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.modelo.HorarioTaller;
import com.cybenia.talleraniversario.utilerias.Fecha;

import java.util.List;

public class HorarioTallerAdapter extends RecyclerView.Adapter<HorarioTallerAdapter.HTHolder> {

    //Variables globales
    List<HorarioTaller> horarios;

    //Constructores
    public HorarioTallerAdapter(List<HorarioTaller> horarios) {
        this.horarios = horarios;
    }

    @Override
    public HTHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.elemento_horario_taller, parent, false);
        return new HTHolder(v);
    }

    @Override
    public void onBindViewHolder(HTHolder holder, final int position) {
        HorarioTaller horario = horarios.get(position);

        holder.tvLugar.setText(horario.getLugar());

        // The fixed labels are added here, so horaFormal only supplies the time text.
        holder.tvHoraInicio.setText("Inicia: " + Fecha.horaFormal(horario.getHora_ini()));
        holder.tvHoraFin.setText("Finaliza: " + Fecha.horaFormal(horario.getHora_fin()));

        // A null result, meaning the date string could not be converted, selects the fallback
        // branch below.
        Fecha fecha = Fecha.convertir(horario.getFecha(), false);

        if(fecha != null){
            // The day number is turned into text by string concatenation, since passing a bare int
            // to setText would be taken as a resource id.
            holder.tvDia.setText(fecha.obtenerDia()+"");
            holder.tvMes.setText(fecha.obtenerMesLong(true));

        }else{
            // Both fields are written in either branch, so a recycled row never keeps the previous
            // entry's date.
            holder.tvDia.setText("0");
            holder.tvMes.setText("Desconocido");
        }

    }

    @Override
    public int getItemCount() {
        return horarios.size();
    }

    class HTHolder extends RecyclerView.ViewHolder{

        //Viewholder
        TextView tvDia, tvMes, tvHoraInicio, tvHoraFin, tvLugar;

        public HTHolder(View itemView) {
            super(itemView);
            tvDia = itemView.findViewById(R.id.tvDiaHorarioTaller);
            tvMes = itemView.findViewById(R.id.tvMesHorarioTaller);
            tvHoraInicio = itemView.findViewById(R.id.tvHorarioInicio);
            tvHoraFin = itemView.findViewById(R.id.tvHorarioFin);
            tvLugar = itemView.findViewById(R.id.tvLugar);
        }
    }
}
