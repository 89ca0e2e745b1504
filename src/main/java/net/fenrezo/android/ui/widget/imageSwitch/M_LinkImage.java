package net.fenrezo.android.ui.widget.imageSwitch;

import java.io.Serializable;

/**
 * A banner: its image, and the page it opens (none opens the image itself).
 */
public class M_LinkImage implements Serializable {

    private String imgUrl;
    private String pageUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }
}
