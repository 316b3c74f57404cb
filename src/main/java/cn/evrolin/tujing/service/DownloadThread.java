/*
 * Makes sure each picture in a list is in the ImageLoader disk cache and returns file Uris for
 * them. For each picture, run takes the long path, or the short path when the long one is empty or
 * "string(0)". It finds the cache file for that path and, if the file is missing, downloads and
 * decodes the image and writes it there as JPEG. The collected Uris go to onCompleted, and any
 * exception ends the batch with onError. The listener must be set before start(), because run
 * reads it.
 */
package cn.evrolin.tujing.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import cn.evrolin.tujing.bean.PicFeedPics;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadThread extends Thread {
	private static final String TAG = "==DownloadThread";

	private ArrayList<PicFeedPics> mList;
	Bitmap bitmap;
	/**
	 * Counts pictures whose Uri was added. Any failure throws out of the loop, so whenever the
	 * loop finishes this equals the list size.
	 */
	int cnt = 0;
	ArrayList<Uri> urls = new ArrayList<Uri>();
	private OnCompleteListener mListener;
	private Context mContext;

	public interface OnCompleteListener {
		public void onCompleted(ArrayList<Uri> uris);

		public void onError();
	}

	public DownloadThread(Context context, ArrayList<PicFeedPics> list) {
		mList = list;
		Log.i(TAG, "mlist:" + mList.toString());
		mContext = context;

	}

	@Override
	public void run() {
		try {
			for (PicFeedPics data : mList) {
				Log.i(TAG, "short:" + data.picpath + "---long:" + data.longpath
						+ "===" + data.longpath.equals(""));
				String sharePath = "";
				if (!data.longpath.isEmpty()
						&& !data.longpath.equals("string(0)")) {
					sharePath = data.longpath;
				} else {
					sharePath = data.picpath;
				}
				Log.i(TAG, "sharePath:" + sharePath);
				// The cache maps the chosen path to a file that may not exist yet; downloading
				// into that same file lets later lookups through the image loader find it.
				File cacheFile = ImageLoader.getInstance().getDiskCache()
						.get(sharePath);

				Log.i(TAG, "cacheFile:" + cacheFile.toString() + "-isExists:"
						+ cacheFile.exists());
				if (!cacheFile.exists()) {
					Log.i(TAG, "caching...");

					// 下载图片并写入ImageLoader的磁盘缓存文件
					bitmap = BitmapFactory
							.decodeStream(getImageStream(sharePath));
					// 没有取到图片时不写缓存文件，否则空文件会被当成已缓存的图片
					if (bitmap == null) {
						throw new IOException("图片下载失败:" + sharePath);
					}
					// The image is re-encoded as JPEG at quality 80, whatever format the server
					// sent.
					saveFile(bitmap, cacheFile.getPath());
				}
				urls.add(Uri.fromFile(cacheFile));
				cnt++;

			}
			Log.i(TAG, "cnt:" + cnt + "===size:" + mList.size() + "==listener:"
					+ mListener.toString());
			if (cnt == mList.size() && mListener != null) {
				Log.i(TAG, "completed:" + urls.toString());
				mListener.onCompleted(urls);
			} else {
				mListener.onError();
			}

		} catch (Exception e) {
			// Any failure ends the whole batch, and Uris already collected are not delivered.
			Log.i(TAG, "出错了~~" + e.getMessage());
			e.printStackTrace();
			if (mListener != null) {
				mListener.onError();
			}
		}

	}

	/**
	 * 图片流保存到本地
	 * 
	 * @param bm
	 * @param fileName
	 * @throws IOException
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		// Creates the parent directories when the target does not exist yet. It then opens the
		// file for writing, which replaces earlier contents, and compresses the bitmap into it
		// through a buffer.
		File destFile = new File(fileName);
		if (!destFile.exists()) {
			destFile.getParentFile().mkdirs();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(destFile));
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		bos.flush();
		bos.close();
	}

	/**
	 * 返回图片流
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public InputStream getImageStream(String path) throws Exception {
		// Sends a GET through HttpInstrumentation with a 5-second connect timeout and returns the
		// body only for HTTP 200. Any other status gives null, which BitmapFactory.decodeStream
		// turns into a null bitmap and so into the download error in run.
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return conn.getInputStream();
		}
		return null;
	}

	/**
	 * 从URL获取图片数组
	 * 
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
		conn.setConnectTimeout(5 * 1000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();

		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return readStream(inStream);
		}
		return null;
	}

	/**
	 * Copies the stream in reads of up to 1024 bytes until read returns -1, so a 2500-byte body
	 * might arrive as 1024, 1024 and 452. Both streams are closed before the bytes are returned.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();

		return outStream.toByteArray();
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

}
