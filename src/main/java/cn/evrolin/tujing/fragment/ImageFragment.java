package cn.evrolin.tujing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.adapter.ListGridViewAdapter;
import cn.evrolin.tujing.utils.ImageLoaderUtil;

/**
 * One picture of the preview, a local file or a url.
 */
public class ImageFragment extends Fragment {

    private static final String IMAGE_URL = "image";

    public static ImageFragment newInstance(String url) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = (ImageView) inflater.inflate(R.layout.image_fragment, container, false);
        ImageLoaderUtil.displayPic(ListGridViewAdapter.toUri(getArguments().getString(IMAGE_URL)), image);
        return image;
    }
}
