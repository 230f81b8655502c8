/*
 * Robolectric tests of the crop screen. They cover loading an item from assets or from a Uri, the
 * filter strip and which filter result is shown, rotation surviving a filter change, leaving while
 * a filter runs, the crop-ratio menu feeding the wallpaper, and saving through a rewarded ad and
 * the storage permission. Filters run as background AsyncTasks, so waitFor polls while idling the
 * main looper, and queueTasks holds tasks back so a test can run them in a chosen order. The tests
 * read the activity's package-visible fields, and they reach the private filterItems list by
 * reflection.
 */
package com.quametor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.livewallpaperkkpicture.cat4.R;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /** Idles the main looper until the background work has shown its result. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 5 ms sleep plus 10 ms of looper time, about 2.5 s of real time.
        // The sleep lets the background thread move on, and the idle runs whatever result it
        // posted.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked once more after the loop, so a timeout fails here rather than in a later
        // assertion.
        assertTrue(done.getAsBoolean());
    }

    static Bitmap shown(CropImageActivity activity) {
        // Assumes the crop view holds a BitmapDrawable.
        return ((BitmapDrawable) activity.cropView.getDrawable()).getBitmap();
    }

    static CropImageActivity open(Intent intent) throws InterruptedException {
        return open(Robolectric.buildActivity(CropImageActivity.class, intent)).get();
    }

    static <T extends CropImageActivity> ActivityController<T> open(ActivityController<T> screen) throws InterruptedException {
        T activity = screen.setup().get();
        // The screen counts as ready once the first filter has produced its bitmap and the crop
        // view shows a picture.
        waitFor(() -> activity.filteredBitmap != null && activity.cropView.getDrawable() != null);
        return screen;
    }

    /** From here on, the filter tasks wait in the returned list until the test runs them. */
    static List<Runnable> queueTasks() {
        List<Runnable> queued = new ArrayList<>();
        // Robolectric's paused AsyncTask shadow then gives each task to list.add instead of
        // running it, for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        return queued;
    }

    @SuppressWarnings("unchecked")
    static List<ThumbnailItem> filterItems(CropImageActivity activity) throws ReflectiveOperationException {
        // Reflection is needed because filterItems is private to the activity.
        Field field = CropImageActivity.class.getDeclaredField("filterItems");
        field.setAccessible(true);
        return (List<ThumbnailItem>) field.get(activity);
    }

    static int filterCount(CropImageActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.filter_picker)).getAdapter().getItemCount();
    }

    @Test
    public void assetItemShowsThroughTheFirstFilterUnderItsThumbnails() throws Exception {
        // Item 2 comes from the bundled assets. Its picture is 640 wide, and the strip offers five
        // filters.
        CropImageActivity activity = open(new Intent().putExtra("itemID", 2));
        assertEquals(640, activity.originalBitmap.getWidth());
        assertEquals(5, filterCount(activity));
        // The first filter leaves the pixels unchanged, so its result equals the original.
        assertTrue(activity.filteredBitmap.sameAs(activity.originalBitmap));
        assertTrue(shown(activity).sameAs(activity.originalBitmap));
    }

    @Test
    public void uriItemIsDownsampledTowardTheLimit() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2500, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The 2500x1200 file loads at half size, 1250x600.
        CropImageActivity activity = open(new Intent().putExtra("itemID", 9).putExtra("itemUri", Uri.fromFile(file)));
        assertEquals(1250, activity.originalBitmap.getWidth());
        assertEquals(600, activity.originalBitmap.getHeight());
        assertEquals(5, filterCount(activity));
    }

    @Test
    public void anotherFilterKeepsTheRotation() throws Exception {
        CropImageActivity activity = open(new Intent().putExtra("itemID", 0));
        // After rotating a quarter turn, the shown width is 400.
        shadowOf(activity).clickMenuItem(R.id.set_wallpaper_rotate);
        assertEquals(400, shown(activity).getWidth());

        // Swipe the strip by three thumbnails; it settles on the fourth, the inverting filter.
        Bitmap first = activity.filteredBitmap;
        RecyclerView strip = activity.findViewById(R.id.filter_picker);
        // The distance comes from the first visible thumbnail's width, so it holds whatever size
        // the layout gives each thumbnail.
        strip.smoothScrollBy(3 * strip.getChildAt(0).getWidth() + 20, 0);
        // Waits both for a new filtered bitmap and for the shown one to still be 400 wide, that
        // is, still rotated.
        waitFor(() -> activity.filteredBitmap != first && shown(activity).getWidth() == 400);
        int original = activity.originalBitmap.getPixel(10, 10);
        int inverted = activity.filteredBitmap.getPixel(10, 10);
        // Inversion maps a red value r to 255 − r, so for example 30 becomes 225.
        assertEquals(255 - Color.red(original), Color.red(inverted));
        // The crop view keeps its 90 degrees across the filter change.
        assertEquals(90, activity.cropView.getRotatedDegrees());
    }

    @Test
    public void aFilterPassedOverIsNeitherShownNorSaved() throws Exception {
        CropImageActivity activity = open(new Intent().putExtra("itemID", 5));
        // The queue is set up after open, so the first filter has already run the normal way.
        List<Runnable> queued = queueTasks();
        Bitmap[] passedOver = new Bitmap[1];
        // Index 1's filter is replaced with one that, in the middle of its work, selects index 3
        // and runs that task to the end before it returns.
        filterItems(activity).get(1).filter = new Filter("slow", null) {
            @Override
            public Bitmap processFilter(Bitmap bitmap) {
                // The user swipes on while this filter still works, and the next one ends first.
                activity.onCurrentItemChanged(null, 3);
                // Runs index 3's queued task inside index 1's work, so the filter chosen later
                // finishes first.
                queued.remove(0).run();
                return passedOver[0] = super.processFilter(bitmap);
            }
        };
        activity.onCurrentItemChanged(null, 1);
        // Runs index 1's task, which in turn runs index 3's.
        queued.remove(0).run();
        // The tasks ran on this thread, so any interrupt aimed at a task landed here;
        // Thread.interrupted clears the flag.
        Thread.interrupted();
        shadowOf(Looper.getMainLooper()).idle();
        // The slow filter's bitmap, finished last, must not replace index 3's result.
        assertNotSame(passedOver[0], activity.filteredBitmap);
        assertSame(activity.filteredBitmap, shown(activity));
    }

    /** Runs a step amid the filter task's closed-screen check, as if the user left just then. */
    public static class ClosingCropImageActivity extends CropImageActivity {
        Runnable duringCheck;

        @Override
        public boolean isDestroyed() {
            boolean destroyed = super.isDestroyed();
            // The step is taken and cleared before it runs, so it runs once even if it calls
            // isDestroyed itself.
            Runnable step = duringCheck;
            duringCheck = null;
            if (step != null) step.run();
            return destroyed;
        }
    }

    @Test
    public void leavingAsAFilterStartsStopsItBeforeItReadsTheFreedPicture() throws Exception {
        ActivityController<ClosingCropImageActivity> screen = open(
                Robolectric.buildActivity(ClosingCropImageActivity.class, new Intent().putExtra("itemID", 6)));
        List<Runnable> queued = queueTasks();
        screen.get().onCurrentItemChanged(null, 2);
        // Pause, stop and destroy run inside the task's isDestroyed check, the narrowest gap
        // between that check and the task's read of the picture.
        screen.get().duringCheck = () -> screen.pause().stop().destroy();
        queued.remove(0).run();
        Thread.interrupted();
        // The destruction recycled the original, and reaching this line means the task ended
        // without failing on it.
        assertTrue(screen.get().originalBitmap.isRecycled());
    }

    /** Crops through the set-wallpaper button and gives the wallpaper that was set. */
    static Bitmap setWallpaper(CropImageActivity activity) throws InterruptedException {
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        // The current bitmap is kept so the wait ends only when a new wallpaper replaces it.
        Bitmap before = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        activity.findViewById(R.id.wp_crop_button).performClick();
        waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != before);
        // Each successful set shows an "OK" toast.
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        return shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    static void assertSize(int width, int height, Bitmap bitmap) {
        // Compared as one "WxH" string, so a failure shows both sizes.
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    @Test
    public void cropMenuCyclesTheWindowAndTheButtonSetsTheWallpaper() throws Exception {
        CropImageActivity activity = open(new Intent().putExtra("itemID", 1));
        int screenWidth = activity.screenSize.x, screenHeight = activity.screenSize.y;
        // By default the crop follows the screen ratio at the full height of 400. With integer
        // division, a 1080x1920 screen gives 400*1080/1920 = 225 wide.
        assertSize(400 * screenWidth / screenHeight, 400, setWallpaper(activity));
        shadowOf(activity).clickMenuItem(R.id.set_wallpaper_rotate);
        // After rotation the picture is 400 wide and 640 high, and this menu step switches to a
        // 400x400 square.
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        assertSize(400, 400, setWallpaper(activity));
        // The next step takes the whole picture, 400x640.
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        assertSize(400, 640, setWallpaper(activity));
        // The last step uses the screen ratio at the full width of 400. On a 1080x1920 screen that
        // gives 400*1920/1080 = 711 high.
        shadowOf(activity).clickMenuItem(R.id.menu_crop);
        assertSize(400, 400 * screenHeight / screenWidth, setWallpaper(activity));
    }

    static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveAsksForAnAdAndSavesOnceRewardedAndPermitted() throws Exception {
        CropImageActivity activity = open(new Intent().putExtra("itemID", 3));
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Declining the ad cancels the save with a toast.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.dialog_cancel), ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Accepting plays the ad, and its reward leads to a storage permission request with code
        // 200.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial shows the permission error and saves nothing.
        activity.onRequestPermissionsResult(200, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast());

        // The permission is also granted in the shadow, so the permission check sees it.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(200, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.outputName);
        // Deleting the file proves it existed and clears it, so the next save can be seen.
        assertTrue(saved.delete());

        // Once rewarded, save asks for no more ads.
        ShadowToast.reset();
        // Once rewarded, save writes at once, with no dialog or permission request.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // The file deleted above exists again, so this save reused the same name.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void upArrowClosesTheScreen() throws Exception {
        CropImageActivity activity = open(new Intent().putExtra("itemID", 4));
        // android.R.id.home is the action bar's up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
