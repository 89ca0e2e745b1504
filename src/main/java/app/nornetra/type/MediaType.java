/*
 * Media kinds a picker can be limited to, from single kinds to combined sets.
 */
package app.nornetra.type;

import java.io.Serializable;

public enum MediaType implements Serializable {
    IMAGE,//仅图片
    VIDEO,//仅视频
    THIRDPARTY,
    IMAGE_AND_VIDEO,//图片和视频
    IMAGE_VIDEO_THIRDPART,
    AICLASS_IMAGE_VIDEO_THIRDPART
}
