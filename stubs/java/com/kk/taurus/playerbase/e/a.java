// Stand-in for playerbase's entity.DataSource under its shipped short name e.a: a video's address and title.
package com.kk.taurus.playerbase.e;

import android.net.Uri;

import java.io.Serializable;

public class a implements Serializable {
    private final String data;
    private transient Uri uri;
    private String title;

    public a(String data) {
        this.data = data;
    }

    /** getData */
    public String b() {
        return data;
    }

    /** getUri: set by no caller here, so only the address is used. */
    public Uri k() {
        return uri;
    }

    /** setTitle */
    public void e(String title) {
        this.title = title;
    }

    /** getTitle */
    public String j() {
        return title;
    }
}
