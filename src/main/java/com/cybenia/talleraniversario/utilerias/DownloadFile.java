/*
 * Downloads one file from a URL into the public Downloads folder through the system
 * DownloadManager and reports the outcome to a listener. Callers set the URI with convertToUri,
 * then call iniciarDescarga, which registers two broadcast receivers and queues the request. The
 * completion receiver matches the broadcast against the queued id and reads the final status. It
 * then calls onSuccess with the local URI, or onError. Tapping the download notification opens the
 * system downloads screen.
 */
package com.cybenia.talleraniversario.utilerias;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.cybenia.talleraniversario.R;

public class DownloadFile {

    private Uri uri;
    private Context context;
    private String strUrl;
    private String strFilename;

    private onDownloadListener listener;
    /**
     * Becomes true once this download's completion broadcast arrives, whatever its final status.
     */
    boolean descargado = false;

    public DownloadFile(String strUrl, String strFilename, Context context, onDownloadListener listener) {
        this.strUrl = strUrl;
        this.context = context;
        this.strFilename = strFilename;
        this.listener = listener;
    }

    /**
     * Must run before iniciarDescarga, which builds the request from uri.
     */
    public boolean convertToUri(){
        uri = Uri.parse(strUrl);
        return uri != null;
    }

    public void iniciarDescarga(){
        // Both receivers are registered before the request is queued, so a completion broadcast
        // cannot arrive before anything listens for it.
        mgr = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        context.registerReceiver(this.onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        context.registerReceiver(onNotificationClick,new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));

        // Creates the public Downloads folder if it is absent, so that
        // setDestinationInExternalPublicDir has a directory to write into.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // The returned id is kept in lastDownload for the completion receiver to match. The file
        // is named strFilename, and roaming connections are excluded.
        lastDownload=
                mgr.enqueue(new DownloadManager.Request(uri)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
                                DownloadManager.Request.NETWORK_MOBILE)
                        .setAllowedOverRoaming(false)
                        .setTitle(strFilename)
                        .setDescription(context.getString(R.string.app_name))
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                strFilename));
    }

    private DownloadManager mgr=null;
    private long lastDownload=-1L;

    BroadcastReceiver onComplete=new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

            // The broadcast arrives for every download on the device, so only this one is handled.
            if(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != lastDownload) return;

            descargado = true;
            // This download is over, so both receivers are released; iniciarDescarga registers
            // them again for the next one.
            context.unregisterReceiver(onComplete);
            context.unregisterReceiver(onNotificationClick);

            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(lastDownload);

            Cursor cursor = mgr.query(q);

            if( cursor != null ) {

                // The query filters by a single id, so the first row is this download's.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                int status = cursor.getInt(columnIndex);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String savedFilePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    // The listener receives the local URI string of the saved file, as the
                    // DownloadManager reports it.
                    listener.onSuccess( savedFilePath );
                } else {
                    listener.onError();
                }
                cursor.close();

            } else {
                listener.onError();
            }
        }
    };

    BroadcastReceiver onNotificationClick=new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            viewLog();
        }
    };

    public void viewLog() {
        Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public interface onDownloadListener {
        void onSuccess(String file);
        void onError();
    }

}
