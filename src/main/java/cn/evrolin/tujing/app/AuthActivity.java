/*
 * Loads a store authorization page in a WebView. The URL is built from a base path, a store path
 * chosen by the "type" extra, and the saved token. The page reports back through the JavaScript
 * interface named "Authorization", whose callNative shows a toast, sends the action broadcast and
 * closes this activity. Navigation is limited to https pages, a progress bar tracks loading, and a
 * load error lays an error page over the content.
 */
package cn.evrolin.tujing.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.utils.SharePrefenceUtils;
import cn.evrolin.tujing.utils.ToastUtil;

public class AuthActivity extends BaseActivity {
	private static final String TAG = "==AuthActivity";
	/**
	 * This broadcast action is sent when the page reports that authorization has finished.
	 */
	public static final String action = "evrolin.broadcast.action.storeauth";

	private WebView webView;
	private String type;
	private ProgressBar pb;

	@Override
	@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth);
		pb = (ProgressBar) findViewById(R.id.pb);
		webView = (WebView) findViewById(R.id.webview);
		pb.setMax(100);
		type = getIntent().getStringExtra("type");
		String url = "https://project.example/plugins/api/";
		String shop = "";
		// The "type" extra must be present, because a switch on a null String throws; any other
		// value leaves shop empty.
		switch (type) {
			case "youzan":
				shop = "youzan/index";
				break;
			case "vd":
				shop = "vdian/index";
				break;
			default:
				break;
		}
		url += shop + "?token=" + SharePrefenceUtils.getUtils().readString("token");
		webView.getSettings().setJavaScriptEnabled(true); // 设置支持Javascript(Java<->JavaScript)
		// The interface is registered before loadUrl, so the first page can already call it.
		webView.addJavascriptInterface(new JavaScriptObject(this), "Authorization");
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 只打开https页面，明文页面拿不到Authorization接口
				if (url.startsWith("https://")) view.loadUrl(url);
				// Returning true stops the WebView from loading the URL itself, so non-https links
				// are simply dropped.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				View error = LayoutInflater.from(view.getContext()).inflate(R.layout.loadpage_error, null);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// addContentView adds the error layout on top of the existing content, filling the
				// screen.
				addContentView(error, layoutParams);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				pb.setProgress(newProgress);
				// Once a load reaches 100, the bar is hidden and is not shown again for later
				// navigations.
				if(newProgress==100){
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
	}

	private final class JavaScriptObject
	{
		Context mContxt;

		public JavaScriptObject(Context mContxt) {
			this.mContxt = mContxt;
		}

		@JavascriptInterface
		public void callNative(String msg, boolean status) {
			// status is only logged: the toast, the broadcast and finishing happen whatever its
			// value.
			Log.i(TAG, "" + status);
			ToastUtil.showToast(mContxt, msg);
			Intent intent =new Intent(action);
			mContxt.sendBroadcast(intent);
			// This calls finish() on the enclosing AuthActivity.
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_public, menu);
		menu.findItem(R.id.action_add).setVisible(false);
		return true;
	}
}
