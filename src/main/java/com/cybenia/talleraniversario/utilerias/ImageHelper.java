/*
 * Loads images into ImageViews with Glide, falling back to the app icon drawable. setImage checks
 * its inputs, then loads the given URI. If that load fails, its listener calls setLogoDefault,
 * which loads the URL read from Sesion and shows the default drawable if that also fails. Remote
 * loads carry a signature built from the current year and month, so Glide's cached copy is reused
 * only while that value stays the same.
 */
package com.cybenia.talleraniversario.utilerias;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.cybenia.talleraniversario.R;
import com.cybenia.talleraniversario.modelo.Sesion;

public class ImageHelper {
    final static String TAG = ImageHelper.class.getName();
    public static int getDefaultImage(UMTTypeImage t){
        // Todos los tipos usan el icono de la app
        return R.drawable.icono_app;
    }

    /**
     * Loads the local drawable for the type, and is used whenever there is no usable context or
     * image string.
     */
    public static void setDefaultImage(Context context, ImageView imageView, UMTTypeImage t){
        final int image = getDefaultImage(t);
        Glide.with(context).load(image).into(imageView);
    }

    public static void setLogoDefault(Context context, ImageView img, boolean cropCenter, UMTTypeImage tipoImagen){
        Uri profileImageUri = Uri.parse(Sesion.getUrlImagenAniversario(context,true));
        Fecha f=new Fecha();
        // The signature joins Fecha's year and month into the cache key, so a new month makes
        // Glide fetch the image again instead of reusing the cached copy.
        StringSignature signature=new StringSignature(f.obtenerAnio()+"-"+f.obtenerMes(false));

        final DrawableRequestBuilder<Uri> builder = Glide.with(context)
                .load(profileImageUri)
                .signature(signature)
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource)
                    {
                        // Returning false lets Glide apply the error drawable set below. The
                        // exception is only printed.
                        if(e!=null)e.printStackTrace();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .error(getDefaultImage(tipoImagen))
                ;

        // centerCrop fills the view and trims the overflow, while fitCenter scales the whole image
        // to fit inside it.
        if(cropCenter)
            builder.centerCrop().into(img);
        else
            builder.fitCenter().into(img);

    }

    /**
     * A null context or image string falls back to the default drawable, loaded through the view's
     * own context when context is null. A null view shows nothing. An empty string loads a fixed
     * logo URL for TALLER and the default drawable for other types.
     */
    public static void setImage(final  Context context, final ImageView iv, String imagen, final UMTTypeImage t, final boolean centrarCortando){
        if(context == null || imagen == null || iv == null) {
            if(iv != null) setDefaultImage(context != null ? context : iv.getContext(),iv,t);
        }
        else {

            final int image = getDefaultImage(t);
            final Uri profileImageUri = Uri.parse(imagen);
            if (imagen.isEmpty() || profileImageUri == null) {

                if(t == UMTTypeImage.TALLER){

                    Fecha f=new Fecha();
                    StringSignature signature=new StringSignature(f.obtenerAnio()+"-"+f.obtenerMes(false));
                    // The same monthly signature applies here. Placeholder and error both use the
                    // default drawable, so the view shows it while loading and after a failure.
                    Glide.with(context).load("http://logos.example/logo-aniversario-actual")
                            .signature(signature)
                            .placeholder(image)
                            .error(image)
                            .into(iv);

                } else {
                    Glide.with(context).load(image).into(iv);
                }

            } else {
                Fecha f=new Fecha();
                StringSignature signature=new StringSignature(f.obtenerAnio()+"-"+f.obtenerMes(false));
                final DrawableRequestBuilder<Uri> builder = Glide.with(context).load(profileImageUri)
                        .signature(signature)
                        .placeholder(image)
                        .listener(new RequestListener<Uri, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource)
                            {
                                // Returning true marks the failure as handled, so Glide skips its
                                // own error handling and the fallback load from setLogoDefault
                                // takes over the same view.
                                setLogoDefault(context,iv,centrarCortando,t);
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Returning false lets Glide place the loaded image into the view
                                // as usual.
                                return false;
                            }
                        });


                if(centrarCortando)
                    builder.centerCrop().into(iv);
                else
                    builder.fitCenter().into(iv);
            }

        }
    }


    /**
     * Only affects getDefaultImage, which maps both values to the same drawable, and the
     * empty-string branch of setImage, where only TALLER gets the remote logo.
     */
    public enum UMTTypeImage {
        TALLER,
        USUARIO
    }
}
