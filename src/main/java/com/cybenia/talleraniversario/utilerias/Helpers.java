/*
 * Static UI and text utilities for activities: confirm, alert, option-list and progress dialogs,
 * keyboard and status-bar control, locale and calendar lookup, string casing, hashing, URL
 * encoding and input checks. Dialog helpers report the user's choice through
 * DialogMessageListener: confirm buttons pass 0 to onPositiveButton, and the option list passes
 * the tapped index. The show*Message overloads all funnel into basicMessage, and their short forms
 * forward a null listener. Nothing is stored between calls.
 */
package com.cybenia.talleraniversario.utilerias;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Helpers {



    public interface DialogMessageListener {
        void onPositiveButton(int resultado);
        void onNegativeButton();
    }

    public static boolean isPortrait(Activity actividad) {
        return actividad.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns a spinner dialog without showing it. It is not cancelable, so the caller must call
     * dismiss once the work ends, or the screen stays blocked.
     */
    public static ProgressDialog nuevoProgressDialog(Activity actividad, String titulo, String texto) {
        ProgressDialog progressDialog = new ProgressDialog(actividad);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(titulo);
        progressDialog.setMessage(texto);
        return progressDialog;
    }

    /**
     * Behaves like Globales.esconderTeclado: when no view has focus there is no window token, and
     * nothing happens.
     */
    public static void ocultarTeclado(Activity actividad) {

        View view = actividad.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) actividad.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public static Locale obtenerLocaleEspanol() {
        return new Locale("es", "ES");
    }

    public static Locale obtenerLocaleIngles() {
        return new Locale("en", "US");
    }

    /**
     * Calendar and locale choices flow through here, so switching the app's locale means changing
     * only this return.
     */
    public static Locale obtenerLocaleSeleccionado() {
        return Helpers.obtenerLocaleEspanol();
    }

    /**
     * Returns the device's default zone, not a fixed one, so dates follow whatever zone the phone
     * is set to.
     */
    public static TimeZone obtenerTimeZoneMerida() {
        return TimeZone.getDefault();
    }

    /**
     * Gives the current moment in the default zone, with Spanish week rules such as Monday as the
     * first day.
     */
    public static Calendar obtenerCalendarHoy(){
        return Calendar.getInstance(obtenerTimeZoneMerida(),obtenerLocaleSeleccionado());
    }


    /**
     * requestWindowFeature only works before the dialog's content is set, so call this before
     * setContentView or show.
     */
    public static void removerTituloDialog(Dialog dialogo) {
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Width always fills the parent. ancho true makes the height fill too, while false wraps the
     * height to the content. Copying the current attributes first keeps gravity, dim and other
     * window settings.
     */
    public static void maximizarDialogo(Dialog dialogo, boolean ancho) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialogo.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ancho ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    public static void maximizarDialogo(Dialog dialogo) {
        Helpers.maximizarDialogo(dialogo, true);
    }

    /**
     * listener is used without a null check on both buttons, so it must not be null. Each button
     * dismisses with animation before calling back. cancelable only controls back-button and
     * outside-touch dismissal, which fire no callback.
     */
    public static void mostrarDialogoMensaje(String titulo, String mensaje, boolean cancelable, String textoAceptar, String textoCancelar, Activity actividad, final DialogMessageListener listener) {

        SweetAlertDialog dialog = new SweetAlertDialog(actividad).setTitleText(titulo)
                .setContentText(mensaje).setConfirmText(textoAceptar).setCancelText(textoCancelar)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        listener.onPositiveButton(0);
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        listener.onNegativeButton();
                    }
                });
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void mostrarDialogoSimpleMensaje(String titulo, String mensaje, boolean cancelable, String textoAceptar, Activity actividad) {
        Helpers.mostrarDialogoSimpleMensaje(titulo, mensaje, cancelable, textoAceptar, actividad, null);
    }

    /**
     * Without a listener the confirm button keeps the dialog's default behaviour. With one,
     * tapping confirm dismisses the dialog and calls onPositiveButton(0).
     */
    public static void mostrarDialogoSimpleMensaje(String titulo, String mensaje, boolean cancelable, String textoAceptar, Activity actividad, final DialogMessageListener listener) {

        SweetAlertDialog dialog = new SweetAlertDialog(actividad).setTitleText(titulo)
                .setContentText(mensaje).setConfirmText(textoAceptar);

        dialog.setCancelable(cancelable);
        if(listener != null)
            dialog.setConfirmButton(textoAceptar, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismissWithAnimation();
                    listener.onPositiveButton(0);
                }
            });
        dialog.show();
    }

    /**
     * type is a SweetAlertDialog style constant such as ERROR_TYPE. The confirm text is fixed to
     * Aceptar.
     */
    public static void basicMessage(Activity activity,String title, String description,boolean cancelable, int type,final DialogMessageListener listener) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, type).setTitleText(title)
                .setContentText(description).setConfirmText("Aceptar")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        // Here the listener is optional and is called before the dialog starts its
                        // dismiss animation.
                        if(listener != null)
                            listener.onPositiveButton(0);
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });

        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showErrorMessage(Activity activity,String title, String description){
        Helpers.showErrorMessage(activity,title,description,null);
    }

    public static void showErrorMessage(Activity activity,String title, String description,final DialogMessageListener listener){
        // The error, warning and success variants differ only in the dialog type passed, and all
        // are cancelable.
        Helpers.basicMessage(activity,title,description,true,SweetAlertDialog.ERROR_TYPE,listener);
    }

    public static void showWarningMessage(Activity activity,String title, String description) {
        Helpers.showWarningMessage(activity,title,description,null);
    }

    public static void showWarningMessage(Activity activity,String title, String description,final DialogMessageListener listener) {
        Helpers.basicMessage(activity,title,description,true,SweetAlertDialog.WARNING_TYPE,listener);
    }

    public static void showSuccessMessage(Activity activity,String title, String description) {
        Helpers.showSuccessMessage(activity,title,description,null);
    }

    public static void showSuccessMessage(Activity activity,String title, String description,final DialogMessageListener listener) {
        Helpers.basicMessage(activity,title,description,true,SweetAlertDialog.SUCCESS_TYPE,listener);
    }

    /**
     * listener is required. The ignore button calls onNegativeButton, and tapping an item calls
     * onPositiveButton with its position, which equals its index in opciones because items are
     * added in order.
     */
    public static void mostrarDialogoListaOpciones(String titulo, String[] opciones, boolean cancelable, String textoIgnorar, Activity actividad, final DialogMessageListener listener) {

        AlertDialog.Builder builderDialog = new AlertDialog.Builder(actividad);
        builderDialog.setTitle(titulo);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(actividad, android.R.layout.select_dialog_item);
        for (int i = 0; i < opciones.length; i++)
            arrayAdapter.add(opciones[i]);
        builderDialog.setNegativeButton(textoIgnorar, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onNegativeButton();
            }
        });
        builderDialog.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int pos) {
                dialog.dismiss();
                listener.onPositiveButton(pos);
            }
        });
        builderDialog.setCancelable(cancelable);
        builderDialog.show();
    }

    public static String Upper (String c) {return c.toUpperCase(); }
    public static String Lower (String c) { return c.toLowerCase(); }
    /**
     * Trims, splits on single spaces and uppercases the first char of each word, leaving the rest
     * as is, and appends a space after every part. Example: " ana  luz" trims to "ana  luz",
     * splits into ana, an empty part and luz, and returns "Ana  Luz ". Blank input is returned
     * untouched.
     */
    public static String Capitalize(String c) {
        if((c.trim()).equals(""))return c;
        String aux1[] = (c.trim()).split(" "), aux2 = "";
        for (String aux3 : aux1) {
            if ((aux3.length()) > 1)
                aux2 += (Upper((aux3.charAt(0)) + "") + aux3.substring(1) + " ");
            else
                aux2 += (Upper(aux3) + " ");
        }
        return aux2;
    }

    /**
     * Returns an empty string instead of throwing when MD5 or UTF-8 is unavailable. Otherwise the
     * result is 32 lowercase hex chars.
     */
    public static String MD5(String cadena) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            md.update(cadena.getBytes("UTF-8"));
            // BigInteger drops leading zero bytes, so a digest whose first byte is 0x0a prints as
            // 31 chars and gets one zero prepended below.
            BigInteger bigInt = new BigInteger(1, md.digest());
            String hashtext = bigInt.toString(16);
            // Zero pad to the full 32 hex chars.
            while(hashtext.length() < 32 ){
                hashtext = "0"+hashtext;
            }
            return hashtext;
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean esCorreoValido(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            // Null and empty strings are rejected before the regex, and matches() must cover the
            // whole string, so surrounding spaces fail.
            return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    public static boolean esContrasenaValida(String pass) {
        if (TextUtils.isEmpty(pass)) {
            return false;
        } else {
            // Only length is checked: any 8 or more characters pass, e.g. "12345678", while null
            // or empty input fails.
            return pass.length() >= 8;
        }
    }

    public static String urlEncodeUTF8(String s){
        String r = "";
        try {
            // URLEncoder writes spaces as +. Replacing them gives %20, so "a b+c" becomes
            // "a%20b%2Bc", since a literal plus is already %2B. On failure the empty string is
            // returned.
            r = URLEncoder.encode(s,"UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return r;
    }

    /**
     * Two-button dialog from the framework AlertDialog. listener must not be null, because both
     * buttons call it after dismissing.
     */
    public static void mostrarMensajeError(Activity actividad, String titulo, String texto, boolean cancelable, String textoPositivo, String textoNegativo, final DialogMessageListener listener){
        new android.app.AlertDialog.Builder(actividad)
                .setTitle(titulo)
                .setMessage(texto)
                .setCancelable(cancelable)
                .setPositiveButton(textoPositivo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                listener.onPositiveButton(0);
                            }
                        })
                .setNegativeButton(
                        textoNegativo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                listener.onNegativeButton();
                            }
                        }
                ).show();
    }

    /**
     * One-button variant that is not marked cancelable, so the builder default applies and back
     * closes it without a callback.
     */
    public static void mostrarMensajeError(Activity actividad, String titulo, String texto, String textoPositivo, final DialogMessageListener listener){
        new android.app.AlertDialog.Builder(actividad)
                .setTitle(titulo)
                .setMessage(texto)
                .setPositiveButton(textoPositivo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                listener.onPositiveButton(0);
                            }
                        }
                ).show();
    }

    /**
     * Fills a Point with the default display's size in pixels, x as width and y as height, both
     * following the current orientation.
     */
    public static Point obtenerDimensionPantalla(Context c) {
        Point size = new Point();
        WindowManager w = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE));

        w.getDefaultDisplay().getSize(size);

        return size;
    }
    public static boolean esIPValida(String dato) {
        boolean resultado = false;
        
        try {
            // The -1 limit keeps a trailing empty part, so "1.2.3.4." has five parts.
            String[] octetos = (dato.split("\\.", -1));
            int octeto1 = Integer.parseInt(octetos[0]);
            int octeto2 = Integer.parseInt(octetos[1]);
            int octeto3 = Integer.parseInt(octetos[2]);
            int octeto4 = Integer.parseInt(octetos[3]);

            if (octetos.length == 4 && (octeto1 >= 0 && octeto1 <= 255) && (octeto2 >= 0 && octeto2 <= 255) && (octeto3 >= 0 && octeto3 <= 255) && (octeto4 >= 0 && octeto4 <= 255))
                resultado = true;
        } catch (Exception e) {
            e.printStackTrace();
            resultado =false;
        }
        return resultado;
    }
    public static String removerEspacios(String cadena){
        return cadena.replaceAll("\\s","");
    }
    
    public static void removerStatusBar(Activity activity) {
        // Before Jelly Bean only the window fullscreen flag exists. Later versions hide the bar
        // through the decor view's system UI visibility, which agregarStatusBar resets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = activity.getWindow().getDecorView();
            // Hide the status bar.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } 
    }

    public static void agregarStatusBar(Activity activity){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = activity.getWindow().getDecorView();
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every system UI flag on the decor
            // view, not just fullscreen.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } 
    }

    /**
     * Two-outcome callback: onFinalizacionCorrecta hands over a String array, and cancelado takes
     * no arguments.
     */
    public interface alFinalizarAjusteParametros{
        public void onFinalizacionCorrecta(String[] datos);
        public void cancelado();
    }
}
