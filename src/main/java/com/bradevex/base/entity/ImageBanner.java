package com.bradevex.base.entity;

/**
 * One page of an ImageBannerView: the picture's full URL, a caption and a type.
 */
public class ImageBanner {
    private String imageUrl;
    private String text;
    private int type;

    public ImageBanner(String imageUrl, String text, int type) {
        this.imageUrl = imageUrl;
        this.text = text;
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
