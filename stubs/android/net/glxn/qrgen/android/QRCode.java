/*
 * Stand-in for the android module of QRGen (net.glxn.qrgen.android), which no registry here serves.
 * Written from this app's calls only: from(text).withSize(w, h).bitmap(). The encoding is handed on
 * to net.glxn.qrgen:core 2.0 and its zxing; this class only paints the module matrix into a Bitmap.
 */
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.glxn.qrgen.core.AbstractQRCode;
import net.glxn.qrgen.core.exception.QRGenerationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class QRCode extends AbstractQRCode {

    private final String text;

    private QRCode(String text) {
        this.text = text;
        this.qrWriter = new QRCodeWriter();
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    @Override
    public QRCode withSize(int width, int height) {
        super.withSize(width, height);
        return this;
    }

    /** Black modules on white, one pixel of the bitmap per pixel of zxing's matrix. */
    public Bitmap bitmap() {
        try {
            BitMatrix matriz = createMatrix(text);
            int ancho = matriz.getWidth(), alto = matriz.getHeight();
            int[] pixeles = new int[ancho * alto];
            for (int y = 0; y < alto; y++) {
                for (int x = 0; x < ancho; x++) {
                    pixeles[y * ancho + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixeles, ancho, alto, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            throw new QRGenerationException("Failed to create QR bitmap", e);
        }
    }

    @Override
    public File file() {
        try {
            File archivo = createTempFile();
            writeTo(new FileOutputStream(archivo));
            return archivo;
        } catch (IOException e) {
            throw new QRGenerationException("Failed to create QR file", e);
        }
    }

    @Override
    public File file(String name) {
        return file();
    }

    @Override
    protected void writeToStream(OutputStream stream) throws IOException {
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
}
