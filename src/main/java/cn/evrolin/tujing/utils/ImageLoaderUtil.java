/*
 * Wraps the process-wide Universal Image Loader singleton. The displayPic overloads build
 * DisplayImageOptions from flags and bind a URI to an ImageView asynchronously, loadBitmap decodes
 * synchronously, loadPicture loads asynchronously into a listener, and getImagePath maps a URI to
 * a local File. Most overloads only fill in defaults and delegate. The real builders are the
 * nine-argument displayPic, which takes a placeholder resource, and the eight-argument displayPic
 * and displayerPic, which fall back to R.drawable.def. getImagePath fetches remote images that are
 * missing from the disk cache and writes them there.
 */
package cn.evrolin.tujing.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import cn.evrolin.tujing.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class ImageLoaderUtil {
    private static final String TAG = "==ImageLoaderUtil";
    ImageLoader imageLoder;

    public static void displayPic(String url, ImageView image, int defaultResId) {
        // Passes through the six-argument overload to the nine-argument one, with no memory cache,
        // disk cache on, view reset, RGB_565 and no listener.
        displayPic(url, image, false, true, defaultResId, null);
    }

    public static void displayPic(String url, ImageView image) {
        // Resolves to the five-argument BitmapDisplayer overload, then the six-argument one, then
        // the seven-argument isrect overload. It ends in the eight-argument builder with memory
        // and disk caching, view reset, RGB_565 and the R.drawable.def fallback.
        displayPic(url, image, true, true, null);
    }

    public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisc, int defaultResId, BitmapDisplayer display) {
        displayPic(url, image, isMemory, isDisc, defaultResId, true, Bitmap.Config.RGB_565, display, null);
    }

    public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisc, int defaultResId, boolean reset, Bitmap.Config config, BitmapDisplayer displayer, ImageLoadingListener listener) {
        // defaultResId is shown while loading, for an empty URI and on failure.
        // IN_SAMPLE_POWER_OF_2 downsamples during decoding by powers of two toward the target
        // size.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(isMemory).cacheOnDisk(isDisc).bitmapConfig(config).showImageOnLoading(defaultResId).resetViewBeforeLoading(reset);
        // Without a displayer, the library's default displayer is kept.
        if (displayer != null) {
            builder.displayer(displayer);
        }
        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(url, image, options, listener);
    }

    public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisc, Bitmap.Config config, BitmapDisplayer displayer) {
        displayPic(url, image, isMemory, isDisc, true, config, displayer);
    }

    public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisk, BitmapDisplayer displayer) {
        displayPic(url, image, isMemory, isDisk, Bitmap.Config.RGB_565, displayer);
    }

    public static void displayerPic(String url, ImageView image, boolean isMemory, boolean isDisk, boolean isrect, Bitmap.Config config, BitmapDisplayer displayer, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        // isrect controls resetViewBeforeLoading. Unlike displayPic, there is no loading
        // placeholder here, and progressListener receives download progress.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(isMemory).cacheOnDisk(isDisk).bitmapConfig(config).resetViewBeforeLoading(isrect).showImageForEmptyUri(R.drawable.def).showImageOnFail(R.drawable.def);
        if (displayer != null) {
            builder.displayer(displayer);
        }
        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(url, image, options, listener, progressListener);
    }

    public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisk, boolean isrect, Bitmap.Config config, BitmapDisplayer displayer, ImageLoadingListener listener) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.def).showImageOnFail(R.drawable.def).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheInMemory(isMemory).cacheOnDisk(isDisk).bitmapConfig(config).resetViewBeforeLoading(isrect);
        if (displayer != null) {
            builder.displayer(displayer);
        }
        DisplayImageOptions options = builder.build();
        ImageLoader.getInstance().displayImage(url, image, options, listener);
    }

    public static void displayPic(String url, ImageView image, boolean isMemory, boolean isDisk, boolean isrect, Bitmap.Config config, BitmapDisplayer displayer) {
        displayPic(url, image, isMemory, isDisk, isrect, config, displayer, null);
    }

    public static DisplayImageOptions getDisplayImageOptions(boolean isMemory, boolean isDisc, BitmapDisplayer display) {
        // Unlike the display overloads, this scales by an integer sample size (IN_SAMPLE_INT) and
        // always resets the view before loading.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).cacheInMemory(isMemory).cacheOnDisk(isDisc).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565);
        if (display != null) {
            builder.displayer(display);
        }
        return builder.build();
    }

    public static Bitmap loadBitmap(int resourceId, ImageSize imageSize) {
        // Synchronous: blocks the calling thread until the drawable is decoded at about imageSize.
        return ImageLoader.getInstance().loadImageSync("drawable://" + resourceId, imageSize);
    }

    public static Bitmap loadBitmap(int resourceId) {
        return loadBitmap("drawable://" + resourceId);
    }

    public static Bitmap loadBitmap(String uri) {
        String imageUri;
        // The scheme markers are matched anywhere in the string, not only as a prefix, so any
        // other value is prefixed as a file URI.
        if (uri.contains("http://") || uri.contains("https://") || uri.contains("drawable://")) {
            imageUri = uri;
        } else {
            // plain paths are treated as local files
            imageUri = "file:///" + uri;
        }
        return ImageLoader.getInstance().loadImageSync(imageUri);
    }

    public static File getImagePath(String uri) {
        File picFile;
        // Remote URIs map to their disk-cache file, and anything else is treated as a local path.
        if (uri.contains("http://") || uri.contains("https://")) {
            File cacheFile = ImageLoader.getInstance().getDiskCache().get(uri);
            Log.i(TAG, "cacheFile:" + cacheFile.exists());
            // On a cache miss the image is decoded synchronously and saved as JPEG at the cache
            // path. The cache file is returned whether or not that save succeeded.
            if (!cacheFile.exists()) {
                Log.i(TAG, "缓存图片" + uri);
                Bitmap bm = loadBitmap(uri);
                String path = FileUtil.savePicToSdcard(bm, cacheFile.getPath());
                Log.i(TAG, "path:" + path);
            }
            picFile = cacheFile;
        } else {
            picFile = new File(uri);
        }
        return picFile;
    }

    public static void loadPicture(String url, ImageSize imageSize, ImageLoadingListener listener) {
        // No ImageView is bound, so the decoded bitmap reaches only the listener, which must set
        // it on a view, as BaseMagicPictureView does.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.def).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoader.getInstance().loadImage(url, imageSize, options, listener);
    }
}
