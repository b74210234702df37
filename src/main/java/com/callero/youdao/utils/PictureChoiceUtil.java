package com.callero.youdao.utils;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Opens the picture picker for the screens that choose an avatar.
 */
public class PictureChoiceUtil {

    private static PictureChoiceUtil instance;

    private PictureChoiceUtil() {
    }

    public static synchronized PictureChoiceUtil getInstance() {
        if (instance == null) {
            instance = new PictureChoiceUtil();
        }
        return instance;
    }

    /**
     * Picks one compressed image. The result comes to the activity's onActivityResult under
     * PictureConfig.CHOOSE_REQUEST (188); read it with PictureSelector.obtainMultipleResult.
     */
    public void choiceTouPic(Activity activity, List<LocalMedia> selectList) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .enableCrop(false)
                .compress(true)
                .selectionMedia(selectList)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
