/*
 * Configures Glide for the app: applyOptions hands the builder to OkHttpGlideFactory when that
 * factory reports itself enabled, and registerComponents makes OkHttp the loader for network
 * images.
 */
package net.fenrezo.android.core.image.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public final class XLOkHttpLibraryGlideModule extends AppGlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
        if (OkHttpGlideFactory.isEnabled()) {
            new OkHttpGlideFactory().applyTo(builder);
        }
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace drops Glide's default GlideUrl to InputStream loaders, so every URL load goes
        // through OkHttpUrlLoader; no client is passed to the factory here.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
