package com.cybenia.talleraniversario.utilerias;

import android.util.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Proveer metodos para formatear y manipular fechas
 */
public class Fecha implements Serializable{

    // Formateadores, convenientes para no tener que crear multiples instancias cuando ya se habia creado una
    static final SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * All formatters capture Locale.getDefault() when the class loads, so a later locale change
     * does not affect them.
     */
    static final SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    static final DateFormat dfLong = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
    static final DateFormat dfMedium = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    static final DateFormat dfShort = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

    /**
     * Uses a 12-hour clock with an am/pm marker whose text depends on that locale.
     */
    static final DateFormat dfTime = new SimpleDateFormat( "h:mm a", Locale.getDefault());


    // Objeto que tiene el manejo del calendario
    private Calendar calendar;

    /**
     * Constructor que crear un calendar temporal, con la fecha y hora actual del dispositivo
     */
    public Fecha() {
        calendar = Calendar.getInstance();
    }

    /**
     * Constructror que recibe un Calendar de la clase Calendar de java
     * @param calendar
     */
    public Fecha(Calendar calendar) {
        // Wraps the given Calendar without copying it, so changes made here show up in the
        // caller's Calendar and the other way round. Use clonar for an independent copy.
        this.calendar = calendar;
    }


    /**
     * Generar el formato SQL, soportado por los motores moviles y los de laptop
     * @param esFormatoCorto formato de fecha. yyyy-MM-dd
     * @return
     */
    public String formatoSQL(boolean esFormatoCorto){
        // On any formatting error the empty string is returned.
        String fechaGenerada = "";
        try{
            if(esFormatoCorto){
                // For 30 Oct 2016 3:30:26 pm this gives "2016-10-30"; the long form gives
                // "2016-10-30 15:30:26" with a 24-hour clock.
                fechaGenerada = sdfDate.format(calendar.getTime());
            }else{
                fechaGenerada = sdfDateTime.format(calendar.getTime());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return fechaGenerada;
    }

    /**
     * Indica que dia del mes es, ejemplo. 30/octubre/2016, saldría el 30
     * @return
     */
    public int obtenerDia(){
        Log.d(Fecha.class.getName(), "obtenerDia: fecha es null: " + false);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Indica que mes es, ejemplo: 30/octubre/2016, saldría el 10.
     * @return Si indexCero es true, si el valor de octubre fuera el 9, en caso contrario octubre saldría como 10.
     * Sugerencia: Si la implementación va a ser utilizada en el modelo y la base de datos, pórtate seguro y utiliza
     * true. Normalmente en Java dateTime los indices de mes comienzan en cero, ya que funciona como un index en un array.
     * Y por tanto es un mejor diseño. Por parte de los componentes para mostrar los meses en interfaces siempre comienzan en 1.
     */
    public int obtenerMes(boolean indexCero){
        // Calendar.MONTH is 0-based, so October is 9, and 10 when indexCero is false.
        return (calendar.get(Calendar.MONTH) + (!indexCero ? 1 : 0));
    }

    /**
     * Cacha la posicion del mes y regresarlo el nombre del mes, ejemplo: 30/octubre/2016, saldría octubre.
     * @return
     */
    public String obtenerMesLong(boolean mayuscula){
        // getMonths() is also 0-based, which is why the month index is requested with true.
        String mes = new DateFormatSymbols().getMonths()[this.obtenerMes(true)];

        if(mayuscula){
            mes = mes.toUpperCase();
        }

        return mes;
    }

    /**
     * Indica que año es, ejemplo: 30/octubre/2016, saldría el 2016.
     * @return
     */
    public int obtenerAnio(){
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Regresa hora de reloj tradicional. Si en el reloj fuera 3:30 pm. El valor regresado sería 3
     * @param formato24 si se indica true que se muestre el tiempo en formato de 24 hrs,
     * en caso contrario solamente será de 12 horas.
     * @return
     */
    public int obtenerHoras(boolean formato24){
        // Calendar.HOUR runs 0 to 11, so 12:15 pm gives 0, not 12. At 3:30 pm HOUR_OF_DAY gives
        // 15.
        return calendar.get(formato24 ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
    }

    /**
     * Si el reloj fuera: 3:30 pm. El return sería 30.
     * @return
     */
    public int obtenerMinutos(){
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Si el reloj fuera: 3:30:26 pm. El return sería 26.
     * @return
     */
    public int obtenerSegundos(){
        return calendar.get(Calendar.SECOND);
    }

    public int obtenerMilisegundos(){
        return calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Generar un formato largo. Si tuviéramos la fecha 02/octubre/2015, regresaría:
     * 2 de octubre 2015
     * Si estuvieramos en dispostito de lengua inglesa, saldría octubre 02, 2015
     * @return
     */
    public String formatoFormalLargo(){
        return dfLong.format(calendar.getTime());
    }

    /**
     * 2 oct. 2015
     * @return
     */
    public String formatoFormalMedio(){
        return dfMedium.format(calendar.getTime());
    }


    /**
     * 2/10/2015
     * @return
     */
    public String formatoFormalCorto(){
        return dfShort.format(calendar.getTime());
    }

    /**
     * 7:40 a. m.
     * @return
     */
    public String horaFormal(){
        return dfTime.format(calendar.getTime());
    }


    // ---------------------------------------------------------------------------------------
    // Metodos set
    // ---------------------------------------------------------------------------------------
    /**
     * Definir solamente la hora
     * @param tiempo Formato de hora: HH:mm:ss
     */
    public void setTiempo(String tiempo) throws Exception{
        // "15:30:26" splits into exactly three parts. Any other count throws, and a non-numeric
        // part throws from parseInt. The date is left untouched.
        String[] str = tiempo.split(":");
        if(str.length != 3){
            throw new Exception("");
        }
        setTiempo(Integer.parseInt(str[0]), Integer.parseInt(str[1]), Integer.parseInt(str[2]));
    }

    /**
     * Definir solo la hora
     * @param hh La hora pero en 24 hrs
     * @param mm Los minutos
     * @param ss Los segundos
     */
    public void setTiempo(int hh, int mm, int ss){
        Log.d(Fecha.class.getName(), "########### setTiempo: poniendo tiempo a fecha: hh: " + hh + ", mm: " + mm + ", ss: " + ss);
        // Calendar is lenient by default, so an hour of 25 rolls over to 1:00 the next day instead
        // of failing. Milliseconds are zeroed afterwards.
        calendar.set(Calendar.HOUR_OF_DAY,  hh);
        calendar.set(Calendar.MINUTE,       mm);
        calendar.set(Calendar.SECOND,       ss);

        // Probablemente se estará utilizando calendar.setTimeInMillis, o sus variantes, para definir la fecha y la hora.
        // Asegurarse de resetear lo milisegundos
        calendar.set(Calendar.MILLISECOND,  0);
    }

    /**
     * Definir que el calendar asimile la fecha que le mandaron
     * @param mes Procura que indexCero sea idéntico al que mandaste. Ejemplo: imagina que setFechaCalendar(2016, octubre, 2, true),
     * si get(mes) saldra de tipo 9. Si le regresaras al método setFechaCalendar(2016, x, 2, true), el debe de componer 9/octubre/2016
     * @param indexCero Si es false, indica que octubre tiene el índice de 10. En caso contrario (indice 9).
     */
    public void setFecha(int anio, int mes, int dia, boolean indexCero){
        // setFecha(2016, 10, 30, false) stores month 9, which is October. The time of day is kept.
        mes = !indexCero ? mes - 1 : mes;
        calendar.set(anio, mes, dia);
    }

    /**
     * Both flags copy the exact instant, including milliseconds. Date only keeps this time of day.
     * Time only keeps this date and zeroes the milliseconds. Both false changes nothing.
     */
    public void setFecha(Calendar calendar, boolean copiarFecha, boolean copiarHora){
        if(copiarFecha && copiarHora){
            this.calendar.setTimeInMillis(calendar.getTimeInMillis());
        }else if(copiarFecha){
            this.calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }else if(copiarHora){
            this.setTiempo(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        }
    }

    // ---------------------------------------------------------------------------------------
    // Metodos estaticos
    // ---------------------------------------------------------------------------------------

    public static String horaFormal(String time){
        // If the text is not HH:mm:ss, the original string is returned, so the caller always gets
        // text back.
        Fecha fecha = new Fecha();
        try {
            fecha.setTiempo(time);
            Log.d(Fecha.class.getName(), "################ FECHA: formato sql completo: " + fecha.formatoSQL(false));
            return fecha.horaFormal();
        } catch (Exception e) {
            e.printStackTrace();
            return time;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Metodos estaticos para utilizar con SQL
    // ---------------------------------------------------------------------------------------
    public static Fecha convertir(String fecha, boolean formatoLargo){
        // Falls back to the current date and time when parsing fails.
        return convertir(fecha, formatoLargo, true);
    }

    /**
     * Alternativa para utilizar la clase fecha de java, y no la creada
     * en base de datos. Esta funcion puede utilizar fechas directo de SQLite y de MySQL (yyyy-MM-dd HH:mm:ss)
     * o solamente fecha (yyyy-MM-dd)
     *
     * @param fecha String formateada de fecha (yyyy-MM-dd HH:mm:ss)
     * @param formatoLargo si el string fechaSQL tiene formato largo o corto, al ser true,
     * se espera el texto formato largo SQL, si es false el corto
     * @param regresarFechaActualSiFalla Si al convertir hay error, true regresa la fecha actual y false regresa null.
     * @return Fecha convertida, la fecha actual o null si falla la conversion
     */
    public static Fecha convertir(String fecha, boolean formatoLargo, boolean regresarFechaActualSiFalla){
        // Starts at the current date and time, which is what remains on a parse failure when
        // regresarFechaActualSiFalla is true. A short-format string parses to midnight local time.
        Fecha newDate = new Fecha();

        if(formatoLargo) {
            try {
                newDate.calendar.setTime(sdfDateTime.parse(fecha));
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(Tipo.class.getName(), "convertirACalendar: error convirtiendo con formato largo");
                if(!regresarFechaActualSiFalla) {
                    return null;
                }
            }
        } else {
            try{
                newDate.calendar.setTime(sdfDate.parse(fecha));
            }catch (Exception e){
                e.printStackTrace();
                Log.d(Tipo.class.getName(), "convertirACalendar: error convirtiendo con formato corto");
                if(!regresarFechaActualSiFalla) {
                    return null;
                }
            }
        }
        return newDate;
    }

    // ---------------------------------------------------------------------------------------
    // Metodos publicos para utilizar con SQL
    // ---------------------------------------------------------------------------------------

    /**
     * Cacha la diferencia de tiempo entre esta fecha y otra (esta fecha menos fechaHasta)<br><br>
     * Desde, 3:00
     * Hasta, 4:10
     * Hora de diferencia, 1:10<br>
     * Diferencia de 30 dias, 30<br>
     * @param fechaHasta fecha que se resta a esta fecha
     * @param tipo entero definido por Calendar: DAY_OF_MONTH, HOUR, MINUTE, SECOND; cualquier otro regresa milisegundos (minimo 0)
     * @return
     */
    public long diff(Fecha fechaHasta, Integer tipo){
        // The difference is positive when this date is later. The unit conversions truncate toward
        // zero: 70 minutes gives 1 hour and -90 minutes gives -1. Only the milliseconds branch
        // clamps negatives to 0. DAY_OF_MONTH counts whole 24-hour blocks, so 23:00 to 01:00 the
        // next day is 0.
        long differenceInMillis = this.calendar.getTimeInMillis() - fechaHasta.getTimeInMillis();
        long diff;
        switch (tipo){
            // Diferencia de horas, se divide la diferencia de millis entre 3600000
            case Calendar.HOUR:
                diff = TimeUnit.MILLISECONDS.toHours(differenceInMillis);
                break;
            // Diferencia de minutos, se divide la diferencia de millis entre 60000
            case Calendar.MINUTE:
                diff = TimeUnit.MILLISECONDS.toMinutes(differenceInMillis);
                break;
            // Diferencia de segundos, se divide la diferencia de millis entre 1000
            case Calendar.SECOND:
                diff = TimeUnit.MILLISECONDS.toSeconds(differenceInMillis);
                break;
            // Diferencia de dias, se divide la diferencia de millis entre 86400000
            case Calendar.DAY_OF_MONTH:
                diff = TimeUnit.MILLISECONDS.toDays(differenceInMillis);
                break;
            default:
                diff = differenceInMillis > 0 ? differenceInMillis : 0;
        }
        return diff;
    }

    public Fecha clonar() {
        // Clones the Calendar so the copy can change without affecting this instance.
        Calendar newCal = (Calendar) this.calendar.clone();
        return new Fecha(newCal);
    }

    /**
     * Cachar el valor del tiempo expresado en milisegundos
     * @return
     */
    public long getTimeInMillis(){
        return calendar.getTimeInMillis();
    }

    /**
     * Añadir un día al calendario
     */
    public void agregarDia(){
        agregarDia(1);
    }

    public void agregarDia(int dias){
        // Calendar.add carries into month and year: 31 October plus 1 gives 1 November. A negative
        // count moves back.
        calendar.add(Calendar.DATE, dias);
    }


    public boolean esMismaFecha(Fecha fecha) {
        // Compares only day, month and year, so two times on the same day are equal.
        return (this.obtenerDia() == fecha.obtenerDia() && this.obtenerMes(true) == fecha.obtenerMes(true) && this.obtenerAnio() == fecha.obtenerAnio());
    }
}
