package com.bradevex.base.socializeshare;

/**
 * What a share carries: title, text, an optional image URL and the link shared.
 */
public class ShareInfo {
    private String title;
    private String text;
    private String imageUrl;
    private String targetUrl;

    public ShareInfo(String title, String text, String imageUrl, String targetUrl) {
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
