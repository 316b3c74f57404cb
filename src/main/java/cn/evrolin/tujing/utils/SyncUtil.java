/*
 * Runs the two sync directions for a logged-in user. startSync calls the listener's onSyncStart
 * for a pull. For a push, it starts SyncIntentService and registers a completion callback that
 * broadcasts "evrolin.broadcast.action.crop". syncPullData reads the token, lastId and user
 * profile through SharePrefenceUtils and fetches the server's feed ids after lastId. It drops ids
 * already stored locally, fetches only the remaining items and inserts each feed with its pictures
 * into the local database. A successful pull ends with the same broadcast, and SharePrefenceUtils
 * must be initialised before any of this runs.
 */
package cn.evrolin.tujing.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.evrolin.tujing.bean.BaseDataBean;
import cn.evrolin.tujing.bean.DataBean;
import cn.evrolin.tujing.bean.DataListBean;
import cn.evrolin.tujing.bean.IdsBean;
import cn.evrolin.tujing.bean.ItemBean;
import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.callback.BaseCallBack;
import cn.evrolin.tujing.db.PicFeedOperator;
import cn.evrolin.tujing.db.PicFeedPicsOperator;
import cn.evrolin.tujing.service.SyncIntentService;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

/**
 * Pull and push sync against the feed server. Results are announced with the
 * "evrolin.broadcast.action.crop" broadcast.
 */
public class SyncUtil {
	/**
	 * These are the accepted values for startSync's type argument, and any other string makes
	 * startSync do nothing.
	 */
	public static final String SYNC_PULL = "pull"; //下载同步
	public static final String SYNC_PUSH = "push"; //上传同步
	private static final String TAG = "==SyncUtil";

	/**
	 * Neither branch runs unless Util.isLogined() is true, so a logged-out call returns silently.
	 * The pull branch does no network work itself and only signals the listener. type must be
	 * non-null because equals is called on it.
	 */
	public static void startSync(final Context context,String type,OnSyncListener listener){
		Log.i(TAG,"是否登录？"+Util.isLogined());
		//判断是下载同步还是上传同步
		if (type.equals(SYNC_PULL)){
			if (Util.isLogined()){
				Log.i(TAG,"Pull Beginning...");
				listener.onSyncStart();
			}
		}
		else if(type.equals(SYNC_PUSH)){
			if (Util.isLogined()){
				Log.i(TAG,"Push Beginning...");
				//开始上传同步
				SyncIntentService.beginSync(context);
				// The callback clears SyncIntentService.mListener after broadcasting, which
				// detaches itself once it has run.
				SyncIntentService.setOnCompleteListener(new SyncIntentService.OnCompleteListener() {
					@Override
					public void onCompleteCallback() {
						Log.i(TAG,"完成上传任务，通知UI更新");
						Intent intent = new Intent("evrolin.broadcast.action.crop");
						context.sendBroadcast(intent);
						SyncIntentService.mListener = null;
					}
				});
			}
		}
	}

	/**
	 * 开始执行下载流程
	 * @param context
	 */
	public static void syncPullData(final Context context){
		// Missing keys read as "" for strings and 0 for lastId, so a first pull asks for ids after
		// 0.
		final String token = SharePrefenceUtils.getUtils().readString("token");
		final int lastId = SharePrefenceUtils.getUtils().readInt("lastId");
		final String userName = SharePrefenceUtils.getUtils().readString("username");
		final String userHead = SharePrefenceUtils.getUtils().readString("usericon");
		final String userId = SharePrefenceUtils.getUtils().readString("userid");
		Log.i(TAG,"lastId:"+lastId);
		OkHttpUtils
				.get()
				.url("https://api.example/plugins/api/feed/getids")
				.addParams("token",token)
				.addParams("lastid",String.valueOf(lastId))
				.build()
				.execute(new BaseCallBack<BaseDataBean>() {
					@Override
					public void onError(Call call, Exception e) {
						// A network failure here is only printed, and no toast or broadcast
						// follows.
						e.printStackTrace();
					}

					@Override
					public void onResponse(final BaseDataBean bean) {
						// Code "0" marks success, and any other code shows the server's message as
						// a toast and stops.
						if (bean.code.equals("0")){
							IdsBean idsBean = JSON.parseObject(bean.data,IdsBean.class);
							final String ids = idsBean.ids;
							final PicFeedOperator picFeedOperator = new PicFeedOperator();
							// The server_id of each returned feed is treated as an id that is
							// already downloaded.
							ArrayList<PicFeed> list = picFeedOperator.getListForIn("picFeed",ids,new String[]{userId});
							String newIds = "";
							if (list.size()>0){
								ArrayList<String> localIds = new ArrayList<>();
								for (PicFeed data:list){
									localIds.add(String.valueOf(data.server_id));
								}
								// Keeps each id not found locally and appends a comma. For
								// example, ids "5,6,7" with local id 6 give "5,7,", which trimming
								// turns into "5,7".
								for (String id:ids.split(",")){
									newIds += localIds.contains(id) ? "":id+",";
								}
								//判断最后一位是否是","符号，如果是，则去除
								if (!newIds.equals("")){
									newIds = newIds.substring(0,newIds.length()-1);
								}
							}
							else{
								// With no local match, every id from the server is requested.
								newIds = ids;
							}
							Log.i(TAG,"newIds:"+newIds);
							// An empty newIds means nothing is new, so the list is told to refresh
							// without a second request.
							if (newIds.equals("")){
								//如果ids没有匹配到，则发消息通知列表界面更新
								sendBroadCastMessage(context);
							}
							else{
								//如果有未下载的图片
								OkHttpUtils.get()
										.url("https://api.example/plugins/api/feed/getitems")
										.addParams("token",token)
										.addParams("items",newIds)
										.build()
										.execute(new BaseCallBack<BaseDataBean>() {
											@Override
											public void onError(Call call, Exception e) {
												// A failure of the second request is logged only, so
												// the list is not refreshed.
												Log.i(TAG,"error:"+e.toString());
												e.printStackTrace();
											}
											@Override
											public void onResponse(BaseDataBean bean) {
												if (bean.code.equals("0")){
													PicFeedPicsOperator pico = new PicFeedPicsOperator();
													DataListBean listBean = JSON.parseObject(bean.data,DataListBean.class);
													// bean.data holds a JSON object whose list field is
													// itself a JSON array string, which is why there are
													// two parses.
													List<DataBean> data = JSON.parseArray(listBean.list,DataBean.class);
													ArrayList<PicFeedPics> picsList = new ArrayList<>();
													for (DataBean db:data){
														//如果本地存在此条记录，则不进行下载操作；
														if (!pico.isExist("picFeed",new String[]{userId,String.valueOf(db.id)})){
															ContentValues cv = new ContentValues();
															cv.put("user_name",userName);
															cv.put("user_id",userId);
															cv.put("user_headpic",userHead);
															cv.put("server_id",db.id);
															cv.put("content",db.content);
															cv.put("is_sync",9);
															cv.put("last_updated",db.updated_at);
															// The new local row id becomes the pid of each
															// picture, which links the pictures to this feed.
															int newId = picFeedOperator.insertData("picFeed",cv);
															Log.i(TAG,"Items:"+db.items.toString());
															// An empty items string means the feed gets no
															// picture rows.
															if (!db.items.equals("")){
																Log.i(TAG,"此处没有子图片列表");
																List<ItemBean> items = JSON.parseArray(db.items,ItemBean.class);
																for (ItemBean ib:items){
																	PicFeedPics pfp = new PicFeedPics();
																	pfp.picpath = ib.thumb;
																	pfp.longpath = ib.longimg;
																	// flag is 1 when the item has a long image path and
																	// 0 when longimg is empty.
																	pfp.flag = ib.longimg.equals("") ? 0 : 1;
																	pfp.third_key = ib.third_key;
																	pfp.type = ib.source;
																	pfp.order_num = ib.feed_sort;
																	pfp.pid = newId;
																	pfp.server_id = ib.id;
																	picsList.add(pfp);
																}
																Log.i(TAG,"insert picsList:"+picsList.toString()+"---size:"+picsList.size());
																// picsList is shared across feeds, so it is inserted
																// and then cleared per feed to keep each batch to
																// one feed's pictures.
																pico.insertDatas(picsList,"picFeed_pics",picsList.size());
																picsList.clear();
															}
															Log.i(TAG,"写入的lastId:"+db.id);
															// Stores the feed's server id, once per inserted
															// feed. The last one inserted wins and is sent as
															// lastid on the next pull.
															SharePrefenceUtils.getUtils().write("lastId",db.id);
														}
													}
													//所有数据下载完成，通知列表更新
													sendBroadCastMessage(context);
												}
												else{
													ToastUtil.showToast(context,bean.message);
												}
											}
										});
							}
						}
						else{
							ToastUtil.showToast(context,bean.message);
						}
					}
				});
	}
	
	/**
	 * Joins items as "source|thumb" pairs separated by commas, so two items give "a|x,b|y". The
	 * substring drops the trailing comma, and an empty array makes it receive -1 and throw.
	 */
	private static String parsePicItems(String items){
		List<ItemBean> data = JSON.parseArray(items,ItemBean.class);
		String newPics = "";
		for (ItemBean ib:data){
			newPics += ib.source+"|"+ib.thumb+",";
		}
		return newPics.substring(0,newPics.length()-1);
	}

	/**
	 * The pull path notifies listeners through this helper, using the same action the push
	 * callback sends.
	 */
	private static void sendBroadCastMessage(Context context){
		Log.i(TAG,"sendBroadCast-"+context.toString()+"--evrolin.broadcast.action.crop");
		Intent intent = new Intent("evrolin.broadcast.action.crop");
		context.sendBroadcast(intent);
	}

	/**
	 * onSyncStart fires only for a pull made while logged in.
	 */
	public interface OnSyncListener{
		public void onSyncStart();
	}
}
