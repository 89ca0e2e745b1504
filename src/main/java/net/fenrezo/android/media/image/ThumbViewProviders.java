/*
 * Supplies a ThumbViewInfo for a resource at a data position. The strategies differ in where the
 * source view comes from: no view, the children of a ViewGroup, or the completely visible rows of
 * a LinearLayoutManager. providerOf picks a factory's provider or falls back to the viewless one,
 * and each provider delegates to ThumbViewUtils to read the view's rects.
 */
package net.fenrezo.android.media.image;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Map;

import net.fenrezo.android.common.model.M_Resource;

public class ThumbViewProviders {

    public interface ThumbViewProviderFactory {
        @NonNull
        ThumbViewProvider create();
    }

    public interface ThumbViewProvider {
        @NonNull
        ThumbViewInfo provide(M_Resource resource, int index);
    }

    @NonNull
    public static ThumbViewProvider providerOf(@Nullable ThumbViewProviderFactory factory) {
        // A null factory yields the default provider, so callers always get a non-null provider.
        if (factory == null) {
            return defaultProvider();
        }

        return factory.create();
    }

    @NonNull
    public static ThumbViewProvider defaultProvider() {
        return new ThumbViewProvider() {
            @NonNull
            @Override
            public ThumbViewInfo provide(M_Resource resource, int index) {
                // The index is ignored and no view is given, so the info carries the urls but no
                // visible rect.
                return ThumbViewUtils.resourceThumbInfo(resource, null);
            }
        };
    }

    /**
     * {@link ViewGroup} 中的 child view实现了 {@link ThumbViewUtils.ResourceSource}接口时
     */
    @NonNull
    public static ThumbViewProvider viewGroupProvider(@Nullable ViewGroup viewGroup) {
        return new ThumbViewProvider() {

            // The map is built once, when the provider is created, so children added or rebound
            // later are not seen. Lookups use M_Resource equality and give a null view when
            // nothing matches.
            @NonNull
            final Map<M_Resource, View> viewMap = ThumbViewUtils.mapResourceViews(viewGroup);

            @NonNull
            @Override
            public ThumbViewInfo provide(M_Resource resource, int index) {
                View sourceView = viewMap.get(resource);
                return ThumbViewUtils.resourceThumbInfo(resource, sourceView);
            }
        };

    }

    /**
     * 基于{@link LinearLayoutManager},自动尝试获取dataIndex处的view的ThumbInfo
     */
    @NonNull
    public static ThumbViewProvider layoutManagerProvider(@Nullable LinearLayoutManager linearLayoutManager) {
        return new ThumbViewProvider() {
            @NonNull
            @Override
            public ThumbViewInfo provide(M_Resource resource, int index) {
                // index is the data position. Rows outside the completely visible range give a
                // null view.
                return ThumbViewUtils.resourceThumbInfo(resource, linearLayoutManager, index);
            }
        };
    }
}
