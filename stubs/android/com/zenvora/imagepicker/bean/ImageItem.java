package com.zenvora.imagepicker.bean;

import java.io.Serializable;

/**
 * Stand-in for the image picker library's ImageItem (served by no registry): one picked file.
 */
public class ImageItem implements Serializable {
    public String path;
}
