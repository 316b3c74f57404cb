/*
 * Receives the new and previous scroll offsets of an ObservableScrollView.
 */
package cn.evrolin.tujing.callback;

import cn.evrolin.tujing.view.ObservableScrollView;

public interface ScrollViewListener
{

    void onScrollChanged(ObservableScrollView obj, int x, int y, int oldx, int oldy);

}
