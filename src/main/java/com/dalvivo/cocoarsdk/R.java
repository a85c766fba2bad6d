package com.dalvivo.cocoarsdk;

public final class R {
    public static final class anim {
        public static final int far_link_content_hide = 2130771981;
        public static final int far_link_content_show = 2130771982;
        public static final int far_snapsho_animation = 2130771983;
    }

    public static final class attr {
        public static final int arcProgressStyle = 2130837545;
        public static final int circleProgressStyle = 2130837577;
        public static final int circle_finished_color = 2130837578;
        public static final int circle_max = 2130837579;
        public static final int circle_prefix_text = 2130837580;
        public static final int circle_progress = 2130837581;
        public static final int circle_suffix_text = 2130837582;
        public static final int circle_text_color = 2130837583;
        public static final int circle_text_size = 2130837584;
        public static final int circle_unfinished_color = 2130837585;
        public static final int donutProgressStyle = 2130837621;
    }

    public static final class bool {
        public static final int isMyapp = 2130903044;
        public static final int isMyapp_CN = 2130903045;
        public static final int isMyapp_EN = 2130903046;
    }

    public static final class color {
        public static final int black = 2130968609;
        public static final int far_colorAccent = 2130968641;
        public static final int far_scanning_background = 2130968642;
        public static final int far_scanning_text = 2130968643;
        public static final int far_seekbar_progress = 2130968644;
        public static final int far_seekbar_secondaryProgress = 2130968645;
        public static final int far_setting_background = 2130968646;
        public static final int far_splash_background = 2130968647;
        public static final int white = 2130968708;
    }

    public static final class dimen {
        public static final int dp7 = 2131034194;
    }

    public static final class drawable {
        public static final int cocoar_text_background = 2131099807;
        public static final int far_back = 2131099829;
        public static final int far_bottom_photo = 2131099830;
        public static final int far_btn_arrow_left = 2131099831;
        public static final int far_btn_arrow_right = 2131099832;
        public static final int far_btn_browser_share2x = 2131099833;
        public static final int far_btn_browser_share_disabled2x = 2131099834;
        public static final int far_btn_close2x = 2131099835;
        public static final int far_btn_close_download_style = 2131099836;
        public static final int far_btn_close_pushed2x = 2131099837;
        public static final int far_btn_closewhite2x = 2131099838;
        public static final int far_btn_closewhite_pushed2x = 2131099839;
        public static final int far_btn_exitfullscreen2x = 2131099840;
        public static final int far_btn_exitfullscreen_pushed2x = 2131099841;
        public static final int far_btn_forward2x = 2131099842;
        public static final int far_btn_forward_disabled2x = 2131099843;
        public static final int far_btn_forward_pushed2x = 2131099844;
        public static final int far_btn_fullscreen2x = 2131099845;
        public static final int far_btn_fullscreen_pushed2x = 2131099846;
        public static final int far_btn_pausesmall2x = 2131099847;
        public static final int far_btn_pausesmall_pushed2x = 2131099848;
        public static final int far_btn_playlarge2x = 2131099849;
        public static final int far_btn_playlarge_pushed2x = 2131099850;
        public static final int far_btn_playsmall2x = 2131099851;
        public static final int far_btn_playsmall_pushed2x = 2131099852;
        public static final int far_btn_return2x = 2131099853;
        public static final int far_btn_return_disabled2x = 2131099854;
        public static final int far_btn_return_pushed2x = 2131099855;
        public static final int far_btn_video_enterfullscreen_style = 2131099856;
        public static final int far_btn_video_exitfullscreen_style = 2131099857;
        public static final int far_btn_video_pause_style = 2131099858;
        public static final int far_btn_video_play_style = 2131099859;
        public static final int far_btn_video_playlarge_style = 2131099860;
        public static final int far_btn_video_stop = 2131099861;
        public static final int far_btn_webview_close_style = 2131099862;
        public static final int far_btn_webview_forward_style = 2131099863;
        public static final int far_btn_webview_return_style = 2131099864;
        public static final int far_btn_webview_share_style = 2131099865;
        public static final int far_circle = 2131099866;
        public static final int far_ic_seekbar = 2131099867;
        public static final int far_link_blue = 2131099868;
        public static final int far_link_btn_anim = 2131099869;
        public static final int far_link_content_bg = 2131099870;
        public static final int far_link_white = 2131099871;
        public static final int far_logo_portrait = 2131099872;
        public static final int far_photo = 2131099873;
        public static final int far_plural_image_text = 2131099874;
        public static final int far_po_seekbar = 2131099875;
        public static final int far_record = 2131099876;
        public static final int far_reset = 2131099877;
        public static final int far_scan_box_left_bottom_scan = 2131099878;
        public static final int far_scan_box_left_top_scan = 2131099879;
        public static final int far_scan_box_right_bottom_scan = 2131099880;
        public static final int far_scan_box_right_top_scan = 2131099881;
        public static final int far_scanning = 2131099882;
        public static final int far_splash = 2131099883;
        public static final int far_switch_camera = 2131099884;
        public static final int far_text = 2131099885;
        public static final int far_text_background = 2131099886;
        public static final int far_thumbnail_sound_2x = 2131099887;
        public static final int far_toast_background = 2131099888;
    }

    public static final class id {
        public static final int btn_back_webview = 2131165227;
        public static final int btn_close_webview = 2131165228;
        public static final int btn_forward_webview = 2131165229;
        public static final int btn_share_webview = 2131165233;
        public static final int idRelativeLayout_ARO_Sound = 2131165311;
        public static final int id_scrollView_text = 2131165312;
        public static final int large_play_btn = 2131165338;
        public static final int loading = 2131165353;
        public static final int myprogressBar = 2131165369;
        public static final int overlay_container = 2131165379;
        public static final int sound_controller = 2131165478;
        public static final int sound_image = 2131165479;
        public static final int sound_layout = 2131165480;
        public static final int sound_mCurrentTime = 2131165481;
        public static final int sound_mDurationTime = 2131165482;
        public static final int sound_mFullscreenButton = 2131165483;
        public static final int sound_mPlayButton = 2131165484;
        public static final int sound_mSeekBar = 2131165485;
        public static final int sound_progress_bar = 2131165486;
        public static final int sound_rl = 2131165487;
        public static final int textViewDisplay = 2131165513;
        public static final int text_layout = 2131165514;
        public static final int unity_container = 2131165559;
        public static final int webview = 2131165567;
        public static final int webview_bottom_bar = 2131165568;
        public static final int webview_progress_bar = 2131165569;
    }

    public static final class layout {
        public static final int cocoar_sound = 2131296292;
        public static final int cocoar_sound_controller_bar = 2131296293;
        public static final int cocoar_text = 2131296294;
        public static final int cocoar_unity_core = 2131296295;
        public static final int history_webview = 2131296306;
    }

    public static final class string {
        public static final int WEBVIEW_ERROR_NO_NETWORK_CONNECTION_DESC = 2131492911;
        public static final int app_name = 2131492946;
        public static final int error_ssl = 2131492991;
        public static final int error_ssl_no = 2131492992;
        public static final int error_ssl_yes = 2131492993;
        public static final int no = 2131493034;
        public static final int ok = 2131493041;
        public static final int scan_weblink = 2131493073;
        public static final int screen_name_webview = 2131493090;
        public static final int share = 2131493100;
        public static final int yes = 2131493140;
    }

    public static final class styleable {
        public static final int CircleProgress_circle_finished_color = 0;
        public static final int CircleProgress_circle_max = 1;
        public static final int CircleProgress_circle_prefix_text = 2;
        public static final int CircleProgress_circle_progress = 3;
        public static final int CircleProgress_circle_suffix_text = 4;
        public static final int CircleProgress_circle_text_color = 5;
        public static final int CircleProgress_circle_text_size = 6;
        public static final int CircleProgress_circle_unfinished_color = 7;
        public static final int[] CircleProgress = {R.attr.circle_finished_color, R.attr.circle_max, R.attr.circle_prefix_text, R.attr.circle_progress, R.attr.circle_suffix_text, R.attr.circle_text_color, R.attr.circle_text_size, R.attr.circle_unfinished_color};
        public static final int Themes_arcProgressStyle = 0;
        public static final int Themes_circleProgressStyle = 1;
        public static final int Themes_donutProgressStyle = 2;
        public static final int[] Themes = {R.attr.arcProgressStyle, R.attr.circleProgressStyle, R.attr.donutProgressStyle};
    }
}
