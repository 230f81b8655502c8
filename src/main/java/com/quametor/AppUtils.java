/*
 * Thin static helpers over Android APIs for the screens: debug logging, long values in a given
 * SharedPreferences, the display size, opening assets, short toasts, runtime permission checks,
 * saving a bitmap to the public Pictures folder, and a check for a closing activity. The methods
 * share no state, and each call goes straight to the platform.
 */
package com.quametor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtils {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static long getPref(SharedPreferences prefs, String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public static void putPref(SharedPreferences prefs, String key, long value) {
        // apply() writes to disk in the background, but later reads through the same
        // SharedPreferences see the new value at once.
        prefs.edit().putLong(key, value).apply();
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize fills the Point in place, in pixels, with x as the width and y as the height.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** Opens the asset at path as it is stored; null when it can't be read. */
    public static InputStream openAssetStream(Context context, String path, int packageNameLength) {
        try {
            return context.getAssets().open(path);
        } catch (IOException e) {
            // Callers get null instead of an exception, so they must check for it.
            return null;
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** True when the permission is granted; otherwise asks the activity for it and gives false. */
    public static boolean checkPermission(Context context, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The context must be an Activity or this cast throws. The answer arrives later through
        // that activity's onRequestPermissionsResult with requestCode, so false means "asked", not
        // "denied".
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
        return false;
    }

    /** Writes the bitmap as name into the shared Pictures folder. */
    public static boolean saveBitmap(Context context, String name, Bitmap bitmap) {
        if (bitmap == null) return false;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If the folder can't be made, opening the stream below throws and the method returns
        // false.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // Always JPEG at quality 95, whatever extension name has. The result is compress's own
            // success flag, and try-with-resources closes the stream even when compress fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isActivityClosed(Activity activity) {
        // isFinishing covers the time between finish() and destruction, and isDestroyed covers the
        // time after it.
        return activity.isFinishing() || activity.isDestroyed();
    }
}
