package com.jalnorio.mooc.mediaplayer;

public final class R {

    public static final class attr {
        public static final int currentProgress = 2130772013;
        public static final int innerColor = 2130772009;
        public static final int maxProgress = 2130772012;
        public static final int outerColor = 2130772010;
        public static final int progressColor = 2130772011;
        public static final int radius = 2130772007;
        public static final int strokeWidth = 2130772008;
        public static final int text = 2130772004;
        public static final int textColor = 2130772005;
        public static final int textSize = 2130772006;
    }

    public static final class color {
        public static final int paint_color = 2131427503;
        public static final int progress_seek_color = 2131427520;
        public static final int text_color = 2131427556;
        public static final int theme_color = 2131427563;
    }

    public static final class dimen {
        public static final int player_30_dp = 2131099857;
        public static final int player_50_dp = 2131099858;
        public static final int player_60_dp = 2131099859;
    }

    public static final class drawable {
        public static final int alpha_bg1 = 2130837573;
        public static final int alpha_bg2 = 2130837574;
        public static final int alpha_bg3 = 2130837575;
        public static final int back_new = 2130837577;
        public static final int fullscreen_new = 2130837760;
        public static final int light_bg_new = 2130837813;
        public static final int light_bricks_new = 2130837814;
        public static final int loading_new = 2130837838;
        public static final int pause_new = 2130837898;
        public static final int play_new = 2130837915;
        public static final int play_video = 2130837916;
        public static final int player_buffering_bg = 2130837917;
        public static final int player_loading_bg = 2130837918;
        public static final int popbox = 2130837919;
        public static final int progress_handdle_new = 2130837922;
        public static final int restore_new = 2130837938;
        public static final int reverse_new = 2130837939;
        public static final int shape = 2130837990;
        public static final int shape_seekbar = 2130837995;
        public static final int speed_new = 2130838032;
        public static final int text_color_elector = 2130838062;
        public static final int ver_progress = 2130838097;
        public static final int vol_handdle_new = 2130838099;
        public static final int vol_max_new = 2130838100;
        public static final int vol_medium_new = 2130838101;
        public static final int vol_mute_new = 2130838102;
        public static final int jalnorio_mediaplayer_buffering = 2130838104;
        public static final int jalnorio_mediaplayer_buffering_anim = 2130838105;
        public static final int jalnorio_mediaplayer_contract = 2130838106;
        public static final int jalnorio_mediaplayer_default_bg = 2130838107;
        public static final int jalnorio_mediaplayer_fullscreen = 2130838108;
        public static final int jalnorio_mediaplayer_fullscreen_big = 2130838109;
        public static final int jalnorio_mediaplayer_pause = 2130838110;
        public static final int jalnorio_mediaplayer_pause_big = 2130838111;
        public static final int jalnorio_mediaplayer_play = 2130838112;
        public static final int jalnorio_mediaplayer_play_big = 2130838113;
        public static final int jalnorio_mediaplayer_play_big_level = 2130838114;
        public static final int jalnorio_mediaplayer_play_next = 2130838115;
        public static final int jalnorio_mediaplayer_play_small_level = 2130838116;
        public static final int jalnorio_meidaplayer_seekbar_progress = 2130838117;
        public static final int jalnorio_meidaplayer_seekbar_thumb = 2130838118;
    }

    public static final class id {
        public static final int auto_layout = 2131493802;
        public static final int back_to = 2131493795;
        public static final int backgroundView = 2131493785;
        public static final int change_audio = 2131493805;
        public static final int course_title = 2131493796;
        public static final int download_speed = 2131494015;
        public static final int fr = 2131493790;
        public static final int fr_audio = 2131493804;
        public static final int json_fragment = 2131493782;
        public static final int json_surface_view = 2131494013;
        public static final int left = 2131493466;
        public static final int left_frame = 2131493800;
        public static final int left_tv = 2131493801;
        public static final int list_menu = 2131493822;
        public static final int list_menu_speed = 2131493973;
        public static final int ll_menu = 2131493612;
        public static final int loadingView = 2131493787;
        public static final int max_audio = 2131493806;
        public static final int mediacontroller = 2131493788;
        public static final int mediacontroller_fullscreen = 2131493793;
        public static final int mediacontroller_play_next = 2131493875;
        public static final int mediacontroller_play_pause = 2131493099;
        public static final int mediacontroller_quality_level = 2131494019;
        public static final int mediacontroller_seekbar = 2131493100;
        public static final int mediacontroller_time_current = 2131493101;
        public static final int mediacontroller_time_total = 2131493102;
        public static final int mp4_fragment = 2131494003;
        public static final int mp4_surface_view = 2131494012;
        public static final int network_info = 2131494017;
        public static final int no_audio = 2131493807;
        public static final int nothing = 2131493792;
        public static final int onlytextview = 2131493765;
        public static final int onlytextview_speed = 2131493764;
        public static final int prepare_failed = 2131494016;
        public static final int progress = 2131493876;
        public static final int progress1 = 2131493791;
        public static final int progress_sfp = 2131494014;
        public static final int right = 2131493467;
        public static final int right_frame = 2131493799;
        public static final int right_tv = 2131493261;
        public static final int seekInfo = 2131493786;
        public static final int seek_relative = 2131493789;
        public static final int speed = 2131493797;
        public static final int subtitle = 2131494018;
        public static final int surfaceView = 2131493784;
        public static final int surfaceViewContainer = 2131493783;
        public static final int title_controll_view = 2131493794;
        public static final int tv_05 = 2131493760;
        public static final int tv_1 = 2131493372;
        public static final int tv_15 = 2131493761;
        public static final int tv_2 = 2131493373;
        public static final int tv_25 = 2131493762;
        public static final int tv_3 = 2131493763;
        public static final int tv_cq = 2131493753;
        public static final int tv_gq = 2131493754;
        public static final int tv_js = 2131493756;
        public static final int tv_lc = 2131493755;
        public static final int tv_zd = 2131493757;
        public static final int ver_progress = 2131493803;
        public static final int view_definition = 2131493798;
        public static final int vol_tv = 2131493808;
    }

    public static final class layout {
        public static final int item_quilty_menu = 2130903157;
        public static final int item_speed_menu = 2130903159;
        public static final int item_speed_textview = 2130903160;
        public static final int item_text_view = 2130903161;
        public static final int json_player = 2130903166;
        public static final int listview_menu = 2130903177;
        public static final int mp4_player = 2130903191;
        public static final int speed_list_menu = 2130903249;
        public static final int video_control_layout = 2130903261;
        public static final int jalnorio_video_player_common_fragment = 2130903266;
        public static final int jalnorio_video_player_controller = 2130903267;
        public static final int jalnorio_video_player_fragment = 2130903268;
        public static final int jalnorio_video_player_mp4_fragment = 2130903269;
    }

    public static final class string {
        public static final int app_name = 2131034152;
    }

    public static final class style {
        public static final int AppTheme = 2131165307;
    }

    public static final class styleable {
        public static final int[] AnnProgress = {2130772004, 2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013};
        public static final int AnnProgress_text = 0;
        public static final int AnnProgress_textColor = 1;
        public static final int AnnProgress_textSize = 2;
        public static final int AnnProgress_radius = 3;
        public static final int AnnProgress_strokeWidth = 4;
        public static final int AnnProgress_innerColor = 5;
        public static final int AnnProgress_outerColor = 6;
        public static final int AnnProgress_progressColor = 7;
        public static final int AnnProgress_maxProgress = 8;
        public static final int AnnProgress_currentProgress = 9;
    }
}
