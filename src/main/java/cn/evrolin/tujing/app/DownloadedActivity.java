/*
 * Shows a downloaded feed: a five-column preview strip and a main grid of its pictures, the
 * poster's name and text. It also registers each newly saved file with the gallery. All of this
 * data arrives in the intent extras "data", "feedPics" and "newpaths".
 */
package cn.evrolin.tujing.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.adapter.ListGridViewAdapter;
import cn.evrolin.tujing.bean.PicFeed;
import cn.evrolin.tujing.bean.PicFeedPics;
import cn.evrolin.tujing.utils.FileUtil;
import cn.evrolin.tujing.view.ListGridView;

import java.io.File;
import java.util.ArrayList;

public class DownloadedActivity extends BaseActivity {
    private LinearLayout linear;
    private ListGridView preView,gridView;
    private TextView username,title ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.label_downloaded);
        setContentView(R.layout.downloaded);
        setUI();

        Intent intent = getIntent() ;
        PicFeed data = intent.getParcelableExtra("data") ;
        ArrayList<PicFeedPics> feedPics = intent.getParcelableArrayListExtra("feedPics") ;
        preView.setNumColumns(5);
        // The preview and the main grid share the same list but are built with different adapter
        // constructors.
        preView.setAdapter(new ListGridViewAdapter(this,feedPics,true));

        // The main grid's layout follows the picture count. One picture gives 1 column, four give
        // a 2 by 2 grid with 280 px of right padding, and any other count gives 3 columns with 20
        // px of padding.
        int column = feedPics.size() ;
        int marginLeft = 20 ;
        if(column == 1){
            column = 1 ;
        }else if( column == 4){
            column = 2 ;
            marginLeft = 280;
        }else
            column = 3 ;

        gridView.setPadding(0,0,marginLeft,0);
        gridView.setNumColumns(column);
        gridView.setAdapter(new ListGridViewAdapter(this,feedPics,0));

        username.setText(data.user_name);
        title.setText(data.content);

        ArrayList<String> newPaths = intent.getStringArrayListExtra("newpaths") ;

        // register the saved files with the media gallery
        for (int i = newPaths.size() - 1; i >= 0; i--) {
            // The paths are walked from last to first, and a garbage collection is requested after
            // each file is added.
            FileUtil.galleryAddPic(this,new File(newPaths.get(i)));
            System.gc();
        }

    }

    private void setUI() {
        linear = (LinearLayout) findViewById(R.id.layout_photo);
        username = (TextView) findViewById(R.id.user_name) ;
        title = (TextView) findViewById(R.id.title) ;
        preView = (ListGridView) findViewById(R.id.gridview_preview);
        gridView = (ListGridView) findViewById(R.id.gridview_img);
    }

}
