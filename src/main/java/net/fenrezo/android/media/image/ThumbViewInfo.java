/*
 * Carries one preview image's url, optional small url and two screen rects as a Parcelable. The
 * constructors fill only url, smallUrl and thumbRect, and visibleRect is set later through its
 * chained setter. Any of the four fields may be null, and the parcel writes and reads them in the
 * same fixed order.
 */
package net.fenrezo.android.media.image;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the big preview: its url, an optional small url, and the screen rect of the thumb
 * it opens from (thumbRect) with the part of that thumb that is visible (visibleRect).
 */
public class ThumbViewInfo implements Parcelable {
    private String url;
    private String smallUrl;
    private Rect thumbRect;
    private Rect visibleRect;

    public ThumbViewInfo() {
    }

    public ThumbViewInfo(String url, String smallUrl) {
        // Leaves thumbRect null, which writeParcelable and readParcelable carry through as null.
        this(url, smallUrl, null);
    }

    public ThumbViewInfo(String url, String smallUrl, Rect thumbRect) {
        this.url = url;
        this.smallUrl = smallUrl;
        this.thumbRect = thumbRect;
    }

    /**
     * Reads in exactly the order writeToParcel writes (url, smallUrl, thumbRect, visibleRect);
     * reordering either side mixes up the fields.
     */
    protected ThumbViewInfo(Parcel in) {
        url = in.readString();
        smallUrl = in.readString();
        thumbRect = in.readParcelable(Rect.class.getClassLoader());
        visibleRect = in.readParcelable(Rect.class.getClassLoader());
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Rect getThumbRect() {
        return thumbRect;
    }

    public void setThumbRect(Rect thumbRect) {
        this.thumbRect = thumbRect;
    }

    public Rect getVisibleRect() {
        return visibleRect;
    }

    /**
     * Returns this so calls can be chained.
     */
    public ThumbViewInfo setVisibleRect(Rect visibleRect) {
        this.visibleRect = visibleRect;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(smallUrl);
        dest.writeParcelable(thumbRect, flags);
        dest.writeParcelable(visibleRect, flags);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ThumbViewInfo> CREATOR = new Creator<ThumbViewInfo>() {
        @Override
        public ThumbViewInfo createFromParcel(Parcel in) {
            return new ThumbViewInfo(in);
        }

        @Override
        public ThumbViewInfo[] newArray(int size) {
            return new ThumbViewInfo[size];
        }
    };
}
