/*
 * Reads the receivers declared in the installed APK and merges each one's intent filters into a
 * single IntentFilter without excluded actions. It then instantiates the receiver and lets a
 * callback decide whether to register it. Excluded actions come from the shared ReceiverFilter
 * instance, filled by excludeActions, which must run before registerReceivers to take effect. The
 * returned list holds the receivers the callback accepted, and unregisterReceivers takes such a
 * list to undo them.
 */
package i.a.a.a.receiver.register;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析apk中声明的广播，并动态注册
 */
public class DynamicReceiverManager {

    @TargetApi(Build.VERSION_CODES.O)
    public static List<BroadcastReceiver> registerReceivers(Application application, RegistrationCallback callback) {
        try {
            ManifestParser parser = ManifestParser.Holder.getInstance();
            if (parser == null) {
                return null;
            }

            List<ManifestParser.ReceiverEntry> receivers;
            try {
                receivers = parser.parseReceivers(
                        // 获取apk文件路径，并解析其中的广播
                        new File(application.getPackageResourcePath()));

            } catch (ManifestParser.ParseException e) {
                return null;
            }

            if (receivers == null || receivers.size() == 0) {
                return null;
            }

            // 过滤广播和广播里的action
            callback = new FilteredRegistrationCallback(callback);
            List<BroadcastReceiver> list = new ArrayList<>(receivers.size());
            ReceiverFilter excluder = ReceiverFilter.Holder.getInstance();

            for (ManifestParser.ReceiverEntry entry : receivers) {
                // 重新组装一个IntentFilter，去掉被排除的action
                IntentFilter resultFilter = new IntentFilter();
                for (IntentFilter intentFilter : entry.filters) {
                    for (int i = 0; i < intentFilter.countActions(); i++) {
                        // Only actions are filtered; categories and data parts are copied
                        // unchanged.
                        if (!excluder.isActionExcluded(intentFilter.getAction(i))) {
                            resultFilter.addAction(intentFilter.getAction(i));
                        }
                    }
                    for (int i = 0; i < intentFilter.countCategories(); i++) {
                        resultFilter.addCategory(intentFilter.getCategory(i));
                    }
                    for (int i = 0; i < intentFilter.countDataSchemes(); i++) {
                        resultFilter.addDataScheme(intentFilter.getDataScheme(i));
                    }
                    for (int i = 0; i < intentFilter.countDataAuthorities(); i++) {
                        // getPort returns an int, which is converted to text because
                        // addDataAuthority takes the port as a string.
                        resultFilter.addDataAuthority(intentFilter.getDataAuthority(i).getHost(), intentFilter.getDataAuthority(i).getPort() + "");
                    }
                    for (int i = 0; i < intentFilter.countDataPaths(); i++) {
                        resultFilter.addDataPath(intentFilter.getDataPath(i).getPath(), intentFilter.getDataPath(i).getType());
                    }
                    for (int i = 0; i < intentFilter.countDataSchemeSpecificParts(); i++) {
                        resultFilter.addDataSchemeSpecificPart(intentFilter.getDataSchemeSpecificPart(i).getPath(), intentFilter.getDataSchemeSpecificPart(i).getType());
                    }
                    resultFilter.setPriority(intentFilter.getPriority());
                }

                // 注册广播。获取新建的广播，并且根据规则选择并注册
                BroadcastReceiver receiver = entry.createReceiver();
                // An entry whose createReceiver returns null is skipped and never reaches the
                // callback.
                if (receiver != null
                        && callback.register(application, receiver, resultFilter, entry.info)) {
                    list.add(receiver);
                }
            }
            return list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Each receiver is unregistered with the given context, which should be the context it was
     * registered with. Android throws IllegalArgumentException for a receiver that is not
     * registered there.
     */
    public static void unregisterReceivers(Context ctx, List<BroadcastReceiver> receivers) {
        if (ctx == null || receivers == null || receivers.size() <= 0) {
            return;
        }
        for (BroadcastReceiver receiver : receivers) {
            ctx.unregisterReceiver(receiver);
        }
    }

    /**
     * 注册广播结果回调
     */
    public interface RegistrationListener {
        void onRegistered(List<BroadcastReceiver> receivers);

        void onError(Throwable error);
    }

    /**
     * 过滤匹配广播中的action
     */
    public static void excludeActions(String... actions) {
        // Adds to the shared exclusion set read by later registerReceivers calls; receivers
        // already registered keep their filters.
        ReceiverFilter.Holder.getInstance().excludeActions(actions);
    }
}
