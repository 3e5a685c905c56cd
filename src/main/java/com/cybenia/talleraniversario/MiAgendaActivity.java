/*
 * Shows the logged-in user's registered dates as one pager page and one tab per date, reads those
 * dates from the local database, and selects today's tab when one matches. onCreate loads the
 * session user and the dates, then inicializarPager builds a new adapter. actualizarTabsView
 * reloads the dates and rebuilds the pager, and actualizarTabSeleccionado moves the selection by
 * one tab. The shared list fechasInscripciones and the count totalDias link these methods. onStop
 * cancels every request in the shared Volley queue.
 */
package com.cybenia.talleraniversario;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cybenia.talleraniversario.fragmentos.DiaAniversarioAgendaFragment;
import com.cybenia.talleraniversario.modelo.DBHelper;
import com.cybenia.talleraniversario.modelo.Sesion;
import com.cybenia.talleraniversario.modelo.Usuario;
import com.cybenia.talleraniversario.rest.VolleySingleton;
import com.cybenia.talleraniversario.utilerias.Fecha;

import java.util.ArrayList;
import java.util.List;

/**
 * Agenda de eventos en que se ha contado el usuario
 */
public class MiAgendaActivity extends AppCompatActivity {

    final String TAG = MiAgendaActivity.class.getName();

    TabLayout tab;
    ViewPager pager;
    SectionsPagerAdapter pagerAdapter;

    Context context;

    Usuario usuarioLogueado;

    /**
     * Changed in place by inicializarPager and actualizarTabsView; it can hold a single
     * placeholder for today when nothing is stored.
     */
    List<Fecha> fechasInscripciones;

    /**
     * Set to the number of stored dates before any placeholder is added, so it is zero while the
     * single placeholder tab is shown, and actualizarTabSeleccionado then never moves.
     */
    int totalDias = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_agenda);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MiAgendaActivity.this.finish();

            }
        });

        if(getSupportActionBar() != null){

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The application context is used for the session, the database and Volley.
        context = getApplicationContext();

        usuarioLogueado = Sesion.obtenerUsuarioLogueado(context);

        pager = findViewById(R.id.viewPager);
        tab = findViewById(R.id.tab_layout);

        DBHelper dbHelper = new DBHelper(context);

        fechasInscripciones = dbHelper.obtenerFechasInscripciones();
        for(Fecha fecha : fechasInscripciones){

            Log.i(TAG, "onCreate: ===========> fecha: " + fecha.formatoFormalLargo());
        }

        // The helper is closed right away because the whole list has already been read into
        // memory.
        dbHelper.close();

        inicializarPager();

    }

    private void inicializarPager() {

        // Keeps the pager's state out of the activity's saved view state, so a rebuilt pager
        // starts from the new adapter.
        this.pager.setSaveFromParentEnabled(false);

        // On the first call the adapter is null and nothing is removed; on rebuilds every fragment
        // in the activity's manager is removed, not only the pager's.
        if(pagerAdapter != null){

            // Quita los fragmentos del adaptador anterior antes de crear uno nuevo
            if(getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().size() > 0){
                List<Fragment> frags =  getSupportFragmentManager().getFragments();

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                for(Fragment frag : frags){
                    trans.remove(frag);
                }
                trans.commitAllowingStateLoss();
            }

            tab.removeAllTabs();
        }



        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        Fecha fechaHoy;

        // Example: with no stored dates totalDias is 0, the list then gets one entry, and that
        // fragment receives index 0, total 0 and esUltimaFecha true.
        totalDias = fechasInscripciones.size();

        // Sin inscripciones se muestra una sola pestaña con la fecha actual
        boolean esUltimaFecha = false;
        if(fechasInscripciones.size() == 0){
            fechasInscripciones.add(new Fecha());
            esUltimaFecha = true;
        }

        int focus = 0;

        fechaHoy = new Fecha();

        for(int i = 0; i < fechasInscripciones.size(); i++){

            Fecha fecha = fechasInscripciones.get(i);

            // If several dates match, the last one wins; if none matches, focus stays 0 and the
            // first tab is selected.
            if(fecha.esMismaFecha(fechaHoy)){
                focus = i;
            }

            DiaAniversarioAgendaFragment frag = DiaAniversarioAgendaFragment.newInstance(fecha, usuarioLogueado, i, totalDias, esUltimaFecha);
            pagerAdapter.addFragment(frag, fecha.formatoFormalCorto());
        }

        this.pager.setAdapter(pagerAdapter);

        // Passing true makes the tabs rebuild from the adapter's page titles whenever the adapter
        // changes.
        tab.setupWithViewPager(this.pager, true);

        cambiarTab(focus);
    }

    private void cambiarTab(int posicion){

        try {
            TabLayout.Tab tabInicial = tab.getTabAt(posicion);
            // getTabAt returns null for a position outside the tabs, and that case is skipped.
            if(tabInicial != null)
                tabInicial.select();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void actualizarTabsView(){

        DBHelper dbHelper = new DBHelper(context);

        List<Fecha> fechas = dbHelper.obtenerFechasInscripciones();

        dbHelper.close();

        // An empty result returns early, so the tabs already shown stay unchanged, including any
        // placeholder.
        if(fechas.size() > 0){
            this.fechasInscripciones.clear();
            this.fechasInscripciones.addAll(fechas);
        }else{
            return;
        }

        inicializarPager();

    }

    public void actualizarTabSeleccionado(boolean avanzar, int posicionActual){

        // avanzar moves one tab forward, otherwise one tab back; at either end nothing changes.
        if(posicionActual >= 0 && posicionActual < totalDias) {

            if (avanzar) {

                if (posicionActual < totalDias - 1)
                    cambiarTab(posicionActual + 1);


            } else {

                if(posicionActual - 1 >= 0)
                    cambiarTab(posicionActual - 1);

            }

        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // The filter accepts every request, so pending requests from any screen that shares this
        // queue are cancelled too.
        VolleySingleton.getInstance(context).getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    private void obtenerFechasInscripcionesRemotos(){

    }


    /**
     * Titles and fragments sit in parallel lists at the same index, and getItem returns the
     * instance built in advance, not a new one.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mTitulos = new ArrayList<String>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mTitulos.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitulos.get(position);
        }

    }
}
