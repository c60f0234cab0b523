/*
 * Stand-in for Umeng social share, which no registry serves: a web link to share, with its
 * title, description and thumbnail.
 */
package com.umeng.socialize.media;

import android.graphics.Bitmap;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private Bitmap thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}
