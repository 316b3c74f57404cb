/*
 * Lets the user pick which of two store types to connect. The choice is passed as the "type" extra
 * to AuthActivity, and this screen then closes. The last four characters of the tips text are
 * styled red and clickable, and the whole text view opens the same message dialog.
 */
package cn.evrolin.tujing.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evrolin.tujing.R;

public class AddStoreActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout youzan,vd;
	private TextView readme;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_add);
		readme = (TextView) findViewById(R.id.readme);
		CharSequence str = getText(R.string.label_addstore_tips);
		SpannableString span = new SpannableString(str);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showWindow(widget.getContext());
			}
		};
		// The tips label must be at least four characters long; for a length of 20 the span covers
		// indices 16 to 20. EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge unstyled.
		span.setSpan(clickableSpan, str.length()-4, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(Color.parseColor("#E30001")), str.length()-4,str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		readme.setText(span);
		// This listener on the whole view makes a tap anywhere on the tips text show the dialog.
		readme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWindow(v.getContext());
			}
		});
		youzan = (LinearLayout) findViewById(R.id.action_youzan);
		vd = (LinearLayout) findViewById(R.id.action_vd);
		youzan.setOnClickListener(this);
		vd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two store views register this listener, so in practice type is always set;
		// another id would pass an empty type.
		String type = "";
		switch (v.getId()) {
			case R.id.action_youzan:
				type = "youzan";
				break;
			case R.id.action_vd:
				type = "vd";
				break;
			default:
				break;
		}
		Intent intent = new Intent(this, AuthActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
		// Finishing here means going back from AuthActivity skips this picker.
		finish();
	}

	private void showWindow(Context context) {
		new AlertDialog.Builder(context).setMessage("搜啊！\n" + "我又不是它们的托儿！").setPositiveButton
				("关掉我", new DialogInterface
				.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_public, menu);
		// The shared public menu is reused, with its add item hidden.
		menu.findItem(R.id.action_add).setVisible(false);
		return true;
	}
}
