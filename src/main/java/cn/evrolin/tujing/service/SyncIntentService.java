/*
 * Starts one UploadItemThread per pending feed row and waits for the whole batch before telling
 * the listener. beginSync queues a sync intent, and onHandleIntent runs it on the IntentService
 * worker thread. It queries rows with "9" and the stored userid, sets the static latch to the row
 * count, starts the threads and blocks until each has counted down. The latch must be assigned
 * before any thread is built, because each thread copies it when constructed.
 */
package cn.evrolin.tujing.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.db.PicFeedOperator;
import cn.evrolin.tujing.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 异步上传组件
 * 
 */
public class SyncIntentService extends IntentService {

	private static final String TAG = "==SyncIntentService";
	public static final String ACTION_SYNC_LIST = "cn.evrolin.cntujing.service.SYNC_SERVICE";
	private PicFeedOperator picFeedOperator = null;
	private Lock lock = new ReentrantLock();
	/**
	 * Static, so a listener set before the service is created still receives the callback.
	 */
	public static OnCompleteListener mListener;
	// 本批上传中尚未结束（成功或失败）的记录数
	static CountDownLatch unfinished;

	public interface OnCompleteListener {
		public void onCompleteCallback();
	}

	public SyncIntentService() {
		super("SyncService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			Log.i(TAG, "service action:" + action);

			if (ACTION_SYNC_LIST.equals(action)) {

				ArrayList<PicFeed> mlist = picFeedOperator.getList("picFeed",
						new String[] { "9",
								SharePrefenceUtils.getUtils().readString(
										"userid") });

				Log.i(TAG, "is_sync < 9:" + mlist.toString());
				// With no rows, no latch is made and the listener is not called.
				if (mlist.size() > 0) {
					unfinished = new CountDownLatch(mlist.size());
					// One-based position of each row, passed to the thread only for its progress
					// log.
					int cnt = 1;
					for (PicFeed item : mlist) {
						UploadItemThread thread = new UploadItemThread(
								SyncIntentService.this, item, mlist.size(), cnt);
						thread.start();
						cnt++;
					}
					// 本批全部结束后才通知，也才处理下一次同步，否则还没标记的记录会被再上传一次
					try {
						// If the wait is interrupted, the listener is still called even with
						// uploads pending.
						unfinished.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (mListener != null) {
						mListener.onCompleteCallback();
					}
				}
			}
		}
	}

	/**
	 * 启动上传服务
	 * 
	 * @param context
	 */
	public static void beginSync(Context context) {
		Log.i(TAG, "Beginning service...");

		Intent intent = new Intent(context, SyncIntentService.class);
		intent.setAction(SyncIntentService.ACTION_SYNC_LIST);
		context.startService(intent);
	}

	/**
	 * 监听上传完成
	 * 
	 * @param listener
	 */
	public static void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		picFeedOperator = new PicFeedOperator();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
	}

}
