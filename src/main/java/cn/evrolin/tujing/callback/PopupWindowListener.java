package cn.evrolin.tujing.callback;

import android.widget.PopupWindow;

public interface PopupWindowListener
{
    /**
     * Reports which entry of the given popup was tapped, by the entry's view id.
     */
    public void onPopupItemClick(PopupWindow pw, int id);
}
