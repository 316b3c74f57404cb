/*
 * Wraps Android SharedPreferences in a process-wide singleton that reads and writes single typed
 * values by key. inization must run once with a Context before getUtils can return the instance,
 * and later calls keep the first Context. Overloads without a file argument use the "TUJING"
 * preferences file, while overloads ending in a file name use that file instead. Every write
 * builds its own editor and calls commit, so the value is stored synchronously before the method
 * returns.
 */
package cn.evrolin.tujing.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefenceUtils {
	/**
	 * Stays null until inization is called, and getUtils hands this value back unchanged.
	 */
	private static SharePrefenceUtils instance = null;
	/**
	 * Every getSharedPreferences lookup goes through this Context, the one passed on the first
	 * inization call.
	 */
	private Context mContext;
	private SharePrefenceUtils(Context context) {
		mContext=context;
	}
	
	/**
	 * Only the first call creates the instance, so a later call with a different Context has no
	 * effect.
	 */
	public static void inization(Context context){
		if(instance==null){
			instance = new SharePrefenceUtils(context);
		}
	}
	
	/**
	 * Returns null when inization has not yet run, so initialisation must come before any read or
	 * write through this accessor.
	 */
	public static SharePrefenceUtils getUtils(){
		if(instance!=null){
			return instance;
		}
		else{
			return null;
		}
		
	}
	
	/**
	 * A missing key reads as false, and readInt and readFloat likewise fall back to zero.
	 */
	public boolean readBoolean(String key){
		SharedPreferences spf = mContext.getSharedPreferences("TUJING", Context.MODE_PRIVATE);
		return spf.getBoolean(key, false);
	}
	
	public int readInt(String key){
		SharedPreferences spf = mContext.getSharedPreferences("TUJING", Context.MODE_PRIVATE);
		return spf.getInt(key, 0);
	}
	
	public String readString(String key){
		SharedPreferences spf = mContext.getSharedPreferences("TUJING", Context.MODE_PRIVATE);
		// A missing key yields the empty string here, while readString with a file argument yields
		// null.
		return spf.getString(key, "");
	}
	
	public float readFloat(String key){
		SharedPreferences spf = mContext.getSharedPreferences("TUJING", Context.MODE_PRIVATE);
		return spf.getFloat(key, 0f);
	}
	
	/**
	 * commit writes synchronously before returning, and its boolean result is discarded.
	 */
	public void write(String key,int value){
		SharedPreferences spf = mContext.getSharedPreferences("TUJING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void write(String key, boolean value){
		SharedPreferences spf = mContext.getSharedPreferences("TUJING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void write(String key,String value){
		SharedPreferences spf = mContext.getSharedPreferences("TUJING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void write(String key,float value){
		SharedPreferences spf = mContext.getSharedPreferences("TUJING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * The read methods in this class cover boolean, int, String and float, so no method here reads
	 * back a value stored as long.
	 */
	public void write(String key, long value){
		SharedPreferences spf = mContext.getSharedPreferences("TUJING", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Uses the same defaults as the "TUJING" readers, but against the named preferences file.
	 */
	public boolean readBoolean(String key,String file){
		SharedPreferences spf = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		return spf.getBoolean(key, false);
	}
	
	public int readInt(String key,String file){
		SharedPreferences spf = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		return spf.getInt(key, 0);
	}
	
	public String readString(String key,String file){
		SharedPreferences spf = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		// A missing key returns null here rather than "".
		return spf.getString(key, null);
	}
	
	public float readFloat(String key,String file){
		SharedPreferences spf = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		return spf.getFloat(key, 0f);
	}
	
	public void write(String key,int value,String file){
		SharedPreferences spf = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void write(String key,boolean value,String file){
		SharedPreferences spf = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void write(String key,String value,String file){
		SharedPreferences spf = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void write(String key,float value,String file){
		SharedPreferences spf = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public void write(String key,long value,String file){
		SharedPreferences spf = mContext.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
