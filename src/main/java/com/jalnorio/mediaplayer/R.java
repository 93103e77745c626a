package com.jalnorio.mediaplayer;

public final class R {
	
	public static final class id {
		public static final int surfaceViewContainer = 0x7f0c0397;
		public static final int surfaceView = 0x7f0c0398;
		public static final int backgroundView = 0x7f0c0399;
		public static final int loadingView = 0x7f0c039b;
		public static final int mediacontroller = 0x7f0c039c;
		public static final int seekInfo = 0x7f0c039a;
		
		public static final int mediacontroller_play_pause = 0x7f0c00eb;
		public static final int mediacontroller_seekbar = 0x7f0c00ec;
		public static final int mediacontroller_time_current = 0x7f0c00ed;
		public static final int mediacontroller_time_total = 0x7f0c00ee;
		public static final int mediacontroller_fullscreen = 0x7f0c03a1;
		public static final int mediacontroller_quality_level = 0x7f0c0483;  //清晰度
		public static final int network_info = 0x7f0c0481;
		public static final int subtitle = 0x7f0c0482;
		public static final int prepare_failed = 0x7f0c0480;
		public static final int download_speed = 0x7f0c047f;
	}
	
	public static final class layout {
		public static final int jalnorio_video_player_fragment = 0x7f0300e4;
	}
	
	public static final class drawable {
		public static final int jalnorio_mediaplayer_default_bg = 0x7f02025b;
		public static final int jalnorio_meidaplayer_seekbar_thumb = 0x7f020266;
		public static final int jalnorio_meidaplayer_seekbar_progress = 0x7f020265;
		public static final int jalnorio_mediaplayer_buffering = 0x7f020258;		// buffering
		public static final int  jalnorio_mediaplayer_buffering_anim=0x7f020259;
		public static final int jalnorio_mediaplayer_fullscreen = 0x7f02025c;
		public static final int jalnorio_mediaplayer_contract = 0x7f02025a;
		
		public static final int jalnorio_mediaplayer_play = 0x7f020260;
		public static final int jalnorio_mediaplayer_pause = 0x7f02025e;

	}

}
