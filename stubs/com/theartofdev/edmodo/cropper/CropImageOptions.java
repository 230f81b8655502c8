// Stand-in for the image cropper library's options: the fields CropImageActivity sets.
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
    public CropImageView.CropShape cropShape;
    public CropImageView.ScaleType scaleType;
    public boolean autoZoomEnabled;
    public int aspectRatioX;
    public int aspectRatioY;
}
