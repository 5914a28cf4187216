package com.alnero.isystem.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The wallpaper lives in one file on external storage, so saving it needs WRITE_EXTERNAL_STORAGE.
 */
public abstract class FileUtils {

    private static final String WALLPAPER_FILE_NAME = "isystem_wallpaper";

    public static String getWallpaperPath() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, WALLPAPER_FILE_NAME).getAbsolutePath();
    }

    public static boolean existWallpaperImage() {
        return new File(getWallpaperPath()).exists();
    }

    /**
     * Copies the picked image to the wallpaper file. Returns its path, or null when it could not
     * be read or written.
     */
    public static String savePicture(Context context, Uri uri) {
        File wallpaper = new File(getWallpaperPath());
        File folder = wallpaper.getParentFile();
        if (folder != null && !folder.exists() && !folder.mkdirs()) return null;
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(wallpaper)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            wallpaper.delete();
            return null;
        }
        return wallpaper.getAbsolutePath();
    }

    public static boolean removeWallpaper() {
        return new File(getWallpaperPath()).delete();
    }

    /**
     * Decodes the image at a power-of-two sample size that still covers the screen. Null when
     * there is no file or it is no image.
     */
    public static Bitmap decodeSampledBitmapFromStorage(Context context, String path) {
        if (!new File(path).exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int width = ViewUtils.getScreenWidth(context);
        int height = ViewUtils.getScreenHeight(context);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
