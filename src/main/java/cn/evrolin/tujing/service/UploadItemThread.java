/*
 * Syncs one local feed row with the server and counts down the service's latch when that row is
 * done. run picks a path from is_sync and server_id. A deleted row with a server id is removed
 * remotely, then locally with its pictures. An edited row has its content sent and is marked
 * is_sync 9. A row with server id 0 first has its pictures uploaded; the item is then created from
 * the returned paths, and the local feed and picture rows get the server ids. run only sends
 * requests: the callbacks finish the work and count down, and rows matching no case count down at
 * once.
 */
package cn.evrolin.tujing.service;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import cn.evrolin.tujing.bean.BaseDataBean;
import cn.evrolin.tujing.bean.DataListBean;
import cn.evrolin.tujing.bean.IdBean;
import cn.evrolin.tujing.bean.ItemBean;
import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.callback.BaseCallBack;
import cn.evrolin.tujing.db.PicFeedOperator;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.utils.SharePrefenceUtils;
import cn.evrolin.tujing.utils.Util;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

/**
 * 
 * 单个上传线程，用于执行上传和更新数据库的动作
 * 
 */
public class UploadItemThread extends Thread {
	private static final String TAG = "==UploadItemThread";
	private Context mContext;
	private PicFeed picFeed;
	private float percent = 0;
	private boolean isStarted = false;
	private String pics_path;
	/**
	 * total and cnt are used only in the success log.
	 */
	private int total;
	private int cnt;
	/**
	 * Copied from the service at construction, so the service must create the latch before
	 * building the thread. A later batch's latch does not affect this one.
	 */
	private CountDownLatch unfinished = SyncIntentService.unfinished;

	public UploadItemThread(Context context, PicFeed data, int total, int cnt) {
		picFeed = data;
		mContext = context;
		this.total = total;
		this.cnt = cnt;

	}

	public final static int THREAD_BEGIN = 1;
	public final static int THREAD_FINISHED = 2;

	@Override
	public void run() {
		Log.i(TAG, "开始上传");
		Log.i(TAG, "is_sync:" + picFeed.is_sync);
		Log.i(TAG, "server_id:" + picFeed.server_id);
		// Deletion needs a server id; a row with server id 0 falls to the upload branch below
		// whatever its is_sync.
		if (picFeed.is_sync == 2 && picFeed.server_id > 0) {
			OkHttpUtils
					.post()
					.url("https://project.example/plugins/api/feed/itemdel")
					.addParams("token",
							SharePrefenceUtils.getUtils().readString("token"))
					.addParams("id", String.valueOf(picFeed.server_id))
					.build().execute(new BaseCallBack<IdBean>() {

						@Override
						public void onError(Call call, Exception e) {
							e.printStackTrace();
							unfinished.countDown();
						}

						@Override
						public void onResponse(IdBean bean) {
							Log.i(TAG, "删除feed");
							PicFeedOperator picFeedOperator = new PicFeedOperator();
							// The local row is deleted by its local id, and its pictures (pid
							// equal to that id) are deleted only when that delete removed a row.
							int result = picFeedOperator.deleteData("picFeed",
									"id=?", new String[] { String
											.valueOf(picFeed.id) });
							// 删除feed成功后，删除feed下的全部照片
							if (result > 0) {
								PicFeedPicsOperator pfpo = new PicFeedPicsOperator();
								pfpo.deleteData("picFeed_pics", "pid=?",
										new String[] { String
												.valueOf(picFeed.id) });

							}
							unfinished.countDown();

						}
					});
		} else if (picFeed.is_sync == 1
				&& picFeed.server_id > 0) {
			OkHttpUtils
					.post()
					.url("https://project.example/plugins/api/feed/item")
					.addParams("token",
							SharePrefenceUtils.getUtils().readString("token"))
					.addParams("action", "edit")
					.addParams("id", String.valueOf(picFeed.server_id))
					.addParams("content", picFeed.content).build()
					.execute(new BaseCallBack<BaseDataBean>() {

						@Override
						public void onError(Call call, Exception e) {
							e.printStackTrace();
							unfinished.countDown();
						}

						@Override
						public void onResponse(BaseDataBean bean) {
							Log.i(TAG, "更新content");
							// Only code "0" marks the row as synced; any other code leaves is_sync
							// at 1.
							if (bean.code.equals("0")) {
								PicFeedOperator picFeedOperator = new PicFeedOperator();
								ContentValues con = new ContentValues();
								con.put("is_sync", 9);
								int result = picFeedOperator.update("picFeed",
										con, "id=?",
										new String[] { String
												.valueOf(picFeed.id) });

								Log.i(TAG, "content update:" + result);
							}
							unfinished.countDown();

						}
					});
		} else if (picFeed.server_id == 0) {

			PicFeedPicsOperator picOperator = new PicFeedPicsOperator();
			ArrayList<PicFeedPics> pics = picOperator.getList("picFeed_pics",
					new String[] { picFeed.id + "" });

			PostFormBuilder builder = OkHttpUtils.post();
			// Files are sent as file1, file2 and so on in the order the picture query returned
			// them, and the server's reply is keyed by the same names.
			int cnt = 1;
			Log.i(TAG, "该条记录的所有图片：" + pics.toString());
			for (PicFeedPics item : pics) {
				File file = new File(item.picpath);
				Log.i(TAG, "每条图片是：" + item + "，图片名：" + file.getName() + "，图片："
						+ file.toString());
				builder.addFile("file" + cnt, file.getName(), file);
				cnt++;
			}

			builder.url("https://project.example/plugins/api/feed/cuploads").params(null).headers(null)
					.build().execute(new BaseCallBack<BaseDataBean>() {

						@Override
						public void onError(Call call, Exception e) {
							Log.i(TAG, "error:" + e.toString());
							e.printStackTrace();
							unfinished.countDown();
						}

						@Override
						public void onResponse(BaseDataBean bean) {

							if (bean.code.equals("0")) {
								DataListBean listBean = JSON.parseObject(
										bean.data, DataListBean.class);

								LinkedHashMap<String, String> jsonMap = Util
										.parseData(listBean.list);
								Log.i(TAG, "上传成功后返回：" + jsonMap.toString());

								// The reply is read by index as file1 to fileN, so its keys must
								// run without gaps. For two entries a and b the loop builds
								// "a|,b|," and trimming the last character gives "a|,b|".
								int nums = jsonMap.size();

								pics_path = "";
								for (int i = 0; i < nums; i++) {
									pics_path += jsonMap.get("file" + (i + 1))
											+ "|,";
									Log.i(TAG,
											"上传图片成功后每张图片地址:"
													+ jsonMap.get("file" + (i + 1))
													+ "，组合后：" + pics_path);
								}
								// 如果有图片上传，去除最后一个逗号","
								if (!pics_path.equals("")) {
									pics_path = pics_path.substring(0, pics_path
											.length() - 1);
								}

								Log.i(TAG, "最终图片地址：" + pics_path);
								OkHttpUtils
										.post()
										.url("https://project.example/plugins/api/feed/item")
										.addParams(
												"token",
												SharePrefenceUtils.getUtils()
														.readString("token"))
										.addParams("action", "add")
										.addParams("content", picFeed.content)
										.addParams("data", pics_path)
										.build()
										.execute(
												new BaseCallBack<BaseDataBean>() {

													@Override
													public void onError(
															Call call,
															Exception e) {
														e.printStackTrace();
														unfinished.countDown();
													}

													@Override
													public void onResponse(
															BaseDataBean bean) {
														Log.i(TAG, "返回结果："
																+ bean
																		.toString());
														if (bean.code
																.equals("0")) {
															IdBean idBean = JSON
																	.parseObject(
																			bean.data,
																			IdBean.class);
															int server_id = idBean.id;
															
															PicFeedOperator picFeedOperator = new PicFeedOperator();
															// The new server id and is_sync 9 are stored
															// together, so a later sync no longer treats the row
															// as new, since that branch needs server id 0.
															ContentValues con = new ContentValues();
															con.put(
																	"server_id",
																	server_id);
															con.put(
																	"is_sync",
																	9);
															int updateId = picFeedOperator
																	.update(
																			"picFeed",
																			con,
																			"id=?",
																			new String[] { String
																					.valueOf(picFeed.id) });

															List<ItemBean> picList = JSON
																	.parseArray(
																			idBean.feed_items,
																			ItemBean.class);

															Log.i(TAG,
																	"piclist:"
																			+ picList
																					.toString());

															PicFeedPicsOperator pfpo = new PicFeedPicsOperator();
															int cnt = 1;
															Log.i(TAG, "PID:"
																	+ picFeed.id);
															// Remote paths are paired with feed_items by
															// position, so the n-th item gets fileN. The row to
															// update is chosen by order_num, which is feed_sort
															// minus one: an item with feed_sort 1 updates the
															// picture whose order_num is 0.
															for (ItemBean item : picList) {
																ContentValues cv = new ContentValues();
																// picpath is overwritten with the remote path, so
																// the local file path is no longer stored.
																cv.put(
																		"picpath",
																		jsonMap.get("file"
																				+ cnt));
																cv.put(
																		"third_key",
																		item.third_key);
																cv.put(
																		"server_id",
																		item.id);

																int result = pfpo
																		.update(
																				"picFeed_pics",
																				cv,
																				"pid=? AND order_num=?",
																				new String[] {
																						String
																								.valueOf(picFeed.id),
																						String
																								.valueOf(item.feed_sort - 1) });
																Log.i(TAG,
																		"update child:"
																				+ result);
																cnt++;

															}
															// updateId is only logged; the picture rows above
															// are updated whether or not the feed row was.
															if (updateId > 0) {
																Log.i(TAG,
																		"更新成功"
																				+ picFeed.id
																				+ "=="
																				+ "server_id=="
																				+ idBean.id);
																Log.i(TAG,
																		"当前计数："
																				+ UploadItemThread.this.cnt
																				+ "===总数："
																				+ total);
															}

														}
														// Reached for both accepted and rejected creates, so
														// either outcome ends this row for the service.
														unfinished.countDown();
													}
												});

							} else {
								// A rejected picture upload skips the create request entirely.
								unfinished.countDown();
							}

						}

					});

		} else {
			// Rows matching no branch, such as a negative server id, or a positive server id with
			// is_sync other than 1 or 2, count down at once.
			unfinished.countDown();
		}

	}

}
