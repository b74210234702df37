// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not served in a matching version by any registry: only the members this app calls.
package com.luck.picture.lib.config;

/** The kinds of media a gallery can be opened for, and the kind of a MIME type. */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** Images and videos. */
    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static int ofAudio() {
        return 3;
    }

    /** 2 for a video/* type, 3 for audio/*, otherwise (an image, or unknown) 1. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null) {
            if (pictureType.startsWith("video")) {
                return 2;
            }
            if (pictureType.startsWith("audio")) {
                return 3;
            }
        }
        return 1;
    }
}
