package cn.evrolin.tujing.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.evrolin.tujing.app.PreviewActivity;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * A feed's pictures in a grid. In the list a tap opens PreviewActivity at that picture; the small
 * preview of DownloadedActivity only shows them.
 */
public class ListGridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<PicFeedPics> pics;
    private final boolean small;

    public ListGridViewAdapter(Context context, ArrayList<PicFeedPics> pics, int position) {
        this(context, pics, false);
    }

    public ListGridViewAdapter(Context context, ArrayList<PicFeedPics> pics, boolean small) {
        this.mContext = context;
        this.pics = pics;
        this.small = small;
    }

    /**
     * A url as it is, a local path as a file uri.
     */
    public static String toUri(String path) {
        return path.startsWith("http://") || path.startsWith("https://") ? path : ImageDownloader.Scheme.FILE.wrap(path);
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView image = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
        int size = (int) (mContext.getResources().getDisplayMetrics().density * (small ? 48 : 100));
        image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoaderUtil.displayPic(toUri(pics.get(position).picpath), image);
        if (!small) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PreviewActivity.class);
                    intent.putExtra("pid", pics.get(position).pid);
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                }
            });
        }
        return image;
    }
}
