/*
 * Builds the Android view for one shape string such as "0-" or "|||", sizing each picture slot
 * from the current screen width. getView first stores the screen width and a unit of one third of
 * it in static fields, then switches on the shape to a builder. Each builder inflates its layout
 * resource, collects its ImageViews by id through initView, and hands each slot its path, pixel
 * width and height, the listener, the root view and the whole list to the inherited
 * setLayoutParams. The builders read the static widths, so their sizes match the current screen
 * only when reached through getView. pics must hold one path per shape character, in the same
 * order.
 */
package cn.evrolin.tujing.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.evrolin.tujing.R;
import cn.evrolin.tujing.callback.OnImageViewClick;

import java.util.ArrayList;
import java.util.List;

public class MagicPictureView extends BaseMagicPictureView {

    private static final String TAG = "==MagicPictureView";

    // 单位宽度（屏幕宽度的三分之一）
    private static int unitWidth = 0;
    // 屏幕宽度
    private static int screenWidth = 0;

    /**
     * 获取对应layout的view
     */
    public static View getView(Context context, List<String> pics, String layout, OnImageViewClick listener) {
        Log.d(TAG, "layout:" + layout);
        Log.d(TAG, "pics:" + pics);
        // screenWidth and unitWidth are static and rewritten on every call, so builders always see
        // the widths from the latest call.
        screenWidth = getScreenWidth(context); // 获取屏幕宽度
        // screenWidth / 3 is integer division, so the remainder is dropped before floor: 1080
        // gives 360, and so does 1081.
        unitWidth = (int) Math.floor(screenWidth / 3);
        // curView stays null unless a case below sets it.
        View curView = null;
        // Each case is a LAYOUTS entry from MagicPicture or one of the single-symbol shapes "-",
        // "|", "0" produced when no entry matches.
        switch (layout) {
            case "000000":
                curView = layout001View(context, pics, listener);
                break;
            case "0-":
                curView = layout002View(context, pics, listener);
                break;
            case "000":
                curView = layout003View(context, pics, listener);
                break;
            case "|0":
                curView = layout004View(context, pics, listener);
                break;
            case "0--0":
                curView = layout005View(context, pics, listener);
                break;
            case "-00-":
                curView = layout006View(context, pics, listener);
                break;
            case "|||":
                // 随机选择一种三竖图布局
                int rand = (int) (Math.random() * 10);
                if (rand % 3 == 0)
                    curView = layout017View(context, pics, listener);
                else if (rand % 2 == 0)
                    curView = layout009View(context, pics, listener);
                else
                    curView = layout007View(context, pics, listener);
                break;
            case "0000":
                curView = layout008View(context, pics, listener);
                break;
            case "----":
                curView = layout010View(context, pics, listener);
                break;
            case "|--":
                curView = layout011View(context, pics, listener);
                break;
            case "--|":
                curView = layout012View(context, pics, listener);
                break;
            case "--":
                curView = layout013View(context, pics, listener);
                break;
            case "||":
                curView = layout014View(context, pics, listener);
                break;
            case "|-":
                curView = layout015View(context, pics, listener);
                break;
            case "-|":
                curView = layout016View(context, pics, listener);
                break;
            case "-":
                curView = layoutHorizontalView(context, pics, listener);
                break;
            case "|":
                curView = layoutVerticalView(context, pics, listener);
                break;
            case "0":
                curView = layoutSquareView(context, pics, listener);
                break;
            // An unknown shape falls through here and getView returns null.
            default:
                Log.d(TAG, "没找着：" + layout);
                break;
        }
        return curView;
    }

    /**
     * 获取屏幕宽度
     */
    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        // widthPixels is the default display's width in pixels from its current metrics.
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;  // 屏幕宽度（像素）
    }

    // **************************************************************************************
    /********* 单独图片布局 *******/
    // **************************************************************************************

    /**
     * `-` 横向布局
     */
    private static View layoutHorizontalView(Context context, List<String> pics, OnImageViewClick listener) {
        // The view is inflated with no parent, so the caller attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_horizontal, null);
        ImageView iv = (ImageView) view.findViewById(R.id.hor_01);
        // Three units wide by two high, e.g. 1080×720 on a 1080 px screen.
        setLayoutParams(iv, pics.get(0), unitWidth * 3, unitWidth * 2, listener, view, pics); // 获取图片
        return view;
    }

    /**
     * `|` 纵向布局
     */
    private static View layoutVerticalView(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_vertical, null);
        ImageView iv = (ImageView) view.findViewById(R.id.ver_01);
        // Three units wide by five high, e.g. 1080×1800.
        setLayoutParams(iv, pics.get(0), unitWidth * 3, unitWidth * 5, listener, view, pics); // 获取图片
        return view;
    }

    /**
     * `0` 正方形布局
     */
    private static View layoutSquareView(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_square, null);
        ImageView iv = (ImageView) view.findViewById(R.id.squ_01);
        // Three units square, e.g. 1080×1080.
        setLayoutParams(iv, pics.get(0), unitWidth * 3, unitWidth * 3, listener, view, pics); // 获取图片
        return view;
    }

    // **************************************************************************************
    /********* 多图布局 ********/
    // **************************************************************************************

    /**
     * `000000`
     * 6等大布局
     */
    private static View layout001View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_001, null);
        // initView receives the ids in slot order, and counter c walks them in the order of pics.
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03, R.id.iv_04, R.id.iv_05, R.id.iv_06
        });
        // 获取每张图
        int c = 0;
        // Each path gets a one-unit square, 360×360 on a 1080 px screen, from iv_01 onward.
        for (String pic : pics) {
            setLayoutParams(iv.get(c++), pic, unitWidth, unitWidth, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `0-`
     * 5等分，一个占2，一个占3
     */
    private static View layout002View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_002, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            // Fifths: 1080/5 = 216, so both slots are 432 high, the first 432 wide and the second
            // 648, together 1080.
            int ivWidth = (int) Math.floor(screenWidth / 5);
            int ivHeight = ivWidth * 2;
            if (c == 0)
                ivWidth = ivWidth * 2;
            else
                ivWidth = ivWidth * 3;
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `000`
     * 一大两小布局
     */
    private static View layout003View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_003, null);
        ArrayList<ImageView> iv = initView(view, new int[]{R.id.iv_01, R.id.iv_02, R.id.iv_03});
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            int ivWidth =  unitWidth;
            int ivHeight = unitWidth * 2;
            // Slot 0 is 2×2 units (720×720); the others are one unit wide and unitWidth - 4 high
            // (360×356), so two stacked come to 712, 8 px under the large one.
            if (c == 0)
                ivWidth = unitWidth * 2;
            else
                ivHeight = (int) Math.floor(unitWidth - 4);
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `|0`
     * 占比1:2布局
     */
    private static View layout004View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_004, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            int ivWidth = unitWidth;
            int ivHeight = unitWidth * 2;
            // Slot 0 is 360×720 and slot 1 is 720×720, both two units high.
            if (c == 1)
                ivWidth = unitWidth * 2;
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `0--0`
     * 方图与横图交错布局
     */
    private static View layout005View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_005, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03, R.id.iv_04
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            int ivWidth =  unitWidth;
            // Middle slots 1 and 2 are two units wide and the ends one unit, all one unit high, so
            // a square plus a wide slot spans three units.
            if (c == 1 || c == 2)
                ivWidth = unitWidth * 2;
            setLayoutParams(iv.get(c++), pic, ivWidth, unitWidth, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `-00-`
     * 横图与方图交错布局
     */
    private static View layout006View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_006, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03, R.id.iv_04
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            int ivWidth =  unitWidth;
            // The reverse of layout005: slots 0 and 3 are 720×360 and slots 1 and 2 are 360×360.
            if (c == 0 || c == 3)
                ivWidth = unitWidth * 2;
            setLayoutParams(iv.get(c++), pic, ivWidth, unitWidth, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `|||`
     * 占比3:2布局，右侧两张上下平分
     */
    private static View layout007View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_007, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            // With fifths of 216 and a height of three units (1080), slot 0 is 648×1080 and slots
            // 1 and 2 are 432 wide and 1080/2 - 4 = 536 high.
            int ivWidth = (int) Math.floor(screenWidth / 5);
            int ivHeight = unitWidth * 3;
            if (c > 0) {
                ivWidth = ivWidth * 2;
                ivHeight = (int) Math.floor(ivHeight / 2 - 4);
            } else {
                ivWidth = ivWidth * 3;
            }
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `0000`
     * 上下左右四等分布局
     */
    private static View layout008View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_008, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03, R.id.iv_04
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            // Each of the four slots is a square half the screen wide: 540×540.
            int ivWidth = (int) Math.floor(screenWidth / 2);
            setLayoutParams(iv.get(c++), pic, ivWidth, ivWidth, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `|||`
     * 三等分竖图布局
     */
    private static View layout009View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_009, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            int ivWidth = unitWidth;
            // Three slots one unit wide and three units high: 360×1080.
            int ivHeight = ivWidth * 3;
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `----`
     * 四张横图两两并排
     */
    private static View layout010View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_010, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03, R.id.iv_04
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            // Four slots half the width by one unit high: 540×360.
            int ivWidth = (int) Math.floor(screenWidth / 2);
            int ivHeight = unitWidth;
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `|--`
     * 1个占高，2个占宽
     */
    private static View layout011View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_011, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            int ivWidth = unitWidth;
            int ivHeight = unitWidth * 2;
            // Slot 0 is 360×720; slots 1 and 2 are 720 wide and 720/2 - 4 = 356 high.
            if (c > 0) {
                ivWidth = ivWidth * 2;
                ivHeight = (int) Math.floor(ivHeight / 2 - 4);
            }
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
            // Stops once all three slots are filled, so paths beyond the third are not placed.
            if (c == iv.size())
                break;
        }
        return view;
    }

    /**
     * `--|`
     * 2个占宽，1个占高
     */
    private static View layout012View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_012, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            int ivWidth = unitWidth;
            int ivHeight = unitWidth * 2;
            // The mirror of layout011View: indices 0 and 1 (the two wide pictures) get 2 units by
            // one unit minus 4 px, and index 2 (the tall one) gets 1×2 units.
            if (c < 2) {
                ivWidth = ivWidth * 2;
                ivHeight = (int) Math.floor(ivHeight / 2 - 4);
            }
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `--`
     * 左右两等分布局
     */
    private static View layout013View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_013, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            // Two half-width slots one unit high: 540×360.
            int ivWidth = (int) Math.floor(screenWidth / 2);
            int ivHeight = unitWidth;
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `||`
     * 左右两等分布局
     */
    private static View layout014View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_014, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            // Two half-width slots twice as high as wide: 540×1080.
            int ivWidth = (int) Math.floor(screenWidth / 2);
            int ivHeight = ivWidth * 2;
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `|-`
     * 7等分，一个占2，一个占5
     */
    private static View layout015View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_015, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            // Sevenths: 1080/7 truncates to 154, height 616, slot 0 308 wide and slot 1 770 wide;
            // the truncation leaves the pair 2 px short of 1080.
            int ivWidth = (int) Math.floor(screenWidth / 7);
            int ivHeight = ivWidth * 4;
            if (c == 1)
                ivWidth = ivWidth * 5;
            else
                ivWidth = ivWidth * 2;
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `-|`
     * 6等分，第一张占4，第二张占2
     */
    private static View layout016View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_016, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            // Sixths: 180, height 540, slot 0 720 wide and slot 1 360 wide.
            int ivWidth = (int) Math.floor(screenWidth / 6);
            int ivHeight = ivWidth * 3;
            if (c == 0)
                ivWidth = ivWidth * 4;
            else
                ivWidth = ivWidth * 2;
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }

    /**
     * `|||`
     * 第一张占3/5宽，其余两张占2/5宽并上下平分
     */
    private static View layout017View(Context context, List<String> pics, OnImageViewClick listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_017, null);
        ArrayList<ImageView> iv = initView(view, new int[]{
                R.id.iv_01, R.id.iv_02, R.id.iv_03
        });
        // 获取每张图
        int c = 0;
        for (String pic : pics) {
            // Same sizes as layout007 (648×1080, then two of 432×536); only the inflated resource
            // differs.
            int ivWidth = (int) Math.floor(screenWidth / 5);
            int ivHeight = unitWidth * 3;
            if (c > 0) {
                ivWidth = ivWidth * 2;
                ivHeight = (int) Math.floor(ivHeight / 2 - 4);
            } else {
                ivWidth = ivWidth * 3;
            }
            setLayoutParams(iv.get(c++), pic, ivWidth, ivHeight, listener, view, pics); // 获取图片
        }
        return view;
    }
}
