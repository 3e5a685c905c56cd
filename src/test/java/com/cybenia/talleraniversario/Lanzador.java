package com.cybenia.talleraniversario;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host would (Robolectric is the host here): the activity of the manifest's
 * launcher intent, with the services it starts run against the stand-in server, and saves what the
 * screen shows to target/pantalla-inicio.png. Not part of the test suite; the README runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Lanzador extends PruebaApp {

    @Test
    public void iniciar() throws Exception {
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> clase = (Class<Activity>) Class.forName(lanzador.getComponent().getClassName());
        Activity actividad = Robolectric.buildActivity(clase, lanzador).setup().get();
        ejecutarServiciosIniciados();
        esperar(() -> actividad.findViewById(R.id.vContenedorFormulario).getVisibility() == View.VISIBLE);
        View pantalla = actividad.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new android.graphics.Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream(new File("target/pantalla-inicio.png"))) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Pantalla guardada en target/pantalla-inicio.png");
    }
}
