// Stand-in for playerbase's entity.DataSource (not served): a video's address and title.
package com.kk.taurus.playerbase.entity;

import android.net.Uri;

import java.io.Serializable;

public class DataSource implements Serializable {
    private final String data;
    private transient Uri uri;
    private String title;

    public DataSource(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /** Set by no caller here, so only the address is used. */
    public Uri getUri() {
        return uri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
