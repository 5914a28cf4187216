/*
 * Covers the wallpaper path: picking an image through the chooser in Settings, storing it, showing
 * it behind Main, removing it, asking for storage access, and decoding with EXIF rotation. Photos
 * are real JPEG temp files tagged with an orientation. Results between activities are handed over
 * by hand through Robolectric's shadows.
 */
package com.alnero.isystem.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.alnero.isystem.AppTest;
import com.alnero.isystem.R;
import com.alnero.isystem.util.ExifUtil;
import com.alnero.isystem.util.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class WallpaperTest extends AppTest {

    /**
     * Writes a blank JPEG of the given size at quality 90 and then tags it with the EXIF
     * orientation; the pixels stay unturned, so only the tag tells a reader to rotate them.
     */
    private static File photo(int width, int height, int orientation) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** Settings' result is handed back to Main as the system does. */
    private static void leaveSettings(MainActivity main, SettingsActivity settings) {
        // Back sets Settings' result, and Main then receives that code and intent as if they came
        // back from a launch of SettingsActivity, because Robolectric does not pass results
        // between activities by itself.
        settings.onBackPressed();
        ShadowActivity shadow = shadowOf(settings);
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void pickedImageBecomesMainsWallpaperAndRemovingItClearsIt() throws Exception {
        // Storage access is granted up front, so the wallpaper row goes straight to the chooser
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView background = main.findViewById(R.id.iv_background);
        assertNull(background.getDrawable());

        SettingsActivity settings = openSettings(main);
        assertEquals(View.GONE, settings.findViewById(R.id.ll_remove_wallpaper).getVisibility());
        settings.findViewById(R.id.ll_wallpaper).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // The picked content URI is backed by a 64×32 upright photo, so Settings can read it
        // through its content resolver.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(settings.getContentResolver()).registerInputStream(picked,
                new FileInputStream(photo(64, 32, ExifInterface.ORIENTATION_NORMAL)));
        // The chooser returns RESULT_OK with the URI as data; Settings must then store the file,
        // report success and show the remove row.
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertTrue(FileUtils.existWallpaperImage());
        assertEquals(settings.getString(R.string.wallpaper_success), snackbar(settings));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_remove_wallpaper).getVisibility());
        // Settings returns RESULT_OK, and Main, once handed that result, must show the stored
        // wallpaper.
        leaveSettings(main, settings);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertNotNull(background.getDrawable());

        // A second Settings opened from Main removes the file, and handing its result back must
        // clear Main's background.
        settings = openSettings(main);
        settings.findViewById(R.id.ll_remove_wallpaper).performClick();
        assertFalse(FileUtils.existWallpaperImage());
        assertEquals(settings.getString(R.string.wallpaper_remove_success), snackbar(settings));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_remove_wallpaper).getVisibility());
        leaveSettings(main, settings);
        assertNull(background.getDrawable());
    }

    @Test
    public void storageDeniedShowsTheDialog() {
        // No permission is granted here, so the wallpaper row asks for WRITE_EXTERNAL_STORAGE;
        // answering request 22 with a denial must show a dialog.
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.ll_wallpaper).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        settings.onRequestPermissionsResult(22, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noFileDecodesToNullAndARotatedPhotoComesBackUpright() throws Exception {
        // With no wallpaper stored, the decode returns null.
        assertNull(FileUtils.decodeSampledBitmapFromStorage(RuntimeEnvironment.getApplication(), FileUtils.getWallpaperPath()));

        // A 64×32 photo tagged ROTATE_90 decodes as stored, and rotateBitmap turns it to 32×64.
        File rotated = photo(64, 32, ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap decoded = FileUtils.decodeSampledBitmapFromStorage(RuntimeEnvironment.getApplication(), rotated.getAbsolutePath());
        Bitmap upright = ExifUtil.rotateBitmap(rotated.getAbsolutePath(), decoded);
        assertEquals(32, upright.getWidth());
        assertEquals(64, upright.getHeight());
    }
}
