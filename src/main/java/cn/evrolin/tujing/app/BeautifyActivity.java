/*
 * Reads an image path from the "image" extra, and openCropActivity starts CropActivity with a
 * given path under that same key.
 */
package cn.evrolin.tujing.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

public class BeautifyActivity extends BaseActivity {
	private String inputPath;
	private String outputPath = Environment.getExternalStorageDirectory() + "beautify.jpg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inputPath = getIntent().getStringExtra("image");
	}

	private void openCropActivity(String imgPath){
		Intent intent = new Intent(getApplicationContext(), CropActivity.class);
		intent.putExtra("image",imgPath);
		startActivity(intent);
	}
}
