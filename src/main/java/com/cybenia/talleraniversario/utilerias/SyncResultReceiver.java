package com.cybenia.talleraniversario.utilerias;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Entrega al Receiver asignado cada resultado que un servicio envía.
 */
public class SyncResultReceiver extends ResultReceiver {

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver receiver;

    public SyncResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }
}
