// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not served in a matching version by any registry: only the members this app calls.
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * One picked item: its path (a file path or a content:// Uri string), the path of a local file
 * copy to upload (compressPath), and its MIME type (pictureType, e.g. "image/png").
 */
public class LocalMedia implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String compressPath;
    private String pictureType;

    public LocalMedia() {
    }

    public LocalMedia(String path, String compressPath, String pictureType) {
        this.path = path;
        this.compressPath = compressPath;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }

    @Override
    public String toString() {
        return "LocalMedia{path=" + path + ", compressPath=" + compressPath + ", pictureType=" + pictureType + "}";
    }
}
