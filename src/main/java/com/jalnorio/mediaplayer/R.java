package com.jalnorio.mediaplayer;

public final class R {

    public static final class color {
        public static final int audio_view_background = 2131558414;
        public static final int bg_color = 2131558421;
        public static final int black = 2131558423;
        public static final int blue_color = 2131558426;
        public static final int blue_color_light = 2131558427;
        public static final int colorBike = 2131558452;
        public static final int colorBus = 2131558453;
        public static final int colorDefult = 2131558454;
        public static final int colorPrimary_light_trsp = 2131558458;
        public static final int colorRed = 2131558459;
        public static final int colorRun = 2131558460;
        public static final int colorUnBike = 2131558461;
        public static final int colorUnBus = 2131558462;
        public static final int colorUnRun = 2131558463;
        public static final int color_VtProgressBar = 2131558477;
        public static final int color_dialogbutton = 2131558484;
        public static final int color_line = 2131558489;
        public static final int grey = 2131558554;
        public static final int guidance_text_color = 2131558555;
        public static final int half_black_new = 2131558557;
        public static final int half_transparent = 2131558558;
        public static final int home_bg = 2131558563;
        public static final int home_card_color = 2131558564;
        public static final int home_item_bg = 2131558565;
        public static final int home_more = 2131558566;
        public static final int paint_color = 2131558606;
        public static final int popwindowbg = 2131558614;
        public static final int progress_seek_color = 2131558626;
        public static final int sdcard_space_bg_color = 2131558644;
        public static final int select_color = 2131558652;
        public static final int select_gray = 2131558653;
        public static final int shimmer_background_color = 2131558656;
        public static final int shimmer_color = 2131558657;
        public static final int text_color = 2131558666;
        public static final int text_color444 = 2131558667;
        public static final int text_color999 = 2131558668;
        public static final int text_color_dark = 2131558670;
        public static final int text_small_colorDefult = 2131558674;
        public static final int themeColor = 2131558676;
        public static final int theme_color = 2131558677;
        public static final int title_small_colorDefult = 2131558681;
        public static final int transparent = 2131558686;
        public static final int white = 2131558699;
    }

    public static final class drawable {
        public static final int jalnorio_mediaplayer_buffering = 2130838155;
        public static final int jalnorio_mediaplayer_buffering_anim = 2130838157;
        public static final int jalnorio_mediaplayer_contract = 2130838158;
        public static final int jalnorio_mediaplayer_default_bg = 2130838159;
        public static final int jalnorio_mediaplayer_fullscreen = 2130838160;
        public static final int jalnorio_mediaplayer_pause = 2130838163;
        public static final int jalnorio_mediaplayer_play = 2130838165;
        public static final int jalnorio_meidaplayer_seekbar_progress = 2130838171;
        public static final int jalnorio_meidaplayer_seekbar_thumb = 2130838172;
    }

    public static final class id {
        public static final int backgroundView = 2131690236;
        public static final int download_speed = 2131690631;
        public static final int loadingView = 2131690238;
        public static final int mediacontroller = 2131690241;
        public static final int mediacontroller_fullscreen = 2131690249;
        public static final int mediacontroller_play_pause = 2131689708;
        public static final int mediacontroller_quality_level = 2131690635;
        public static final int mediacontroller_seekbar = 2131689709;
        public static final int mediacontroller_time_current = 2131689710;
        public static final int mediacontroller_time_total = 2131689711;
        public static final int network_info = 2131690633;
        public static final int prepare_failed = 2131690632;
        public static final int seekInfo = 2131690237;
        public static final int subtitle = 2131690634;
        public static final int surfaceView = 2131690272;
        public static final int surfaceViewContainer = 2131690271;
    }

    public static final class layout {
        public static final int jalnorio_video_player_fragment = 2130968851;
    }

    public static final class string {
        public static final int app_name = 2131230775;
    }
}
