/*
 * Holds shared values as static fields with no methods, so nothing runs here and every value is
 * read directly. They include string codes that tag each kind of AR content, network timeouts, a
 * default server base address, broadcast action names and the log type labels sent with them, a
 * date pattern, request codes and preference keys. Members marked deprecated are kept beside the
 * live ones and grouped again below the block comment.
 */
package com.dalvivo.cocoarsdk.constants;

public class FARConstants {
    @Deprecated
    public static final String ARO_NONE = "";
    /**
     * The content codes are strings, not ints, so compare them with equals; they skip "2" and jump
     * to "100" for video, so they are not a contiguous range usable as an index.
     */
    public static final String ARO_TEXT = "1";
    public static final String ARO_DYNAMIC_3D = "3";
    public static final String ARO_IMAGE = "4";
    public static final String ARO_SOUND = "5";
    public static final String ARO_STATIC_3D = "6";
    public static final String ARO_3DHVR = "7";
    public static final String ARO_GIF = "8";
    public static final String ARO_WEB_LINK = "9";
    public static final String ARO_WEB_LINK_CLICK = "10";
    public static final String ARO_VIDEO = "100";

    @Deprecated
    public static final String ARO_LINK = "ARO_LINK";

    @Deprecated
    public static final String IS_OPEN_LINK_BY_BROWSER = "1";
    /**
     * The webview flag is "0" while the deprecated browser flag beside it is "1", so the two
     * values stay distinct.
     */
    public static final String IS_OPEN_LINK_BY_WEBVIEW = "0";

    @Deprecated
    public static final String CURRENT_NEWS_URL = "current_news_url";
    @Deprecated
    public static final String NEWS_IMAGE = "detail_thumbview";

    /**
     * Both are 5000; the standard URLConnection timeout setters read such values as milliseconds,
     * which gives five seconds each.
     */
    public static final int READ_TIMEOUT = 5000;
    public static final int CONNECT_TIMEOUT = 5000;

    /** Default server url */
    public static final String SERVER_URL = "https://api.example/webservice/";

    @Deprecated
    public static final int SHOW_SCANNING_STATUS_BAR = 0;
    @Deprecated
    public static final int HIDE_SCANING_STATUS_BAR = 1;
    @Deprecated
    public static final int SHOW_SCAN_END_STATUS_BAR = 2;
    @Deprecated
    public static final int SCAN_START_MESSAGE = 3;
    @Deprecated
    public static final int SAVE_SNAOSHOT = 4;

    @Deprecated
    public static final int LOAD_GIF = 10;
    @Deprecated
    public static final int LOAD_GIF_ERROR = 11;
    @Deprecated
    public static final int SNAPSHOT_GIF_UI_FINISH = 12;


    /**
     * Both action strings are prefixed with the package name, the usual way to keep broadcast
     * actions from clashing with those of other apps.
     */
    public static final String COCOAR_ADJUST_LOG_ACTION = "com.dalvivo.cocoarsdk.COCOAR_ADJUST_LOG_ACTION";
    public static final String COCOAR_ACCESS_LOG_ACTION = "com.dalvivo.cocoarsdk.COCOAR_ACCESS_LOG_ACTION";
    public static final String COCOAR_ADJUST_LOG_TYPE_START = "app_start_android";
    public static final String COCOAR_ADJUST_LOG_TYPE_CONTENT = "aro_content_android";
    public static final String COCOAR_ADJUST_LOG_TYPE_SNAPSHOT = "take_pic_android";
    public static final String COCOAR_ADJUST_LOG_TYPE_DOWNLOAD = "aro_download_android";
    public static final String COCOAR_ADJUST_LOG_TYPE_VIDEO = "take_movie_android";
    /**
     * Six position labels follow, one per suffix 0 to 100 in steps of 20; POSITION_0 uses a
     * different stem from the other five, so the label text cannot be built from the number.
     */
    public static final String COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_0 = "aro_movie_android";
    public static final String COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_20 = "watching_movie20_android";
    public static final String COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_40 = "watching_movie40_android";
    public static final String COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_60 = "watching_movie60_android";
    public static final String COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_80 = "watching_movie80_android";
    public static final String COCOAR_ADJUST_LOG_TYPE_VIDEO_POSITION_100 = "watching_movie100_android";

    /**
     * SimpleDateFormat reads HH as the 24-hour clock, so nine minutes past three in the afternoon
     * prints as 15:09:00, and MM is month while mm is minute.
     */
    public static final String YMDHMS = "yyyy/MM/dd HH:mm:ss";

    /**
     * This request code is 1, apart from the deprecated request codes 4 to 7 further down, so
     * results can still be told apart if both sets are in use.
     */
    public static final int REQUEST_CODE_SHARE = 1;


    public static final String LINK_ADDRESS = "link_address";

    public static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";

    /**
     * The host inside STAMP_URL is the same text as STANLLY_DOMAIN, so changing one means changing
     * the other to keep them matched.
     */
    public static final String STAMP_URL= "http://stamp.example/api/getStamp/token/";
    public static final String STANLLY_DOMAIN = "stamp.example";

    /*以下是弃用的常量*/

    @Deprecated
    public static final String SNS_MESSAGE = "SNS_MESSAGE";
    @Deprecated
    public static final int APP_STATE_SPLASH = 1;
    @Deprecated
    public static final int APP_STATE_SCAN = 2;
    @Deprecated
    public static final int APP_STATE_SCANNING = 3;
    @Deprecated
    public static final int APP_STATE_SCANED = 4;
    @Deprecated
    public static final int APP_STATE_LOADING = 5;
    @Deprecated
    public static final int APP_STATE_CONTENT = 6;
    @Deprecated
    public static final int APP_STATE_CREATE_SNAPSHOT = 7;
    @Deprecated
    public static final int APP_STATE_SAVE_SNAPSHOT = 8;
    @Deprecated
    public static final int APP_STATE_CREATE_RECORDER = 9;
    /** Request Code */
    @Deprecated
    public static final int REQUEST_CODE_WEBVIEW = 4;
    @Deprecated
    public static final int REQUEST_CODE_VIDEO_DETAIL = 5;
    @Deprecated
    public static final int REQUEST_CODE_HISTORY_FRAGMENT = 6;
    @Deprecated
    public static final int REQUEST_CODE_TUTORIAL = 7;

    /** 双字符格式的空格 */
    @Deprecated
    public static final String DOUBLE_BYTE_SPACE = "　";

    @Deprecated
    public static final float DETAIL_SCALE = 0.75f;
    /**
     * The screen size fields are not final: they start at 0 and hold whatever was last written,
     * shared by all code in the process.
     */
    @Deprecated
    public static int SCREEN_HEIGHT;
    @Deprecated
    public static int SCREEN_WIDTH;
    @Deprecated
    public static final String KEY_USER_ID = "KEY_USER_ID";

    @Deprecated
    public static final int DURATION_100 = 100;
    @Deprecated
    public static final int DURATION_500 = 500;
    @Deprecated
    public static final int DURATION_1000 = 1000;
    @Deprecated
    public static final int DURATION_2000 = 2000;
    @Deprecated
    public static final int DURATION_3000 = 3000;
    @Deprecated
    public static final int DURATION_4000 = 4000;
    @Deprecated
    public static final int DURATION_5000 = 5000;

}
