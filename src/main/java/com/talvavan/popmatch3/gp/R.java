package com.talvavan.popmatch3.gp;

public final class R {
	private R() {}

	public static final class drawable {
		private drawable() {}

		public static int he_oversea_fanhui = 2131165372;
		public static int he_oversea_guanbi = 2131165375;
		public static int he_oversea_title = 2131165380;
		public static int hesdk_notification_icon = 2131165393;
	}

	public static final class mipmap {
		private mipmap() {}

		public static int app_icon = 2131492864;
		public static int app_icon_round = 2131492865;
		public static int ic_launcher_background = 2131492866;
		public static int ic_launcher_foreground = 2131492867;
	}

	public static final class string {
		private string() {}

		public static int app_id = 2131623990;
		public static int app_name = 2131623991;
		public static int com_google_firebase_crashlytics_mapping_file_id = 2131623996;
		public static int default_web_client_id = 2131624040;
		public static int facebook_app_id = 2131624052;
		public static int facebook_client_token = 2131624053;
		public static int fb_login_protocol_scheme = 2131624057;
		public static int game_services_project_id = 2131624059;
		public static int game_view_content_description = 2131624060;
		public static int gcm_defaultSenderId = 2131624061;
		public static int google_api_key = 2131624062;
		public static int google_app_id = 2131624063;
		public static int google_crash_reporting_api_key = 2131624064;
		public static int google_storage_bucket = 2131624065;
		public static int project_id = 2131624169;
		public static int server_client_id = 2131624171;
	}

	public static final class style {
		private style() {}

		public static int BaseUnityTheme = 2131689670;
		public static int UnityThemeSelector = 2131689885;
		public static int UnityThemeSelector_Translucent = 2131689886;
	}

	public static final class xml {
		private xml() {}

		public static int network_security_config = 2131820553;
	}
}
