/*
 * Collects share-to-circle fields through chained setters, then share() flattens them into a
 * string map and opens the router route "space/toShareCircle" from the held activity, with
 * shareType as the request code. The setters only store a value and return this, and nothing is
 * validated. share() reads the fields as they are at call time, so every setter must run before
 * it. Unset strings go into the map as null values, the two lists are turned into JSON through
 * JsonUtils, and the boolean becomes "1" or "0".
 */
package net.fenrezo.android.common.share;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

import app.util.JsonUtils;
import net.fenrezo.android.common.model.M_Resource;
import net.fenrezo.android.common.router.RouterUtils;

public class ShareCircleBuilder {

    /**
     * Sentinel for "no request code chosen". If setShareType is never called, share() passes -1 to
     * setRequestCode as it is.
     */
    private static final int UNSET_VALUE = -1;

    /**
     * Static entry point so a whole share can be one chain, e.g.
     * from(activity).setTitle(t).share().
     */
    public static ShareCircleBuilder from(Activity activity) {
        return new ShareCircleBuilder()
                .setActivity(activity);
    }

    private Activity activity;

    private String title;
    private String content;
    private String userText;
    private String imageUrl;
    private String sourceLoad;

    private String pid;
    private String postShareType;
    private String redirectType;

    private List<String> classIds;
    private List<M_Resource> resList;
    /**
     * Defaults to false, so share() sends "0" unless the setter was called with true.
     */
    private boolean needTurnToShareCircle;


    /**
     * Sent as the router request code. A caller that wants a result back, such as the copy-share
     * activity with 3301, must check for this same number in its onActivityResult.
     */
    private int shareType = UNSET_VALUE;

    public ShareCircleBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ShareCircleBuilder setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public ShareCircleBuilder setRedirectType(String redirectType) {
        this.redirectType = redirectType;
        return this;
    }

    public ShareCircleBuilder setSourceLoad(String sourceLoad) {
        this.sourceLoad = sourceLoad;
        return this;
    }

    public ShareCircleBuilder setPostShareType(String postShareType) {
        this.postShareType = postShareType;
        return this;
    }

    public ShareCircleBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareCircleBuilder setUserText(String userText) {
        this.userText = userText;
        return this;
    }

    public ShareCircleBuilder setShareType(int shareType) {
        this.shareType = shareType;
        return this;
    }

    public ShareCircleBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareCircleBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public ShareCircleBuilder setClassIds(List<String> classIds) {
        this.classIds = classIds;
        return this;
    }

    public ShareCircleBuilder setNeedTurnToShareCircle(boolean needTurnToShareCircle) {
        this.needTurnToShareCircle = needTurnToShareCircle;
        return this;
    }

    public ShareCircleBuilder setResList(List<M_Resource> resList) {
        this.resList = resList;
        return this;
    }

    public void share() {
        // The map holds only strings, so the boolean and the lists are converted below before they
        // are stored.
        HashMap<String, String> map = new HashMap<>();
        map.put("title", title);
        map.put("content", content);
        map.put("userText", userText);
        map.put("imageUrl", imageUrl);
        map.put("sourceLoad", sourceLoad);
        map.put("postShareType", postShareType);
        map.put("pid", pid);
        // Encodes the flag for the string map, e.g. true -> "1", false -> "0".
        map.put("isNeedTurnToShareCircle", needTurnToShareCircle ? "1" : "0");
        // Both lists are stored as JSON text under keys ending in "JSON". A list that was never
        // set is still handed to JsonUtils.
        map.put("classIdsJSON", JsonUtils.toJson(classIds));
        map.put("resListJSON", JsonUtils.toJson(resList));
        map.put("redirectType", redirectType);
        // The activity and request code decide where the route's result is delivered, so both must
        // be set before start().
        RouterUtils.request("space/toShareCircle", map)
                .setActivity(activity)
                .setRequestCode(shareType)
                .start();
    }
}
