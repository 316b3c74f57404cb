package cn.evrolin.tujing.callback;

import android.widget.PopupWindow;

public interface PopupWindowListener
{
    /**
     * Reports which entry of the given popup was tapped, by position.
     */
    public void onPopupItemClick(PopupWindow pw, int position);
}
