/*
 * Lists the user's stores from the shop list API, opens the goods list when a row is tapped, lets
 * a right-swipe action revoke a store whose type is not "shop", and links to adding a store.
 * onCreate builds the views and the shared dataList, then initData sends the request. Every
 * network callback only posts a Message to MyHandler, which runs on the main thread and is the
 * only code that changes dataList, the adapter, the spinner and the empty layout. A storeauth
 * broadcast reruns initData.
 */
package cn.evrolin.tujing.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.adapter.SwipeAdapter;
import cn.evrolin.tujing.bean.BaseDataBean;
import cn.evrolin.tujing.bean.DataListBean;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.bean.ShopBean;
import cn.evrolin.tujing.callback.BaseCallBack;
import cn.evrolin.tujing.receiver.ConnectionReceiver;
import cn.evrolin.tujing.utils.SharePrefenceUtils;
import cn.evrolin.tujing.utils.ToastUtil;
import cn.evrolin.tujing.view.SwipeListView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 店铺
 * 
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "==StoreActivity";
	public final static String action = "evrolin.broadcast.action.store";

	private SwipeListView mListView;
	private SwipeAdapter adapter;
	private ArrayList<ShopBean> dataList;
	private LinearLayout addStore;
	private RelativeLayout loading;
	private LinearLayout addLayout;

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there. It must exist before
	 * initData runs, because that method's callbacks post to it.
	 */
	private MyHandler handler;
	/**
	 * Message what codes that MyHandler switches on. obj holds the shop list for LOAD, the row
	 * position for DELETE, the error text for ERROR, and nothing for EMPTY.
	 */
	private static final int LOAD = 1;
	private static final int DELETE = 2;
	private static final int ERROR = 3;
	private static final int EMPTY = 4;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store);

		loading = (RelativeLayout) findViewById(R.id.loadingpage);

		try {
			Intent intent = this.getIntent();
			// When a picData parcel is passed, it is stored on the application object along with
			// the pos index, which defaults to 0.
			PicFeedPics data = intent.getParcelableExtra("picData");
			if (data != null) {
				application.curPosition = intent.getIntExtra("pos", 0);
				Log.i(TAG, "application pos" + application.curPosition);
				application.setPicData(data);
			}
		} catch (NullPointerException e) {

		}

		addStore = (LinearLayout) findViewById(R.id.action_add_store);
		addLayout = (LinearLayout) findViewById(R.id.add_layout);
		addStore.setOnClickListener(this);
		handler = new MyHandler(this);
		// The adapter renders this same list, so it must be created before initView. MyHandler
		// edits it in place and then notifies the adapter.
		dataList = new ArrayList<ShopBean>();
		initView();
		initData();
		// Registered for the storeauth action, so a matching broadcast reloads the list. onDestroy
		// unregisters it.
		IntentFilter intentFilter = new IntentFilter(
				"evrolin.broadcast.action.storeauth");
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_add_store) {
			doCreate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_public, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_add:
			doCreate();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both the add-store view and the options menu add item open AddStoreActivity.
	 */
	private void doCreate() {
		Intent intent = new Intent(StoreActivity.this, AddStoreActivity.class);
		startActivity(intent);
	}

	private void initView() {
		mListView = (SwipeListView) findViewById(R.id.listview);

		adapter = new SwipeAdapter(this, mListView.getRightViewWidth(),
				new SwipeAdapter.IOnItemRightClickListener() {

					@Override
					public void onRightClick(final View v, final int position) {
						
						// A row whose type is "shop" only gets an informational dialog, while any
						// other type asks for confirmation before revoking. type must not be null
						// here, or equals throws.
						if(dataList.get(position).type.equals("shop")){
							new AlertDialog.Builder(v.getContext())
							.setTitle(
							"此店铺无法从客户端删除，请访问http://dashboard.example进行设置")
							.setNegativeButton("知道啦", null)
							.show();
							
						}else{
							new AlertDialog.Builder(v.getContext())
							.setTitle("是否取消店铺授权？")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface v, int which) {
											// The spinner stays visible until MyHandler hides it
											// when the DELETE or ERROR message arrives.
											loading.setVisibility(View.VISIBLE);
											new Thread(new Runnable() {

												@Override
												public void run() {
													// Sends the row's id and the stored token. position
													// is captured at click time and returned as DELETE
													// on success, so the handler removes that same
													// index.
													OkHttpUtils
															.post()
															.url("https://shop-api.example/plugins/api/shop/del")
															.addParams(
																	"id",
																	dataList.get(
																			position).id
																			+ "")
															.addParams(
																	"token",
																	SharePrefenceUtils
																			.getUtils()
																			.readString(
																					"token"))
															.build()
															.execute(
																	new BaseCallBack<BaseDataBean>() {

																		@Override
																		public void onError(
																				Call call,
																				Exception e) {
																			Message msg = handler
																					.obtainMessage();
																			msg.obj = e
																					.getMessage();
																			msg.what = ERROR;
																			handler.sendMessage(msg);
																		}

																		@Override
																		public void onResponse(
																				BaseDataBean response) {
																			Message msg = handler
																					.obtainMessage();
																			// Only code "0" counts as success. Any other code is
																			// shown to the user as a toast with the server's
																			// message.
																			if (!response.code
																					.equals("0")) {
																				msg.obj = response.message;
																				msg.what = ERROR;
																			} else {
																				msg.obj = position;
																				msg.what = DELETE;
																			}
																			handler.sendMessage(msg);
																		}
																	});
												}
											}).start();
										}
									}).setNegativeButton("取消", null).show();
							}		
						}
				});
		adapter.setDataList(dataList);

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The chosen store's id and type are stored on the application object before the
				// goods list opens.
				application.curStoreId = dataList.get(position).id;
				application.curStoreType = dataList.get(position).type;
				Log.i(TAG, "店铺id:" + application.curStoreId);
				Intent intent = new Intent(view.getContext(),
						GoodsListActivity.class);
				view.getContext().startActivity(intent);
			}
		});
	}

	private void initData() {
		// When offline, an error page is layered over the content with addContentView and no
		// request is sent.
		if (!ConnectionReceiver.isNetworkAvailable(this)) {

			View loadError = LayoutInflater.from(this).inflate(
					R.layout.loadpage_error, null);
			ViewGroup.LayoutParams lpParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			addContentView(loadError, lpParams);
		} else {

			loading.setVisibility(View.VISIBLE);
			OkHttpUtils.get().url("https://shop-api.example/plugins/api/shop/list")
					.addParams("token", SharePrefenceUtils.getUtils().readString("token"))
					.build().execute(new BaseCallBack<BaseDataBean>() {

						@Override
						public void onError(Call call, Exception e) {
							Message msg = handler.obtainMessage();
							msg.what = ERROR;
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
						}

						@Override
						public void onResponse(BaseDataBean response) {
							Message msg = handler.obtainMessage();
							// Only code "0" counts as success. Otherwise the server message
							// becomes an ERROR toast.
							if (!response.code.equals("0")) {
								msg.obj = response.message;
								msg.what = ERROR;
							} else {
								// data is itself a JSON string. It is parsed into a DataListBean,
								// and then its list string is parsed into ShopBean objects. When
								// total is 0, EMPTY is sent and list is never parsed.
								DataListBean dataListBean = JSON
										.parseObject(response.data,
												DataListBean.class);
								if (dataListBean.total == 0) {
									msg.what = EMPTY;
								} else {

									List<ShopBean> shopList = JSON
											.parseArray(dataListBean.list,
													ShopBean.class);
									msg.obj = shopList;
									msg.what = LOAD;
								}
							}
							handler.sendMessage(msg);
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String feedAction = intent.getAction();
			Log.i(TAG, "Action:" + feedAction);
			if ("evrolin.broadcast.action.storeauth".equals(feedAction)) {
				initData();
			}

		}
	};

	static class MyHandler extends Handler {
		/**
		 * The weak reference lets a destroyed activity be collected while messages are still
		 * pending. handleMessage drops any message once the activity is gone.
		 */
		WeakReference<StoreActivity> mActivity;

		MyHandler(StoreActivity activity) {
			mActivity = new WeakReference<StoreActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			StoreActivity theActivity = mActivity.get();
			if (theActivity == null) {
				return;
			}
			// Every message first hides the spinner and the add-store layout. Only EMPTY, or a
			// DELETE that leaves no rows, shows the layout again.
			if (theActivity.loading != null) {
				theActivity.loading.setVisibility(View.GONE);
			}
			theActivity.addLayout.setVisibility(View.GONE);

			switch (msg.what) {
			case LOAD:
				ArrayList<ShopBean> list = (ArrayList<ShopBean>) msg.obj;
				// The list is refilled in place rather than reassigned, because the adapter holds
				// this same list.
				theActivity.dataList.clear();
				theActivity.dataList.addAll(list);
				theActivity.adapter.notifyDataSetChanged();
				break;
			case DELETE:
				int position = (Integer) msg.obj;
				// position is an int, so remove treats it as an index. For example, rows [A,B,C]
				// with position 1 leave [A,C]. Removing the last row leaves size 0, which shows
				// the add-store layout.
				theActivity.dataList.remove(position);
				theActivity.adapter.notifyDataSetChanged();
				
				if(theActivity.dataList.size() == 0){
					theActivity.addLayout.setVisibility(View.VISIBLE);
				}
				break;

			case ERROR:
				String errMsg = (String) msg.obj;
				ToastUtil.showToast(theActivity, errMsg);
				break;

			case EMPTY:
				theActivity.addLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

}
