// Stand-in for the image cropper library's options: the fields CropImageActivity sets.
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
    public CropImageView.b a;   // crop shape
    public CropImageView.j e;   // scale type
    public boolean h;           // auto zoom
    public int m;               // aspect ratio x
    public int n;               // aspect ratio y
}
