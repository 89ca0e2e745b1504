package net.fenrezo.android.common.router.intercept;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 拦截器
 */
public interface Interceptor {

    /**
     * 进行拦截
     */
    boolean intercept(Context context, @NonNull String path, @Nullable Intent intent, @Nullable Class targetClazz);
}
