/*
 * Shows nine full-screen guide images, one per tap, then records that the guide was seen and opens
 * the index screen. The index i tracks which image is shown.
 */
package cn.evrolin.tujing.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.utils.ImageLoaderUtil;
import cn.evrolin.tujing.utils.SharePrefenceUtils;

public class GuideActivity extends BaseActivity {

    ImageView img ;
    /**
     * Index into guides of the image currently on screen; it only moves forward.
     */
    int i = 0 ;
    int[] guides = {R.mipmap.guide_1,R.mipmap.guide_2,R.mipmap.guide_3,R.mipmap.guide_4,R.mipmap.guide_5
            ,R.mipmap.guide_6,R.mipmap.guide_7,R.mipmap.guide_8,R.mipmap.guide_9,} ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);

        img = (ImageView) findViewById(R.id.guide_image) ;
        int width = getScreenWidth() ;
        int height = getScreenHeight() ;

        // The image view is sized to the full screen and center-cropped, and its maximum height is
        // allowed up to twice the screen height.
        ViewGroup.LayoutParams lp = img.getLayoutParams() ;
        lp.width = width ;
        lp.height = height ;
        img.setLayoutParams(lp);
        img.setAdjustViewBounds(true);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setMaxWidth(width);
        img.setMaxHeight(height*2);

        img.setImageBitmap(ImageLoaderUtil.loadBitmap(guides[i]));
        // each tap shows the next guide page; after the last one, open the index
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                i++ ;
                // With nine entries, taps one to eight show guides[1] to guides[8]. The ninth tap
                // makes i equal 9 and ends the guide.
                if(i < 9) {
                    img.setImageBitmap(ImageLoaderUtil.loadBitmap(guides[i]));
                }else{
                    // Stores is_guide as true before starting IndexActivity, then finishes this
                    // activity through the application.
                    SharePrefenceUtils.getUtils().write("is_guide",true) ;
                    Intent intent = new Intent(view.getContext(), IndexActivity.class);
                    startActivity(intent);
                    application.finishActivity((Activity)view.getContext());

                }
            }
        });

    }

    // the back key is swallowed while the guide is shown
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
