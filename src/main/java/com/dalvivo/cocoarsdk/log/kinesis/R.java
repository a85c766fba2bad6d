package com.dalvivo.cocoarsdk.log.kinesis;

public final class R {
    public static final class attr {
        public static final int arcProgressStyle = 0x7f020029;
        public static final int circleProgressStyle = 0x7f020049;
        public static final int circle_finished_color = 0x7f02004a;
        public static final int circle_max = 0x7f02004b;
        public static final int circle_prefix_text = 0x7f02004c;
        public static final int circle_progress = 0x7f02004d;
        public static final int circle_suffix_text = 0x7f02004e;
        public static final int circle_text_color = 0x7f02004f;
        public static final int circle_text_size = 0x7f020050;
        public static final int circle_unfinished_color = 0x7f020051;
        public static final int donutProgressStyle = 0x7f020075;
    }

    public static final class drawable {
        public static final int cocoar_text_background = 0x7f06009f;
        public static final int far_back = 0x7f0600b5;
        public static final int far_bottom_photo = 0x7f0600b6;
        public static final int far_btn_arrow_left = 0x7f0600b7;
        public static final int far_btn_arrow_right = 0x7f0600b8;
        public static final int far_btn_browser_share2x = 0x7f0600b9;
        public static final int far_btn_browser_share_disabled2x = 0x7f0600ba;
        public static final int far_btn_close2x = 0x7f0600bb;
        public static final int far_btn_close_download_style = 0x7f0600bc;
        public static final int far_btn_close_pushed2x = 0x7f0600bd;
        public static final int far_btn_closewhite2x = 0x7f0600be;
        public static final int far_btn_closewhite_pushed2x = 0x7f0600bf;
        public static final int far_btn_exitfullscreen2x = 0x7f0600c0;
        public static final int far_btn_exitfullscreen_pushed2x = 0x7f0600c1;
        public static final int far_btn_forward2x = 0x7f0600c2;
        public static final int far_btn_forward_disabled2x = 0x7f0600c3;
        public static final int far_btn_forward_pushed2x = 0x7f0600c4;
        public static final int far_btn_fullscreen2x = 0x7f0600c5;
        public static final int far_btn_fullscreen_pushed2x = 0x7f0600c6;
        public static final int far_btn_pausesmall2x = 0x7f0600c7;
        public static final int far_btn_pausesmall_pushed2x = 0x7f0600c8;
        public static final int far_btn_playlarge2x = 0x7f0600c9;
        public static final int far_btn_playlarge_pushed2x = 0x7f0600ca;
        public static final int far_btn_playsmall2x = 0x7f0600cb;
        public static final int far_btn_playsmall_pushed2x = 0x7f0600cc;
        public static final int far_btn_return2x = 0x7f0600cd;
        public static final int far_btn_return_disabled2x = 0x7f0600ce;
        public static final int far_btn_return_pushed2x = 0x7f0600cf;
        public static final int far_btn_video_enterfullscreen_style = 0x7f0600d0;
        public static final int far_btn_video_exitfullscreen_style = 0x7f0600d1;
        public static final int far_btn_video_pause_style = 0x7f0600d2;
        public static final int far_btn_video_play_style = 0x7f0600d3;
        public static final int far_btn_video_playlarge_style = 0x7f0600d4;
        public static final int far_btn_video_stop = 0x7f0600d5;
        public static final int far_btn_webview_close_style = 0x7f0600d6;
        public static final int far_btn_webview_forward_style = 0x7f0600d7;
        public static final int far_btn_webview_return_style = 0x7f0600d8;
        public static final int far_btn_webview_share_style = 0x7f0600d9;
        public static final int far_circle = 0x7f0600da;
        public static final int far_ic_seekbar = 0x7f0600db;
        public static final int far_link_blue = 0x7f0600dc;
        public static final int far_link_btn_anim = 0x7f0600dd;
        public static final int far_link_content_bg = 0x7f0600de;
        public static final int far_link_white = 0x7f0600df;
        public static final int far_logo_portrait = 0x7f0600e0;
        public static final int far_photo = 0x7f0600e1;
        public static final int far_plural_image_text = 0x7f0600e2;
        public static final int far_po_seekbar = 0x7f0600e3;
        public static final int far_record = 0x7f0600e4;
        public static final int far_reset = 0x7f0600e5;
        public static final int far_scan_box_left_bottom_scan = 0x7f0600e6;
        public static final int far_scan_box_left_top_scan = 0x7f0600e7;
        public static final int far_scan_box_right_bottom_scan = 0x7f0600e8;
        public static final int far_scan_box_right_top_scan = 0x7f0600e9;
        public static final int far_scanning = 0x7f0600ea;
        public static final int far_splash = 0x7f0600eb;
        public static final int far_switch_camera = 0x7f0600ec;
        public static final int far_text = 0x7f0600ed;
        public static final int far_text_background = 0x7f0600ee;
        public static final int far_thumbnail_sound_2x = 0x7f0600ef;
        public static final int far_toast_background = 0x7f0600f0;
    }

    public static final class id {
        public static final int btn_back_webview = 0x7f07002b;
        public static final int btn_close_webview = 0x7f07002c;
        public static final int btn_forward_webview = 0x7f07002d;
        public static final int btn_share_webview = 0x7f070031;
        public static final int idRelativeLayout_ARO_Sound = 0x7f07007f;
        public static final int id_scrollView_text = 0x7f070080;
        public static final int large_play_btn = 0x7f07009a;
        public static final int loading = 0x7f0700a9;
        public static final int myprogressBar = 0x7f0700b9;
        public static final int overlay_container = 0x7f0700c3;
        public static final int sound_controller = 0x7f070126;
        public static final int sound_image = 0x7f070127;
        public static final int sound_layout = 0x7f070128;
        public static final int sound_mCurrentTime = 0x7f070129;
        public static final int sound_mDurationTime = 0x7f07012a;
        public static final int sound_mFullscreenButton = 0x7f07012b;
        public static final int sound_mPlayButton = 0x7f07012c;
        public static final int sound_mSeekBar = 0x7f07012d;
        public static final int sound_progress_bar = 0x7f07012e;
        public static final int sound_rl = 0x7f07012f;
        public static final int textViewDisplay = 0x7f070149;
        public static final int text_layout = 0x7f07014a;
        public static final int unity_container = 0x7f070177;
        public static final int webview = 0x7f07017f;
        public static final int webview_bottom_bar = 0x7f070180;
        public static final int webview_progress_bar = 0x7f070181;
    }

    public static final class layout {
        public static final int cocoar_sound = 0x7f090024;
        public static final int cocoar_sound_controller_bar = 0x7f090025;
        public static final int cocoar_text = 0x7f090026;
        public static final int cocoar_unity_core = 0x7f090027;
        public static final int history_webview = 0x7f090032;
    }

    public static final class string {
        public static final int WEBVIEW_ERROR_NO_NETWORK_CONNECTION_DESC = 0x7f0c002f;
        public static final int app_name = 0x7f0c0052;
        public static final int error_ssl = 0x7f0c007f;
        public static final int error_ssl_no = 0x7f0c0080;
        public static final int error_ssl_yes = 0x7f0c0081;
        public static final int no = 0x7f0c00aa;
        public static final int ok = 0x7f0c00b1;
        public static final int scan_weblink = 0x7f0c00d1;
        public static final int screen_name_webview = 0x7f0c00e2;
        public static final int share = 0x7f0c00ec;
        public static final int yes = 0x7f0c0114;
    }

    public static final class styleable {
        public static final int[] CircleProgress = { 0x7f02004a, 0x7f02004b, 0x7f02004c, 0x7f02004d, 0x7f02004e, 0x7f02004f,
                0x7f020050, 0x7f020051 };
        public static final int CircleProgress_circle_finished_color = 0;
        public static final int CircleProgress_circle_max = 1;
        public static final int CircleProgress_circle_prefix_text = 2;
        public static final int CircleProgress_circle_progress = 3;
        public static final int CircleProgress_circle_suffix_text = 4;
        public static final int CircleProgress_circle_text_color = 5;
        public static final int CircleProgress_circle_text_size = 6;
        public static final int CircleProgress_circle_unfinished_color = 7;
        public static final int[] Themes = { 0x7f020029, 0x7f020049, 0x7f020075 };
        public static final int Themes_arcProgressStyle = 0;
        public static final int Themes_circleProgressStyle = 1;
        public static final int Themes_donutProgressStyle = 2;
    }

    public static final class dimen {
        public static final int dp7 = 0x7f050052;
    }

    public static final class color {
        public static final int black = 0x7f040021;
        public static final int far_colorAccent = 0x7f040041;
        public static final int far_scanning_background = 0x7f040042;
        public static final int far_scanning_text = 0x7f040043;
        public static final int far_seekbar_progress = 0x7f040044;
        public static final int far_seekbar_secondaryProgress = 0x7f040045;
        public static final int far_setting_background = 0x7f040046;
        public static final int far_splash_background = 0x7f040047;
        public static final int white = 0x7f040084;
    }

    public static final class anim {
        public static final int far_link_content_hide = 0x7f01000d;
        public static final int far_link_content_show = 0x7f01000e;
        public static final int far_snapsho_animation = 0x7f01000f;
    }

    public static final class bool {
        public static final int isMyapp = 0x7f030004;
        public static final int isMyapp_CN = 0x7f030005;
        public static final int isMyapp_EN = 0x7f030006;
    }

}
