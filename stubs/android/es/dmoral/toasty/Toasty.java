/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry reachable here serves.
 * Written from this app's calls only: each method returns a plain Toast that shows the text.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * The Toasty library gives each kind a toast styled with its own colour and icon, and info draws
 * its icon only when withIcon is true. Here every method returns a plain Toast.makeText and info
 * ignores withIcon.
 */
public class Toasty {

    public static Toast success(Context context, CharSequence message) {
        return success(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message) {
        return error(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message) {
        return info(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return info(context, message, duration, true);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message) {
        return warning(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
