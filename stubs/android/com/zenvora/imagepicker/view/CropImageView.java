package com.zenvora.imagepicker.view;

/**
 * Stand-in for the image picker library's crop view: only the crop-frame style its caller names.
 */
public class CropImageView {
    public enum Style {
        RECTANGLE
    }
}
