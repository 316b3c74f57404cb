/*
 * Supplies one ImageFragment per PicFeedPics to a ViewPager. Because it is a
 * FragmentStatePagerAdapter, fragments for pages far from view are destroyed and only their state
 * is kept.
 */
package cn.evrolin.tujing.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.fragment.ImageFragment;

import java.util.ArrayList;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
	private static final String TAG = "==ImageViewPagerAdapter";
	private static final String IMAGE_URL = "image";
	ArrayList<PicFeedPics> mDatas;
	int pos;

	public ImageViewPagerAdapter(FragmentManager fm, ArrayList<PicFeedPics> data) {
		super(fm);
		this.mDatas = data;
	}

	@Override
	public Fragment getItem(int position) {
		PicFeedPics urlInfo = mDatas.get(position);
		// longpath must be non-null; an empty longpath falls back to picpath.
		return ImageFragment.newInstance(urlInfo.longpath.equals("") ? urlInfo.picpath : urlInfo.longpath);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}
}
