/*
 * Loads one picture, lets the user pick a colour filter for it, and then crops it into the phone
 * wallpaper or saves it to storage. A background FilterLoadTask started with index -1 decodes the
 * source into originalBitmap and builds one thumbnail per filter. Each position the picker settles
 * on starts a new task that filters a copy of originalBitmap, and showResult hands that copy to
 * the crop view as filteredBitmap. The crop button sets the cropped bitmap as the wallpaper, and
 * the save menu writes filteredBitmap to storage, but only after a rewarded video has paid out.
 * The activity lock keeps a task's copy of originalBitmap apart from the recycling in onDestroy.
 */
package com.quametor;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.livewallpaperkkpicture.cat4.R;
import com.orzapp.alpha.AppConstants;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.yarolegovich.discretescrollview.DSVOrientation;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for two things: the end of an async crop, which it turns into a wallpaper, and the
 * picker's item changes, which it turns into filter tasks.
 */
public class CropImageActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener, DiscreteScrollView.OnItemChangedListener<FilterAdapter.FilterItem>  {

    /**
     * Written on a background thread by the index -1 task and read by later filter tasks. The crop
     * view is only ever given filteredBitmap, never this one.
     */
    Bitmap originalBitmap;
    /**
     * Holds the filtered image that the crop view shows and that saveImage writes; it stays null
     * until the first filter task has finished.
     */
    Bitmap filteredBitmap;
    CropImageView cropView;
    private DiscreteScrollView filterPicker;
    private FilterAdapter filterAdapter;
    /**
     * Backs the picker's adapter and is only changed on the UI thread in showResult; filter tasks
     * read their Filter from it by index.
     */
    private List<ThumbnailItem> filterItems;
    /**
     * Passed unchanged to AppUtils.openAssetStream when the source comes from assets.
     */
    int packageNameLength;
    int itemId;
    String itemPath = "";
    private Uri itemUri;
    Point screenSize;
    /**
     * Generated once per activity instance, so every save from the same screen uses the same name.
     */
    String outputName = NameGenerator.generateName();
    Context context;
    /**
     * Tracks only the most recent selection's task, so a newer selection can cancel it; the index
     * -1 load task is never stored here.
     */
    private WeakReference<FilterLoadTask> loadTaskRef;
    String logTag = "CropImageActivity";
    public LinearLayout bannerContainer = null;
    private AdView bannerAd = null;
    private RewardedVideoAd rewardedAd = null;
    /**
     * Set once a rewarded video pays out and never reset, so later saves on this screen skip the
     * ad dialog.
     */
    private boolean rewardGranted = false;
    /**
     * Cycles 0, 1, 2, 0 on each press of the crop menu: screen ratio, square, then the image's own
     * ratio.
     */
    int cropMode = 0;
    /**
     * Recorded after each rotation so that a newly filtered bitmap can be shown at the same angle.
     */
    private int rotationDegrees;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // Toolbar
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.crop_image_activity);

        packageNameLength = getPackageName().length();
        screenSize = AppUtils.getScreenSize(this);
        // init filter list
        filterItems = new ArrayList<>();

        // The load task posts its result through onPostExecute on the UI thread, which cannot run
        // before onCreate returns, so the views bound below already exist when it arrives.
        Intent mIntent = getIntent();
        if(mIntent != null) {
            itemId = mIntent.getIntExtra("itemID", 0);
            itemPath = AppConstants.ITEM_PATH_PREFIX + itemId + AppConstants.ITEM_PATH_SUFFIX;
            itemUri = mIntent.getParcelableExtra("itemUri");
            new FilterLoadTask(-1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Returning here leaves cropView, filterPicker and the ads unset, so every later use
            // of them would find null.
            return;
        }

        // The CropImageView
        cropView = findViewById(R.id.cropImageView);
        cropView.setOnCropImageCompleteListener(this);

        // set options crop image view
        CropImageOptions mOptions = new CropImageOptions();
        mOptions.scaleType = CropImageView.ScaleType.FIT_CENTER;
        mOptions.cropShape = CropImageView.CropShape.RECTANGLE;
        // Sets the crop frame to the screen's shape, for example 1080 by 1920 gives a portrait
        // 9:16 frame.
        mOptions.aspectRatioX = screenSize.x;
        mOptions.aspectRatioY = screenSize.y;
        mOptions.autoZoomEnabled = true;
        // The options object only gathers the values; each one is applied to the view directly.
        cropView.setScaleType(mOptions.scaleType);
        cropView.setCropShape(mOptions.cropShape);
        cropView.setAspectRatio(mOptions.aspectRatioX, mOptions.aspectRatioY);
        cropView.setAutoZoomEnabled(mOptions.autoZoomEnabled);

        filterPicker = findViewById(R.id.filter_picker);
        filterAdapter = new FilterAdapter(filterItems);
        filterPicker.setOrientation(DSVOrientation.HORIZONTAL);
        filterPicker.setAdapter(filterAdapter);
        // Registering here means each item the picker settles on starts a filter task in
        // onCurrentItemChanged.
        filterPicker.addOnItemChangedListener(this);
        filterPicker.setItemTransitionTimeMillis(200);
        // Items away from the centre shrink to 75% size, and moves between items take 200 ms.
        filterPicker.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.75f).build());

        // Ad
        bannerContainer = findViewById(R.id.ad_bottom_crop_wp);
        // Init AdMod
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        // Must come after bannerContainer is bound, because loadBannerAd adds the banner to it at
        // once.
        loadBannerAd();
        loadRewardedAd();

    }

    @Override
    public void onCurrentItemChanged(FilterAdapter.FilterItem currentItem, int newPosition) {
        // Cancels the previous selection's task; its isCancelled checks and the check in
        // showResult keep its bitmap from replacing this newer one.
        FilterLoadTask task = loadTaskRef != null ? loadTaskRef.get() : null;
        if (task != null) task.cancel(true);

        FilterLoadTask newTask = new FilterLoadTask(newPosition);
        // The reference is weak, so only the executor keeps a running task alive, and the activity
        // doesn't hold a finished one.
        loadTaskRef = new WeakReference<>(newTask);
        // The thread pool lets the new task start without waiting behind a cancelled one, as it
        // would on the serial executor.
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        // The rewarded ad resumes before super.onResume and pauses before super.onPause; the
        // banner follows the same rule.
        if (rewardedAd != null) rewardedAd.resume(this);
        super.onResume();
        if (bannerAd != null) bannerAd.resume();
    }

    @Override
    protected void onPause() {
        if (rewardedAd != null) rewardedAd.pause(this);
        if (bannerAd != null) bannerAd.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Release the ads, cancel the filter task and drop its reference, and free every bitmap
        // this activity holds, including the filter thumbnails.
        if (rewardedAd != null) rewardedAd.destroy(this);
        if (bannerAd != null) bannerAd.destroy();
        // A filter task copies originalBitmap under this lock only while it is not cancelled, so
        // once it is cancelled here, no copy can run into the recycling below.
        synchronized (this) {
            FilterLoadTask task = loadTaskRef != null ? loadTaskRef.get() : null;
            if (task != null) task.cancel(true);
        }
        if (loadTaskRef != null) loadTaskRef.clear();
        recycleFilterBitmaps();
        recycleBitmap(originalBitmap);
        recycleBitmap(filteredBitmap);
        System.gc();
        super.onDestroy();
    }

    /**
     * Reacts only to the crop button. The crop runs asynchronously, and its bitmap arrives in
     * onCropImageComplete.
     */
    public void cropWallpaper(View v) {
        if (v.getId() == R.id.wp_crop_button) {
            cropView.getCroppedImageAsync();
            trackEvent("image", "a"+itemId);
        }
    }
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Exactly one message is shown per crop, from the finally block: "OK" or the text of the
        // first catch that matched.
        String msgErrorSetWallpaper = "";
        Bitmap bitmapCropped = result.getBitmap();
        try {
            if(bitmapCropped != null) {
                // The crop result is null when cropping produced no bitmap, which takes the error
                // path without calling WallpaperManager.
                WallpaperManager.getInstance(this).setBitmap(bitmapCropped);
                msgErrorSetWallpaper = "OK";
            } else msgErrorSetWallpaper = "Set Wallpaper error!";
        } catch (IOException e){
            msgErrorSetWallpaper = "IO Error!";
            e.printStackTrace();
        } catch (IllegalStateException e){
            msgErrorSetWallpaper = "Set Wallpaper error! Permission denied!";
            e.printStackTrace();
        } catch (SecurityException e){
            msgErrorSetWallpaper = "Set Wallpaper error! Permission denied!";
            e.printStackTrace();
        } catch (Exception e){
            msgErrorSetWallpaper = "Set Wallpaper error!";
            e.printStackTrace();
        } finally {
            AppUtils.showToast(this, msgErrorSetWallpaper);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_crop:
                // Example: a first press squares the frame (mode 1), a second matches the image
                // (mode 2), and a third goes back to the screen ratio (mode 0).
                switch (cropMode) {
                    case 0:
                        cropView.setAspectRatio(1, 1);
                        cropMode = 1;
                        break;
                    case 1:
                        // At 0 or 180 degrees the frame takes the bitmap's width and height as
                        // they are; at 90 or 270 they are swapped, so an 800x600 bitmap gives
                        // 600:800. With no filtered bitmap yet, the ratio stays the same but the
                        // mode still moves on.
                        if (cropView.getRotatedDegrees() == 0 || cropView.getRotatedDegrees() == 180) {
                            if (filteredBitmap != null) cropView.setAspectRatio(filteredBitmap.getWidth(), filteredBitmap.getHeight());
                        } else if (cropView.getRotatedDegrees() == 90 || cropView.getRotatedDegrees() == 270) {
                            if (filteredBitmap != null) cropView.setAspectRatio(filteredBitmap.getHeight(), filteredBitmap.getWidth());
                        }
                        cropMode = 2;
                        break;
                    case 2:
                        cropView.setAspectRatio(screenSize.x, screenSize.y);
                        cropMode = 0;
                        break;
                    default:
                        cropMode = 0;
                        break;
                }
                break;
            case R.id.set_wallpaper_rotate:
                cropView.rotateImage(90);
                // Read back from the view rather than added up here, so the stored angle always
                // matches what the view shows.
                rotationDegrees = cropView.getRotatedDegrees();
                break;
            case R.id.menu_save:
                // Until a reward has been granted, the save goes through the ad dialog, and
                // onRewarded calls saveImage when the video pays out.
                if (rewardGranted) {
                    saveImage();
                } else {
                    showWatchAdsDialog();
                }
                trackEvent("save", "a"+itemId);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cropwp_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void saveImage() {
        // When this returns false nothing is saved here; onRequestPermissionsResult picks up
        // request code 200 and calls saveImage again once the permission is granted.
        if (AppUtils.checkPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 200)) {
            if (AppUtils.saveBitmap(context, outputName, filteredBitmap)) {
                AppUtils.showToast(context, context.getString(R.string.saved));
            }
            else {
                AppUtils.showToast(context, context.getString(R.string.error));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 must match the request code that saveImage passes to checkPermission.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImage();
            } else AppUtils.showToast(context, context.getString(R.string.permission_error));
        }
    }

    public void showWatchAdsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.dialog_watch_ads_msg);
        builder.setPositiveButton(context.getString(R.string.dialog_watch_ads), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The button can be pressed after the activity has begun closing, so this bails
                // out before touching the ad.
                if (AppUtils.isActivityClosed(CropImageActivity.this)) return;
                // When the video pays out, onRewarded sets rewardGranted and saves. If no video
                // has loaded yet, the user only gets a toast.
                if (rewardedAd.isLoaded()) rewardedAd.show();
                else AppUtils.showToast(context, context.getString(R.string.no_video_ads));
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.showToast(context, context.getString(R.string.dialog_cancel));
            }
        });
        // Showing a dialog on a finishing activity would fail because its window is going away, so
        // the dialog is skipped then.
        if (AppUtils.isActivityClosed(this)) return;
        builder.show();
    }

    private void loadBannerAd() {
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        // The banner sits in the container at once; onAdLoaded removes all views first because
        // adding a view that already has a parent throws.
        bannerContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AppUtils.log(logTag, "showBanner onAdLoaded Google");
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.addView(bannerAd);
                }
            }
        });
    }

    private void loadRewardedAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AppUtils.log(logTag, "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AppUtils.log(logTag, "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                AppUtils.log(logTag, "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                AppUtils.log(logTag, "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                AppUtils.log(logTag, "onRewarded");
                // The flag is set before saving so that every later save on this screen goes
                // straight to saveImage.
                rewardGranted = true;
                saveImage();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                AppUtils.log(logTag, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                AppUtils.log(logTag, "onRewardedVideoAdFailedToLoad");
            }

            @Override
            public void onRewardedVideoCompleted() {
                AppUtils.log(logTag, "onRewardedVideoCompleted");
            }
        });
        // The load starts here, and a failure is only logged, so the dialog reports "no video"
        // until an ad loads.
        rewardedAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes with the
     * sample size. The stream is opened twice because the first pass uses it up. Returns null when
     * the Uri cannot be opened.
     */
    private Bitmap decodeSampledBitmap(ContentResolver contentResolver, Uri uri, int maxWidth, int maxHeight) {
        InputStream input = null;
        try {
            input = contentResolver.openInputStream(uri);

            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);

            // Decode bitmap with calculated inSampleSize set
            options.inJustDecodeBounds = false;

            // Decode the bitmap with inSampleSize set
            closeQuietly(input);
            input = contentResolver.openInputStream(uri);
            return BitmapFactory.decodeStream(input, null, options);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    private int calculateInSampleSize(int width, int height, int maxWidth, int maxHeight) {
        // Divides the side that overshoots its limit by the larger factor. The integer division
        // truncates, so an image smaller than the limit gives 0, which BitmapFactory treats as 1.
        float wr = (float) width / height;
        float wmr = (float) maxWidth / maxHeight;

        if (wr > wmr) { return width / maxWidth;
        } else {
            return  height / maxHeight;
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * A failed close is ignored, so cleanup in a finally block cannot hide the method's result.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                // do nothing
            }
        }
    }

    private void recycleFilterBitmaps() {
        // Recycles every thumbnail bitmap; it is called only from onDestroy, after the current
        // filter task has been cancelled.
        for (ThumbnailItem item : filterItems) {
            recycleBitmap(item.image);
        }
    }

    private void trackEvent(String category, String action) {

    }

    // An index of -1 loads the source image and builds the filter thumbnails;
    // any other index applies that filter to the source image.
    class FilterLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * New thumbnails are collected here off the UI thread and only moved into filterItems by
         * showResult.
         */
        private List<ThumbnailItem> filters = new ArrayList<>();
        private Bitmap filtered;
        private int filterIndex;

        private FilterLoadTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            if (AppUtils.isActivityClosed(CropImageActivity.this)) return false;
            if (isCancelled()) return false;
            if (filterIndex != -1) {
                if (originalBitmap == null) return false;
                // An index past the end ends the task with false, for example while the list is
                // still empty before the first load has finished.
                if (filterIndex > filterItems.size() - 1) return false;
                Bitmap bitmap;
                synchronized (CropImageActivity.this) {
                    if (isCancelled()) return false;
                    // Each filter starts from its own mutable ARGB_8888 copy, so originalBitmap
                    // stays unfiltered for the next selection.
                    bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                // Kept in the task until showResult, so a cancelled task can't replace the
                // newer selection's bitmap.
                filtered = filterItems.get(filterIndex).filter.processFilter(bitmap);
            } else {
                Bitmap thumbnailImage;
                // Items below 8 are decoded at full size from assets; any other item comes from
                // its Uri, scaled down to fit 1024x1024.
                if (itemId < 8) {
                    InputStream originalStream = AppUtils.openAssetStream(context, itemPath, packageNameLength);
                    originalBitmap = BitmapFactory.decodeStream(originalStream);
                    closeQuietly(originalStream);
                    // Both branches cut a centred 128x128 thumbnail, which is shared as the
                    // starting point for every filter preview.
                    thumbnailImage = ThumbnailUtils.extractThumbnail(originalBitmap, 128, 128);
                } else {
                    originalBitmap = decodeSampledBitmap(context.getContentResolver(), itemUri, 1024, 1024);
                    thumbnailImage = ThumbnailUtils.extractThumbnail(originalBitmap, 128, 128);
                }
                // A missing thumbnail ends the task with false, so showResult leaves the current
                // filter list in place.
                if (thumbnailImage == null) return false;
                filters.clear();
                for (Filter filter : FilterPack.getFilterPack(CropImageActivity.this)) {
                    ThumbnailItem item = new ThumbnailItem();
                    item.filter = filter;
                    item.filterName = filter.getName();
                    // Every filter gets its own copy of the thumbnail, so one preview never builds
                    // on another.
                    item.image = filter.processFilter(thumbnailImage.copy(Bitmap.Config.ARGB_8888, true));
                    filters.add(item);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showResult(success);
        }

        protected void showResult(Boolean success) {
            // A cancelled task's result is dropped, whichever path reached showResult.
            if (isCancelled()) return;
            if (success) {
                if (filterIndex != -1) {
                    filteredBitmap = filtered;
                    cropView.setImageBitmap(filteredBitmap);
                    // The new bitmap is given the last recorded angle, so a rotation made before
                    // switching filters carries over.
                    cropView.setRotatedDegrees(rotationDegrees);
                } else {
                    filterItems.clear();
                    filterItems.addAll(filters);
                    filterAdapter.notifyDataSetChanged();
                    // The new thumbnails replace the old list as a whole, and the picker goes back
                    // to the first filter.
                    filterPicker.scrollToPosition(0);
                }
            }
        }
    }

    static {
        // Loads the native library once when the class is first initialised, before any filter
        // task can run.
        System.loadLibrary("NativeImageProcessor");
    }

}
