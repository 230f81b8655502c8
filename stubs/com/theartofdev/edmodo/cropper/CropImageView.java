// Stand-in for the image cropper library's view: it shows the picture, turned by the rotation,
// under a centred crop window of the chosen aspect ratio that spans as much of it as fits.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /** Told, on the main thread, of the result of getCroppedImageAsync. */
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    public enum ScaleType { FIT_CENTER }

    public enum CropShape { RECTANGLE }

    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private OnCropImageCompleteListener listener;
    private Bitmap source;
    private Bitmap shown;
    private int degrees;
    private int aspectX = 1, aspectY = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(120, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    public void setScaleType(ScaleType scaleType) {
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /** The rectangle is the only shape. */
    public void setCropShape(CropShape shape) {
    }

    /** The crop window always spans the picture, so there is nothing to zoom to. */
    public void setAutoZoomEnabled(boolean enabled) {
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        invalidate();
    }

    /** Turns the picture by that many degrees. */
    public void rotateImage(int degrees) {
        setRotatedDegrees(this.degrees + degrees);
    }

    public int getRotatedDegrees() {
        return degrees;
    }

    public void setRotatedDegrees(int degrees) {
        this.degrees = (degrees % 360 + 360) % 360;
        show();
    }

    /** Shows a new picture, unturned. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        degrees = 0;
        show();
    }

    private void show() {
        if (source == null) return;
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees);
        shown = degrees == 0 ? source
                : Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotation, true);
        super.setImageBitmap(shown);
    }

    /** The largest centred window of the aspect ratio inside a picture of that size. */
    private Rect cropWindow(int width, int height) {
        int w = width, h = height;
        if ((long) width * aspectY > (long) height * aspectX) {
            w = (int) ((long) height * aspectX / aspectY);
        } else {
            h = (int) ((long) width * aspectY / aspectX);
        }
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /** Crops the shown picture off the main thread and tells the listener on the main thread. */
    public void getCroppedImageAsync() {
        final Bitmap picture = shown;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap cropped = null;
            if (picture != null) {
                Rect r = cropWindow(picture.getWidth(), picture.getHeight());
                cropped = Bitmap.createBitmap(picture, r.left, r.top, r.width(), r.height());
            }
            final CropResult result = new CropResult(cropped);
            post(() -> {
                if (listener != null) listener.onCropImageComplete(this, result);
            });
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown == null) return;
        RectF picture = new RectF(0, 0, shown.getWidth(), shown.getHeight());
        RectF window = new RectF(cropWindow(shown.getWidth(), shown.getHeight()));
        Matrix toView = new Matrix(getImageMatrix());
        toView.postTranslate(getPaddingLeft(), getPaddingTop());
        toView.mapRect(picture);
        toView.mapRect(window);
        canvas.save();
        canvas.clipRect(window, Region.Op.DIFFERENCE);
        canvas.drawRect(picture, dimPaint);
        canvas.restore();
        canvas.drawRect(window, framePaint);
    }
}
