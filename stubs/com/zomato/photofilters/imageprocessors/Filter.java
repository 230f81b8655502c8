// Stand-in for the photofilters library's filter: a colour matrix over each pixel's red, green
// and blue (three rows of r, g, b, a and offset); alpha is kept.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Each filter here is one colour matrix; the library's filters apply a list of subfilters instead.
 */
public class Filter {
    private final String name;
    private final float[] matrix;

    public Filter(String name, float[] matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    /** Changes the pixels of the given mutable bitmap and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        if (matrix == null) return bitmap;
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] rgb = new int[3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            for (int c = 0; c < 3; c++) {
                float v = matrix[c * 5] * Color.red(p) + matrix[c * 5 + 1] * Color.green(p)
                        + matrix[c * 5 + 2] * Color.blue(p) + matrix[c * 5 + 3] * Color.alpha(p) + matrix[c * 5 + 4];
                rgb[c] = Math.max(0, Math.min(255, Math.round(v)));
            }
            pixels[i] = Color.argb(Color.alpha(p), rgb[0], rgb[1], rgb[2]);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
