package net.fenrezo.android.media.image;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.j0;
import androidx.annotation.k0;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.Map;

import net.fenrezo.android.common.model.M_Resource;

/**
 * Ways to turn an M_Resource into a ThumbViewInfo that the preview animates from.
 */
public class ThumbViewProviders {

    public interface ThumbViewProviderFactory {
        @j0
        ThumbViewProvider create();
    }

    public interface ThumbViewProvider {
        @j0
        ThumbViewInfo provide(M_Resource resource, int index);
    }

    @j0
    public static ThumbViewProvider providerOf(@k0 ThumbViewProviderFactory factory) {
        // A null factory falls back to infos without a source view.
        if (factory == null) {
            return defaultProvider();
        }

        return factory.create();
    }

    @j0
    public static ThumbViewProvider defaultProvider() {
        return new ThumbViewProvider() {
            @j0
            @Override
            public ThumbViewInfo provide(M_Resource resource, int index) {
                return ThumbViewUtils.resourceThumbInfo(resource, null);
            }
        };
    }

    /**
     * {@link ViewGroup} 中的 child view实现了 {@link ThumbViewUtils.ResourceSource}接口时
     */
    @j0
    public static ThumbViewProvider viewGroupProvider(@k0 ViewGroup viewGroup) {
        return new ThumbViewProvider() {

            @j0
            final Map<M_Resource, View> viewMap = ThumbViewUtils.mapResourceViews(viewGroup);

            @j0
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
    @j0
    public static ThumbViewProvider layoutManagerProvider(@k0 LinearLayoutManager linearLayoutManager) {
        return new ThumbViewProvider() {
            @j0
            @Override
            public ThumbViewInfo provide(M_Resource resource, int index) {
                // index is the data position. Rows outside the N()..P() range give a null view.
                return ThumbViewUtils.resourceThumbInfo(resource, linearLayoutManager, index);
            }
        };
    }
}
