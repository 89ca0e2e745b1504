/*
 * Fills the route map handed to handleRoute, binding five RoutePaths strings to activity classes.
 * It only adds entries. Map.put replaces any class already stored under the same key, so whichever
 * registry writes a shared path last decides its target.
 */
package net.fenrezo.android.common.router;

import router.processor.RouteRegistry;

import java.util.Map;

import net.fenrezo.android.extension.aiclass.AIClassWebViewActivity;
import net.fenrezo.android.extension.download.DownLoadRequestActivity;
import net.fenrezo.android.extension.file.DocumentPreviewActivity;
import net.fenrezo.android.extension.resource.SingleImageSelectActivity;
import net.fenrezo.android.extension.shortcut.XLShortMenuActivity;

public class XllibextensionRouteContentProvider implements RouteRegistry {

    @Override
    public void handleRoute(Map<String, Class<?>> routeMap) {
        //ai助手
        routeMap.put(RoutePaths.CLOUD_TEACH_AI_CLASS_HELPER, AIClassWebViewActivity.class);
        //附件下载选择路径并下载
        routeMap.put(RoutePaths.DOWNLOAD_DIALOG_ROUTE, DownLoadRequestActivity.class);
        //文档预览
        routeMap.put(RoutePaths.COMMON_DOCUMENT_PREVIEW, DocumentPreviewActivity.class);
        //单选图片
        routeMap.put(RoutePaths.RESOURCE_PICK_SINGLE_IMAGE, SingleImageSelectActivity.class);
        // SHORT_MENU folds to "short/shortMenu".
        routeMap.put(RoutePaths.SHORT_MENU, XLShortMenuActivity.class);
    }
}
