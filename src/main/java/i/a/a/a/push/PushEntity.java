/*
 * Builds a PushEntity from push message JSON. parseMessage unwraps optional envelope objects to
 * reach the n_extras string, parseExtras maps that string onto the public fields, and
 * fillUserValue then picks the current user's entry out of extrasJson. In parseMessage any failure
 * yields null instead of an exception.
 */
package i.a.a.a.push;

import android.text.TextUtils;

import app.util.JsonUtils;
import account.session.AccountManager;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class PushEntity implements Serializable {

    public String title;
    public String content;

    public String msgType;
    public String url;

    public String messageId;
    @Deprecated
    public String extrasJson;
    public String userValue;

    public String tag;
    public String alias;

    /**
     * 解析推送消息，取出其中的n_extras
     */
    public static PushEntity parseMessage(String messageStr) {
        if (TextUtils.isEmpty(messageStr)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(messageStr);
            // For example, {"JMessageExtra":{"m_content":{"n_extras":"..."}}} is unwrapped twice,
            // while a flat {"n_extras":"..."} is read directly. A key whose value is not an object
            // leaves jsonObject null, and the next call throws into the catch.
            if (jsonObject.has("JMessageExtra")) {
                jsonObject = jsonObject.optJSONObject("JMessageExtra");
            }

            String extras;
            if (jsonObject.has("m_content")) {
                jsonObject = jsonObject.optJSONObject("m_content");
                // optString gives an empty string when n_extras is absent, and parseExtras then
                // returns null.
                extras = jsonObject.optString("n_extras");
            } else {
                extras = jsonObject.optString("n_extras");
            }
            return parseExtras(extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static PushEntity parseExtras(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        PushEntity entity = JsonUtils.fromJson(json, PushEntity.class);
        fillUserValue(entity);
        return entity;
    }

    public static void fillUserValue(PushEntity entity) {
        if (entity == null) {
            return;
        }

        // extrasJson is read as a map keyed by user id. For example, {"u42":"x"} gives userValue
        // "x" when the logged-in user id is "u42", and null for any other user.
        Map map = JsonUtils.fromJsonStringMap(entity.extrasJson);
        if (map != null) {
            entity.userValue = (String) map.get(AccountManager.getInstance().getUserId());
        }
    }

}
