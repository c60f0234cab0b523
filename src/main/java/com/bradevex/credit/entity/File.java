package com.bradevex.credit.entity;

/**
 * A picture cell of AddImgsAdapter. Not java.io.File.
 */
public class File {
    /**
     * A remote URL for a stored picture, a local path for one just added.
     */
    private String fileUrl;

    public String getFileUrl() {
        return fileUrl;
    }
}
