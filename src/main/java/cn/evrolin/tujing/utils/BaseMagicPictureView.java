/*
 * Static helpers for image-grid layouts: initView collects ImageViews from an inflated view in the
 * order of the given ids, and setLayoutParams sizes one of them, loads a local picture into it
 * asynchronously through ImageLoaderUtil.loadPicture, and passes clicks to an OnImageViewClick
 * along with the picture, its parent view and the full picture list.
 */
package cn.evrolin.tujing.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.evrolin.tujing.callback.OnImageViewClick;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMagicPictureView {
    /**
     * Entry i of the result matches imageViewIds[i], and an id that is not found in customView
     * yields a null entry.
     */
    protected static ArrayList<ImageView> initView(View customView, int[] imageViewIds) {
        int i = 0;
        ArrayList<ImageView> iv = new ArrayList<>();
        for (int id : imageViewIds) {
            iv.add(i++, (ImageView) customView.findViewById(id));
        }
        return iv;
    }

    protected static void setLayoutParams(final ImageView iv, final String pic, int width, int height, final OnImageViewClick listener, final View parent, final List<String> pics) {
        // Edits the view's existing params in place and then reapplies them, so iv must already
        // carry layout params.
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        lp.width = width;
        lp.height = height;
        iv.setLayoutParams(lp);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setMaxWidth(width);
        iv.setMaxHeight(height);
        ImageSize imageSize = new ImageSize(width, height);
        // The path is wrapped as a file URI, and the bitmap is set on iv only once loading
        // completes.
        ImageLoaderUtil.loadPicture(ImageDownloader.Scheme.FILE.wrap(pic), imageSize, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                iv.setImageBitmap(loadedImage);
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(v, pic, parent, pics);
            }
        });
    }
}
