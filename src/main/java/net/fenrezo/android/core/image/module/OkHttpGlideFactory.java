package net.fenrezo.android.core.image.module;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.lang.reflect.Method;

/**
 * Makes Glide build a GlideRequestManager for each host, so that the casts in GlideUtils hold. Glide keeps its
 * builder's request-manager hook package-private (its generated module sets it), so it is reached by reflection.
 */
public final class OkHttpGlideFactory implements RequestManagerRetriever.RequestManagerFactory {

    private static final Method SET_FACTORY = findSetter();

    private static Method findSetter() {
        try {
            Method method = GlideBuilder.class.getDeclaredMethod("setRequestManagerFactory",
                    RequestManagerRetriever.RequestManagerFactory.class);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when this Glide's builder has the hook.
     */
    static boolean isEnabled() {
        return SET_FACTORY != null;
    }

    void applyTo(@NonNull GlideBuilder builder) {
        try {
            SET_FACTORY.invoke(builder, this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    @Override
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                @NonNull RequestManagerTreeNode requestManagerTreeNode, @NonNull Context context) {
        return new GlideRequestManager(glide, lifecycle, requestManagerTreeNode, context);
    }
}
