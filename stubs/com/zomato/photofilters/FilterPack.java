// Stand-in for the photofilters library's filter pack: colour-matrix filters, the first the
// picture as it is.
package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.Arrays;
import java.util.List;

public class FilterPack {

    /**
     * The context is ignored in this stub, and five colour-matrix filters replace the library's
     * set of named preset filters.
     */
    public static List<Filter> getFilterPack(Context context) {
        return Arrays.asList(
                new Filter("Normal", null),
                new Filter("Mono", new float[]{
                        0.3f, 0.59f, 0.11f, 0, 0,
                        0.3f, 0.59f, 0.11f, 0, 0,
                        0.3f, 0.59f, 0.11f, 0, 0}),
                new Filter("Sepia", new float[]{
                        0.39f, 0.77f, 0.19f, 0, 0,
                        0.35f, 0.69f, 0.17f, 0, 0,
                        0.27f, 0.53f, 0.13f, 0, 0}),
                new Filter("Invert", new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255}),
                new Filter("Bright", new float[]{
                        1.2f, 0, 0, 0, 30,
                        0, 1.2f, 0, 0, 30,
                        0, 0, 1.2f, 0, 30}));
    }
}
