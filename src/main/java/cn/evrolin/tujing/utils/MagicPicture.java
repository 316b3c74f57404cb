/*
 * Classifies each picture by its height-to-width ratio into a one-character symbol, then cuts the
 * joined symbols into shape strings that name picture layouts. getPictureSymbole reads only image
 * bounds and returns matching symbol and path lists under SYMBOLE_KEY and LIST_KEY. getLayoutStr
 * takes that map, greedily matches prefixes against LAYOUTS, and returns the shapes with the path
 * list passed through. Joined in order, the shapes give back the original symbol string, so their
 * lengths add up to the number of paths.
 */
package cn.evrolin.tujing.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class MagicPicture {

    private static final String TAG = "==MagicPicture";
    /**
     * 分割符字典
     */
    private static String[] LAYOUTS = {"000000", "0-", "000", "|0", "0--0", "-00-", "|||", "0000", "----", "|--", "--|", "--", "||", "|-", "-|"};

    /**
     * 布局类型
     */
    // 6栏、4栏、3栏、2栏
    private static final int[] LAYOUT_TYPES = {6, 4, 3, 2};

    /**
     * symbole（分割符）的key
     */
    public static final String SYMBOLE_KEY = "symbole";
    /**
     * pics（图片路径）的key
     */
    public static final String LIST_KEY = "paths";

    private Context context;

    public MagicPicture(Context context) {
        this.context = context;
    }

    /**
     * 根据图片路径列表计算图片分割符
     *
     * @param paths 图片路径列表
     * @return 包含分割符列表（SYMBOLE_KEY）和图片路径列表（LIST_KEY）的map，路径列表为空时返回null
     */
    public HashMap<String, ArrayList<String>> getPictureSymbole(ArrayList<String> paths) {
        // An empty list yields null rather than an empty map.
        Log.d(TAG, "paths:" + paths);
        // init
        if (paths.size() == 0)
            return null;
        String symbole;
        ArrayList<String> symboleList = new ArrayList<>();
        ArrayList<String> pathList = new ArrayList<>();
        HashMap<String, ArrayList<String>> result = new HashMap<>();
        // loop path
        for (String path : paths) {
            Log.d(TAG, "path:" + path);
            // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
            // allocating pixels, so the returned bitmap is null and ignored.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;
            Log.d(TAG, "width:" + width);
            Log.d(TAG, "height:" + height);
            double hwRatio = (double)height / (double)width;
            Log.d(TAG, "长宽比：" + hwRatio);
            Log.d(TAG, "0.9-1.1");
            // Ratios from 0.9 to 1.1 count as square "0", lower (wider than tall) as "-", higher
            // as "|"; a 1920×1080 image gives 0.5625 → "-", a 1080×1920 one 1.78 → "|".
            if (hwRatio >= 0.9f && hwRatio <= 1.1f)
                symbole = "0";
            else if (hwRatio < 0.9)
                symbole = "-";
            else
                symbole = "|";
            Log.d(TAG, "symbole:" + symbole);
            // Both lists grow together, so symbol i always belongs to path i.
            symboleList.add(symbole);
            pathList.add(path);
        }
        result.put(SYMBOLE_KEY, symboleList);
        result.put(LIST_KEY, pathList);
        return result;
    }

    /**
     * 根据特定图片（由对应的分割符组成）计算最优布局
     *
     * @param map 由getPictureSymbole得到的map
     * @return 包含分割后的布局字符串列表（SYMBOLE_KEY）和图片路径列表（LIST_KEY）的map
     * <p>
     * 布局字符串列表 e.g. ["|||", "0-", "|"]
     */
    public HashMap<String, ArrayList<String>> getLayoutStr(HashMap<String, ArrayList<String>> map) {
        HashMap<String, ArrayList<String>> result = new HashMap<>();
        // 创建分割后的分割符字符串数组容器
        ArrayList<String> shapeList = new ArrayList<>();
        String symboleStr = splitPicsMap(map.get(SYMBOLE_KEY));
        while (symboleStr.length() > 0) {
            int matchCount = 0;
            // LAYOUT_TYPES runs longest first, so the longest matching prefix wins. For "|||0-": 6
            // clipped to 5 gives "|||0-", no match; 4 gives "|||0", no; 3 gives "|||", match,
            // leaving "0-"; next pass 6 clips to 2 and "0-" matches, giving ["|||", "0-"].
            for (int type : LAYOUT_TYPES) {
                if (symboleStr.length() > 0) {
                    Log.d(TAG, "开始分割字符串：" + symboleStr + "，长度：" + type);
                    // When fewer symbols remain than the type length, the whole remainder is
                    // tried, possibly several times.
                    if (type > symboleStr.length())
                        type = symboleStr.length();
                    String str = symboleStr.substring(0, type);
                    Log.d(TAG, "开始匹配：" + str);
                    String shape = getShape(str);
                    if (shape != null) {
                        matchCount++;
                        shapeList.add(str);
                        // 删除已经加入到shapeList中的str
                        symboleStr = symboleStr.substring(str.length(), symboleStr.length());
                        Log.d(TAG, "匹配成功：" + str + "，加入列表，并重置字符串：" + symboleStr);
                        // break ends the scan at the first match, so matchCount is only ever 0 or
                        // 1.
                        break;
                    }
                }
            }
            // No LAYOUTS entry has length 1, so a lone remaining symbol, or a prefix matching
            // nothing, always ends up here as a one-picture shape "0", "-" or "|".
            if (matchCount == 0) {
                // 如果字典循环完都没有匹配的，则单独切出第一个字符串作为shape，并重置全部字符串
                shapeList.add(symboleStr.substring(0, 1));
                // 重置全部字符串
                symboleStr = symboleStr.substring(1, symboleStr.length());
                Log.d(TAG, "竟然没有匹配的，重置字符串，单独取出第一张图后的字符串：" + symboleStr);
            }
            Log.d(TAG, "开始新的匹配：" + symboleStr);
        }
        result.put(SYMBOLE_KEY, shapeList);
        // Paths come back unsplit; a caller takes consecutive runs whose lengths equal the shape
        // lengths.
        result.put(LIST_KEY, map.get(LIST_KEY));
        return result;
    }

    /**
     * 将ArrayList<String>转为String
     * @param strList String ArrayList
     * @return String
     */
    private String splitPicsMap(ArrayList<String> strList) {
        String s = "";
        for (String str : strList) {
            s += str;
        }
        return s;
    }

    /**
     * 按照字符串长度平均分割字符串
     *
     * @param str       待分割的字符串
     * @param eachCount 每次分割几个字符，参考LAYOUT_TYPES
     * @return 分割之后的字符串ArrayList
     */
    private static ArrayList<String> cutStrByLength(String str, int eachCount) {
        int strDim = str.length();
        int num = (int) Math.floor(strDim / eachCount);
        Log.d(TAG, "字符串长：" + strDim + "，布局类型：" + eachCount + "栏，长度：" + num);
        ArrayList<String> strList = new ArrayList<String>();
        for (int i = 0; i < num; i++) {
            Log.d(TAG, "起始位置：" + i * eachCount + "，截取长度：" + eachCount);
            Log.d(TAG, "字符串：" + str.substring(i * eachCount, i * eachCount + eachCount));
            strList.add(str.substring(i * eachCount, i * eachCount + eachCount));
        }
        Log.d(TAG, "最终分割字符串：" + strList.toString());
        return strList;
    }

    /**
     * 判断shape是否在分割符字典中
     *
     * @param shape 待匹配的分割符字符串
     * @return 匹配到时返回shape，否则返回null
     */
    private static String getShape(String shape) {
        // Returns the argument itself on an exact match, so the result only serves as a
        // found/not-found flag.
        for (String str : LAYOUTS) {
            if (shape.equals(str))
                return shape;
        }
        return null;
    }

}
