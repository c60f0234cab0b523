package com.bradevex.credit.entity;

/**
 * data of an upload reply.
 */
public class ImageInfo {
    /**
     * The stored file's path relative to BaseConstant.PIC_URL.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
