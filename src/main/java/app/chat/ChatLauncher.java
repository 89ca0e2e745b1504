/*
 * Opens a one-to-one chat screen by firing an ACTION_VIEW intent at a conversation URI built from
 * the app's own package name. It first rejects, with a toast each, an empty target id and a target
 * equal to the signed-in user.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import account.session.AccountManager;
import net.fenrezo.android.common.tools.CollectionUtil2;
import net.fenrezo.android.common.tools.ToastUtils;

public class ChatLauncher {
    public static final String TARGET_TYPE_KEY = "RY_TARGET_TYPE";

    /**
     * 发起私聊
     */
    public static void startPrivateChat(Context context, @Nullable String targetId, @Nullable String targetName) {
        startPrivateChat(context, targetId, targetName, null);
    }

    /**
     * 发起私聊
     */
    public static void startPrivateChat(Context context, String targetId, String targetName, Integer targetType) {
        if (TextUtils.isEmpty(targetId)) {
            ToastUtils.show("交流对象异常，请重新发起交流");
            return;
        }

        if (CollectionUtil2.isEqual(AccountManager.getInstance().getUserId(), targetId)) {
            ToastUtils.show("不能和自己交流");
            return;
        }

        // Example: targetId 42 and name Ann give a URI with the path /conversation/private and the
        // query targetId=42&title=Ann.
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversation")
                .appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", targetName);

        // The type is appended under TARGET_TYPE_KEY only when given; the three-argument overload
        // passes null and so omits it.
        if (targetType != null) {
            builder.appendQueryParameter(TARGET_TYPE_KEY, String.valueOf(targetType));
        }

        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // Starting an activity from a non-Activity context such as an Application or Service
        // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }
}
