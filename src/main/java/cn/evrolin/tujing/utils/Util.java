package cn.evrolin.tujing.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.callback.PopupWindowListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.LinkedHashMap;

public class Util {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Logged in while a token is saved.
     */
    public static boolean isLogined() {
        return !isEmpty(SharePrefenceUtils.getUtils().readString("token"));
    }

    /**
     * Parses a JSON object text such as {"file1":"url1"} into its keys and values, in order.
     */
    public static LinkedHashMap<String, String> parseData(String json) {
        return JSON.parseObject(json, new TypeReference<LinkedHashMap<String, String>>() {
        });
    }

    public static int getSDKVersionNumber() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Shows the layout at the bottom of the screen. A tap on one of the ids hands that id to the
     * listener; the entry action_cancel only closes the popup.
     */
    public static PopupWindow showPopupWindow(Activity activity, View parent, int layoutId, int[] ids,
                                              final PopupWindowListener listener) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        for (final int id : ids) {
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (id == R.id.action_cancel) {
                        popupWindow.dismiss();
                    } else {
                        listener.onPopupItemClick(popupWindow, id);
                    }
                }
            });
        }
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }
}
