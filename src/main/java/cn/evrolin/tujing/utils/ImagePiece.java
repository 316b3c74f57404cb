/*
 * Plain holder pairing a bitmap with its integer index.
 */
package cn.evrolin.tujing.utils;

import android.graphics.Bitmap;

public class ImagePiece {
    public Bitmap bitmap = null;
    public int index = 0;
}
