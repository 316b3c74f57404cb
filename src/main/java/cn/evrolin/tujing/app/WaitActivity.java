/*
 * Intermediate screen that saves generated images, opens sharing and closes itself at once.
 * onCreate adds every path in "newpaths" except the last to the gallery, then passes the last path
 * and the content of the "data" PicFeed to showShare. For example, with four paths it adds indexes
 * 2, 1 and 0 and shares index 3. Page start and end are reported to TCAgent on resume and pause.
 */
package cn.evrolin.tujing.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.utils.FileUtil;

import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 等待分享中间页
 * 
 */
public class WaitActivity extends BaseActivity {

	private final static String TAG = "==WaitActivity";
	private static final String PAGENAME = "WaitActivity";
	
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, PAGENAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, PAGENAME);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		PicFeed data = intent.getParcelableExtra("data");
		ArrayList<String> newpaths = intent
				.getStringArrayListExtra("newpaths");

		for (int i = newpaths.size() - 2; i >= 0; i--) {
			FileUtil.galleryAddPic(this, new File(newpaths.get(i)));
			System.gc();
		}

		Log.i(TAG, "Path:" + newpaths.get(newpaths.size() - 1));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("desc", data.content);
		map.put("pic", newpaths.get(newpaths.size() - 1));
		
		showShare(this, map);
		this.finish();

	}

}
