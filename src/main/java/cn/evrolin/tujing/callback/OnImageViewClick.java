/*
 * Callback for a tapped image, given its label, item view and picture list.
 */
package cn.evrolin.tujing.callback;

import android.view.View;

import java.util.List;

public interface OnImageViewClick
{

    void onImageClick(View v, String itemLabel, View waterPhotosItemView, List<String>
            pics);
}
