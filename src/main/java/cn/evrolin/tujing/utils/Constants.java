/*
 * Shared constants: the local photo storage path, table names, buffer and page sizes, remote API
 * paths grouped under API, and the default avatar and name grouped under USERINFO.
 */
package cn.evrolin.tujing.utils;

import android.os.Environment;

import cn.evrolin.tujing.R;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String APP_NAME = "tujing";
    public static final int IO_BUFFER_SIZE = 2048;
    public static final int PAGESIZE = 10;
    /**
     * Evaluated once when the class loads. It ends in a slash so a file name can be appended
     * directly, as FileUtil.savePicToSdcard(bitmap, path, fileName) does by plain concatenation.
     */
    public static final String PHOTO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tujing/photos/";
    public static final String TABLE_FEED_PICS = "picFeed_pics";
    public static final String TABLE_LIST = "picFeed";
    public static final String shareSpaceName = "TUJING";

    /**
     * SERVER ends with a slash and every other entry is a relative path with no leading slash, so
     * the base followed by an entry forms a full address.
     */
    public static final class API {
        public static final String DWZ = "dwz/getdwz";
        public static final String FEED_DELETE = "feed/itemdel";
        public static final String FEED_GETIDS = "feed/getids";
        public static final String FEED_ITEMS = "feed/getitems";
        public static final String FEED_LONGIMG_DEL = "feed/feedimgdel";
        public static final String FEED_LONGIMG_EDIT = "feed/feedimgedit";
        /**
         * FEED_MANAGE and FEED_UPDATE hold the same path string.
         */
        public static final String FEED_MANAGE = "feed/item";
        public static final String FEED_UPDATE = "feed/item";
        public static final String MUTIL_PHOTO_UPLOAD = "feed/cuploads";
        public static final String SEND_MESSAGE = "common/sendsms";
        public static final String SERVER = "https://project.example/plugins/api/";
        public static final String SHOP_GOODS_LIST = "shop/getitems";
        public static final String SHOP_LIST = "shop/list";
        public static final String SHOP_REMOVE = "shop/del";
        public static final String SHOP_VD_AUTH = "vdian/index";
        public static final String SHOP_YOUZAN_AUTH = "youzan/index";
        public static final String SINGLE_PHOTO_UPLOAD = "feed/cupload";
        public static final String UPGRADE = "sys/version";
        public static final String USER_FINDPASS = "user/changepass";
        public static final String USER_LOGIN = "user/login";
        public static final String USER_REGISTER = "user/register";
        public static final String WECHAT_LOGIN = "user/wechat";
    }

    public static final class USERINFO {
        /**
         * Holds a drawable resource id, not an image. R is generated at build time, so the value
         * is fixed for each build.
         */
        public static final int USER_HEADPIC = R.drawable.avatar;
        public static final String USER_NAME = "图径小助手";
    }
}
