/*
 * Saves a bitmap as a quality-100 JPEG and reports where it went. On Android 10 (Q) and later it
 * first inserts a MediaStore row under Pictures and streams the JPEG into it. If the insert, the
 * stream or the compression fails, any row already made is deleted and control falls through to
 * the path that older versions use. That fallback writes into the app's external Pictures folder,
 * or into a Pictures folder under internal files when external storage is unavailable.
 */
package com.dalrilor.bibinotes.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves a bitmap as a JPEG into the gallery (MediaStore Pictures), or the app's Pictures folder when that fails.
 */
public class SavePhoto {

    /**
     * Supplies the content resolver and the storage folders for every save.
     */
    private final Context context;

    public SavePhoto(Context context) {
        this.context = context;
    }

    /** Returns where the image went (content URI or file path), or null on failure. */
    public String saveBitmap(Bitmap bitmap, String filename) {
        if (bitmap == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            Uri uri = null;
            try {
                // insert can return null; then nothing is written, uri stays null, and no delete
                // is attempted below.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    try (OutputStream out = resolver.openOutputStream(uri)) {
                        // A null stream or a false compress result leaves this block without
                        // returning, so the row is removed below.
                        if (out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                            return uri.toString();
                        }
                    }
                }
            } catch (Exception e) {
                DebugUtil.showError("SavePhoto", "MediaStore " + e.getMessage());
            }
            // Reached only when the MediaStore save did not return, so any row left here is empty
            // or partial; errors from the delete are ignored so the file fallback still runs.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        // filename is used exactly as given, with no extension added; an existing file of that
        // name is replaced.
        File file = new File(dir, filename);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The path is returned once the stream closes without an exception, whatever compress
            // returns.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            DebugUtil.showError("SavePhoto", "file " + e.getMessage());
            return null;
        }
    }
}
