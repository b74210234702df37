// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not served in a matching version by any registry: only the members this app calls.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Opens Android's own content picker for a screen and reads what it returns into LocalMedia
 * items; previews open the item with Android's ACTION_VIEW.
 */
public final class PictureSelector {

    private static final String TAG = "PictureSelector";

    /** The application, kept to copy picked content into local files for upload. */
    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Starts a selection of {@code mimeType} (PictureMimeType.ofAll/ofImage/ofVideo/ofAudio). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** Shows the item at {@code position} of {@code medias}. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        if (medias == null || position < 0 || position >= medias.size()) {
            return;
        }
        LocalMedia media = medias.get(position);
        String type = TextUtils.isEmpty(media.getPictureType()) ? "image/*" : media.getPictureType();
        view(media.getPath(), type);
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(toUri(path), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            // No app to open it, or a plain file path the platform refuses to hand out.
            Log.w(TAG, "cannot open " + path, e);
            Toast.makeText(activity, "无法打开此文件", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The items a selection returned in onActivityResult's Intent: the list under
     * PictureConfig.EXTRA_RESULT_SELECTION if there is one, otherwise the picker's ClipData or
     * data Uri. Empty when {@code data} is null (the user cancelled). Each item's compressPath is
     * a local file: the picked file itself, or a copy of picked content in the cache folder.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        Serializable extra = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        if (extra instanceof List) {
            for (Object o : (List<?>) extra) {
                if (o instanceof LocalMedia) {
                    LocalMedia media = (LocalMedia) o;
                    if (media.getCompressPath() == null) {
                        media.setCompressPath(media.getPath());
                    }
                    if (media.getPictureType() == null) {
                        media.setPictureType(guessType(media.getPath()));
                    }
                    result.add(media);
                }
            }
            return result;
        }
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    result.add(fromUri(uri));
                }
            }
        } else if (data.getData() != null) {
            result.add(fromUri(data.getData()));
        }
        return result;
    }

    private static LocalMedia fromUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            return new LocalMedia(path, path, guessType(path));
        }
        String path = uri.toString();
        String type = null;
        if (appContext != null) {
            try {
                type = appContext.getContentResolver().getType(uri);
            } catch (RuntimeException e) {
                // No provider answers for this Uri: fall back to its name.
            }
        }
        if (type == null) {
            type = guessType(uri.getLastPathSegment());
        }
        String copy = copyToCache(uri, type);
        return new LocalMedia(path, copy != null ? copy : path, type);
    }

    private static String copyToCache(Uri uri, String type) {
        if (appContext == null) {
            return null;
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        String name = "pick_" + Integer.toHexString(uri.toString().hashCode()) + (ext != null ? "." + ext : "");
        File file = new File(dir, name);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot copy " + uri, e);
            return null;
        }
    }

    private static String guessType(String name) {
        String type = null;
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot > name.lastIndexOf('/')) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        name.substring(dot + 1).toLowerCase(Locale.ROOT));
            }
            if (type == null) {
                type = URLConnection.guessContentTypeFromName(name);
            }
        }
        return type != null ? type : "image/jpeg";
    }

    private static Uri toUri(String path) {
        return path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }
}
