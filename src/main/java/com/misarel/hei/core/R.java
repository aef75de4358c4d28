package com.misarel.hei.core;

/**
 * Helper class for referencing resources.
 */
public final class R {
    private R() {
    }

    /**
     * anim related constants
     */
    public static final class anim {
        private anim() {
        }

        public static int rotate_anim = 0x7f01001d;
        public static int translate_in = 0x7f01001e;
    }

    /**
     * bool related constants
     */
    public static final class bool {
        private bool() {
        }

        public static int he_passport_privacy_link_underline = 0x7f040005;
    }

    /**
     * color related constants
     */
    public static final class color {
        private color() {
        }

        public static int action_sheet_blue = 0x7f05001b;
        public static int alert_negative_btn = 0x7f05001c;
        public static int alert_passport_negative_btn = 0x7f05001d;
        public static int alert_passport_positive_btn = 0x7f05001e;
        public static int alert_positive_btn = 0x7f05001f;
        public static int background_tab_pressed = 0x7f050026;
        public static int black = 0x7f050027;
        public static int black_tran30 = 0x7f050028;
        public static int blue_03A9F4 = 0x7f05002a;
        public static int btn_text_first_color = 0x7f050037;
        public static int btn_text_second_color = 0x7f050038;
        public static int claret = 0x7f05003f;
        public static int colorAccent = 0x7f050040;
        public static int colorPrimary = 0x7f050041;
        public static int colorPrimaryDark = 0x7f050042;
        public static int color_38afff = 0x7f050044;
        public static int color_passport_line = 0x7f050045;
        public static int default_text_color = 0x7f050062;
        public static int et_passport_hint = 0x7f050076;
        public static int et_txt_color = 0x7f050077;
        public static int get_code_color_disable = 0x7f05007a;
        public static int get_code_color_enable = 0x7f05007b;
        public static int gray_background = 0x7f05007c;
        public static int green = 0x7f05007d;
        public static int grey = 0x7f05007e;
        public static int grey_E1E1E1 = 0x7f05007f;
        public static int he_passport_getcode_text_color = 0x7f050080;
        public static int he_passport_tip_color = 0x7f050081;
        public static int he_text_color = 0x7f050082;
        public static int line_default_color = 0x7f050085;
        public static int link_color = 0x7f050086;
        public static int list_view_item_org = 0x7f050087;
        public static int list_view_item_white = 0x7f050088;
        public static int main_color = 0x7f05008a;
        public static int qqscan = 0x7f0500bd;
        public static int red = 0x7f0500be;
        public static int transparent = 0x7f0500ce;
        public static int txt_hint_color = 0x7f0500cf;
        public static int white = 0x7f0500d0;
    }

    /**
     * dimen related constants
     */
    public static final class dimen {
        private dimen() {
        }

        public static int dialog_radius = 0x7f060099;
    }

    /**
     * drawable related constants
     */
    public static final class drawable {
        private drawable() {
        }

        public static int he_alert_btn = 0x7f070092;
        public static int he_alert_btn_left = 0x7f070093;
        public static int he_alert_btn_left_sel = 0x7f070094;
        public static int he_alert_btn_right = 0x7f070095;
        public static int he_alert_btn_right_sel = 0x7f070096;
        public static int he_alert_btn_sel = 0x7f070097;
        public static int he_alert_dialog_left_selector = 0x7f070098;
        public static int he_alert_dialog_right_selector = 0x7f070099;
        public static int he_alert_dialog_selector = 0x7f07009a;
        public static int he_arrow = 0x7f07009b;
        public static int he_arrow_close = 0x7f07009c;
        public static int he_arrow_dowm_black = 0x7f07009d;
        public static int he_arrow_down = 0x7f07009e;
        public static int he_arrow_left = 0x7f07009f;
        public static int he_arrow_return = 0x7f0700a0;
        public static int he_arrow_up = 0x7f0700a1;
        public static int he_bg_btn_clicked = 0x7f0700a2;
        public static int he_bg_btn_count = 0x7f0700a3;
        public static int he_bg_btn_normal = 0x7f0700a4;
        public static int he_bg_dialog_login = 0x7f0700a5;
        public static int he_btn_cancel_nomal = 0x7f0700a6;
        public static int he_btn_cancel_pressed = 0x7f0700a7;
        public static int he_btn_confirm_nomal = 0x7f0700a8;
        public static int he_btn_confirm_pressed = 0x7f0700a9;
        public static int he_dialog_bg = 0x7f0700aa;
        public static int he_dialog_btn_cancel = 0x7f0700ab;
        public static int he_dialog_btn_confirm = 0x7f0700ac;
        public static int he_dialog_btn_normal = 0x7f0700ad;
        public static int he_dialog_btn_pressed = 0x7f0700ae;
        public static int he_dialog_btn_selector = 0x7f0700af;
        public static int he_dialog_close = 0x7f0700b0;
        public static int he_dialog_passport_btn_first_bg = 0x7f0700b1;
        public static int he_dialog_passport_btn_normal = 0x7f0700b2;
        public static int he_dialog_passport_btn_pressed = 0x7f0700b3;
        public static int he_dialog_passport_btn_second_bg = 0x7f0700b4;
        public static int he_dialog_passport_btn_stroke_normal = 0x7f0700b5;
        public static int he_dialog_passport_btn_stroke_pressed = 0x7f0700b6;
        public static int he_edit_bg = 0x7f0700b7;
        public static int he_et_svg_ic_hide_password_24dp = 0x7f0700b9;
        public static int he_et_svg_ic_show_password_24dp = 0x7f0700ba;
        public static int he_gray_dialog_close = 0x7f0700bb;
        public static int he_passport_cb = 0x7f0700c5;
        public static int he_passport_delete_history_root_bg = 0x7f0700c6;
        public static int he_passport_dialog_bg = 0x7f0700c7;
        public static int he_passport_dialog_close = 0x7f0700c8;
        public static int he_pwd_hide = 0x7f0700c9;
        public static int he_pwd_show = 0x7f0700ca;
        public static int he_scrollbar_thumb = 0x7f0700cb;
        public static int he_scrollbar_track = 0x7f0700cc;
        public static int he_title_back = 0x7f0700cd;
        public static int he_title_close = 0x7f0700ce;
        public static int he_vciv_et_cursor = 0x7f0700cf;
        public static int ic_cb_checked = 0x7f0700d2;
        public static int ic_cb_normal = 0x7f0700d3;
        public static int ic_passport_back = 0x7f0700d9;
        public static int keyboard_blue = 0x7f0700db;
        public static int keyboard_delete = 0x7f0700dc;
        public static int keyboard_key = 0x7f0700dd;
        public static int keyboard_key_bg = 0x7f0700de;
        public static int keyboard_key_bg_c = 0x7f0700df;
        public static int keyboard_white = 0x7f0700e0;
        public static int logo = 0x7f0700e2;
        public static int logo2 = 0x7f0700e3;
        public static int logo_passport = 0x7f0700e4;
        public static int onekey_email = 0x7f0700fd;
        public static int onekey_facebook = 0x7f0700fe;
        public static int onekey_google = 0x7f0700ff;
        public static int onekey_guest = 0x7f070100;
        public static int onekey_mobile = 0x7f070101;
        public static int onekey_qq = 0x7f070102;
        public static int onekey_twitter = 0x7f070103;
        public static int onekey_wechat = 0x7f070104;
        public static int onekey_weibo = 0x7f070105;
        public static int wifi = 0x7f070109;
        public static int windmill = 0x7f07010a;
    }

    /**
     * id related constants
     */
    public static final class id {
        private id() {
        }

        public static int btn_guideline = 0x7f08006f;
        public static int btn_neg = 0x7f080070;
        public static int btn_pos = 0x7f080071;
        public static int div_line = 0x7f0800b0;
        public static int guideline = 0x7f0800d5;
        public static int he_account_btn_confirm = 0x7f0800d6;
        public static int he_account_btn_confirm2 = 0x7f0800d7;
        public static int he_account_btn_confirm3 = 0x7f0800d8;
        public static int he_account_btn_pwd_accout = 0x7f0800d9;
        public static int he_account_email_btn_forget = 0x7f0800da;
        public static int he_account_email_btn_login = 0x7f0800db;
        public static int he_account_email_btn_regist = 0x7f0800dc;
        public static int he_account_email_btn_regist1 = 0x7f0800dd;
        public static int he_account_email_btn_regist_getcode = 0x7f0800de;
        public static int he_account_email_et = 0x7f0800df;
        public static int he_account_email_et_pwd = 0x7f0800e0;
        public static int he_account_email_et_regist_account = 0x7f0800e1;
        public static int he_account_email_et_regist_accountpwd = 0x7f0800e2;
        public static int he_account_email_fragment = 0x7f0800e3;
        public static int he_account_email_iv_accountpwd = 0x7f0800e4;
        public static int he_account_email_iv_regist_accountpwd = 0x7f0800e5;
        public static int he_account_email_rel_back = 0x7f0800e6;
        public static int he_account_email_rel_close = 0x7f0800e7;
        public static int he_account_email_rel_login = 0x7f0800e8;
        public static int he_account_email_rel_regist = 0x7f0800e9;
        public static int he_account_email_tv_hint = 0x7f0800ea;
        public static int he_account_email_tv_title = 0x7f0800eb;
        public static int he_account_et_code = 0x7f0800ec;
        public static int he_account_et_num = 0x7f0800ed;
        public static int he_account_lin_msg = 0x7f0800ee;
        public static int he_account_lv_country = 0x7f0800ef;
        public static int he_account_rel_code = 0x7f0800f0;
        public static int he_account_rel_login = 0x7f0800f1;
        public static int he_account_rel_login_code = 0x7f0800f2;
        public static int he_account_tv_code_select = 0x7f0800f3;
        public static int he_account_tv_hint = 0x7f0800f4;
        public static int he_account_tv_login_code_title = 0x7f0800f5;
        public static int he_account_tv_msg = 0x7f0800f6;
        public static int he_account_tv_num = 0x7f0800f7;
        public static int he_account_tv_tips = 0x7f0800f8;
        public static int he_exit_btn_cancel = 0x7f0800f9;
        public static int he_exit_btn_confirm = 0x7f0800fa;
        public static int he_exitgame_msg = 0x7f0800fb;
        public static int he_keyboard_view = 0x7f0800fd;
        public static int he_login_btn_back = 0x7f0800fe;
        public static int he_login_btn_close = 0x7f0800ff;
        public static int he_login_btn_confirm = 0x7f080100;
        public static int he_login_et_code = 0x7f080101;
        public static int he_login_et_num = 0x7f080102;
        public static int he_login_icon = 0x7f080103;
        public static int he_login_iv_select = 0x7f080104;
        public static int he_login_lv_country = 0x7f080105;
        public static int he_login_name = 0x7f080106;
        public static int he_login_rel_code = 0x7f080107;
        public static int he_login_rel_login = 0x7f080108;
        public static int he_login_tv_code_select = 0x7f080109;
        public static int he_login_tv_country = 0x7f08010a;
        public static int he_login_tv_countrycode = 0x7f08010b;
        public static int he_login_tv_msg = 0x7f08010c;
        public static int he_login_tv_num = 0x7f08010d;
        public static int he_login_tv_tips = 0x7f08010e;
        public static int he_login_tv_title = 0x7f08010f;
        public static int he_namesync_btn_close = 0x7f080110;
        public static int he_namesync_btn_confirm = 0x7f080111;
        public static int he_namesync_btn_rename = 0x7f080112;
        public static int he_namesync_tv_msg = 0x7f080113;
        public static int he_namesync_tv_title = 0x7f080114;
        public static int he_passport_back = 0x7f080115;
        public static int he_passport_btn_confirm = 0x7f080116;
        public static int he_passport_btn_forget = 0x7f080117;
        public static int he_passport_btn_getcode = 0x7f080118;
        public static int he_passport_btn_login = 0x7f080119;
        public static int he_passport_btn_next_register = 0x7f08011a;
        public static int he_passport_btn_register = 0x7f08011b;
        public static int he_passport_cb_privacy = 0x7f08011c;
        public static int he_passport_cl_local_number = 0x7f08011d;
        public static int he_passport_cl_privacy = 0x7f08011e;
        public static int he_passport_close = 0x7f08011f;
        public static int he_passport_con_forget = 0x7f080120;
        public static int he_passport_email_tip = 0x7f080121;
        public static int he_passport_et_email = 0x7f080122;
        public static int he_passport_et_email_code = 0x7f080123;
        public static int he_passport_et_phone = 0x7f080124;
        public static int he_passport_et_phone_bg = 0x7f080125;
        public static int he_passport_et_phone_code = 0x7f080126;
        public static int he_passport_et_phone_code_bg = 0x7f080127;
        public static int he_passport_et_pwd = 0x7f080128;
        public static int he_passport_extra_layout = 0x7f080129;
        public static int he_passport_fl_history_list = 0x7f08012a;
        public static int he_passport_forget_btn_comfirm = 0x7f08012b;
        public static int he_passport_forget_btn_getcode = 0x7f08012c;
        public static int he_passport_forget_et_code = 0x7f08012d;
        public static int he_passport_forget_et_code_bg = 0x7f08012e;
        public static int he_passport_forget_et_email = 0x7f08012f;
        public static int he_passport_forget_et_pwd = 0x7f080130;
        public static int he_passport_forget_et_pwd2 = 0x7f080131;
        public static int he_passport_forget_header = 0x7f080132;
        public static int he_passport_header = 0x7f080133;
        public static int he_passport_input_account = 0x7f080134;
        public static int he_passport_issue = 0x7f080135;
        public static int he_passport_iv_account_icon = 0x7f080136;
        public static int he_passport_logo = 0x7f080137;
        public static int he_passport_other_login = 0x7f080138;
        public static int he_passport_other_login_cl = 0x7f080139;
        public static int he_passport_phone_country_code = 0x7f08013a;
        public static int he_passport_phone_country_code_line = 0x7f08013b;
        public static int he_passport_phone_local_number = 0x7f08013c;
        public static int he_passport_phone_local_number_line = 0x7f08013d;
        public static int he_passport_phone_tip = 0x7f08013e;
        public static int he_passport_rel_login = 0x7f08013f;
        public static int he_passport_rel_register = 0x7f080140;
        public static int he_passport_retry_email_code_resend = 0x7f080141;
        public static int he_passport_retry_email_code_tip = 0x7f080142;
        public static int he_passport_rv_country = 0x7f080143;
        public static int he_passport_rv_history_list = 0x7f080144;
        public static int he_passport_sv_login = 0x7f080145;
        public static int he_passport_tv_privacy = 0x7f080146;
        public static int he_rel_keyboard = 0x7f080149;
        public static int he_rel_namevarify = 0x7f08014a;
        public static int he_retry_btn_close = 0x7f08014b;
        public static int he_retry_btn_confirm = 0x7f08014c;
        public static int he_retry_tv_msg = 0x7f08014d;
        public static int he_retry_tv_title = 0x7f08014e;
        public static int he_sc_namesync = 0x7f08014f;
        public static int he_sc_namevarify = 0x7f080150;
        public static int he_verify_btn_close = 0x7f080151;
        public static int he_verify_btn_confirm = 0x7f080152;
        public static int he_verify_btn_switch = 0x7f080153;
        public static int he_verify_et_id = 0x7f080154;
        public static int he_verify_et_id_layout = 0x7f080155;
        public static int he_verify_et_name = 0x7f080156;
        public static int he_verify_et_name_layout = 0x7f080157;
        public static int he_verify_tv_id_title = 0x7f080158;
        public static int he_verify_tv_msg = 0x7f080159;
        public static int he_verify_tv_name_title = 0x7f08015a;
        public static int he_verify_tv_title = 0x7f08015b;
        public static int img_line = 0x7f08016a;
        public static int iv_history_arrow = 0x7f080172;
        public static int iv_history_delete = 0x7f080173;
        public static int iv_history_login_type = 0x7f080174;
        public static int lLayout_bg = 0x7f080177;
        public static int ll_btn = 0x7f080185;
        public static int login_container = 0x7f080187;
        public static int pop_window_close = 0x7f0801b5;
        public static int pop_window_webview = 0x7f0801b6;
        public static int root_layout = 0x7f0801c4;
        public static int tv_country_code = 0x7f08022f;
        public static int tv_country_name = 0x7f080230;
        public static int tv_history_account = 0x7f080231;
        public static int tv_history_last_time = 0x7f080232;
        public static int txt_msg = 0x7f080233;
        public static int txt_title = 0x7f080234;
        public static int v_other_login_line = 0x7f08023c;
        public static int v_passport_privacy = 0x7f08023d;
        public static int v_phone_bottom_line = 0x7f08023e;
        public static int v_phone_code_bottom_line = 0x7f08023f;
        public static int v_phone_code_line = 0x7f080240;
    }

    /**
     * layout related constants
     */
    public static final class layout {
        private layout() {
        }

        public static int activity_passport_dialog = 0x7f0b001c;
        public static int dialog_fragment_login = 0x7f0b0034;
        public static int he_exitgame = 0x7f0b0038;
        public static int he_fragment_passport_email = 0x7f0b0039;
        public static int he_fragment_passport_email_code = 0x7f0b003a;
        public static int he_fragment_passport_forget = 0x7f0b003b;
        public static int he_fragment_passport_history_login = 0x7f0b003c;
        public static int he_fragment_passport_mobile = 0x7f0b003d;
        public static int he_login_account = 0x7f0b003e;
        public static int he_login_email_home = 0x7f0b003f;
        public static int he_login_email_regist = 0x7f0b0040;
        public static int he_login_lv_country = 0x7f0b0041;
        public static int he_login_phonenum = 0x7f0b0042;
        public static int he_login_phonenum_code = 0x7f0b0043;
        public static int he_login_phonenum_home = 0x7f0b0044;
        public static int he_namesync = 0x7f0b0045;
        public static int he_nameverify = 0x7f0b0046;
        public static int he_nameverify_retry = 0x7f0b0047;
        public static int he_passport_item_login_type = 0x7f0b0048;
        public static int he_view_alert_dialog = 0x7f0b0049;
        public static int he_view_passport_bottom = 0x7f0b004a;
        public static int he_view_passport_delete_history_dialog = 0x7f0b004b;
        public static int he_view_passport_header = 0x7f0b004c;
        public static int he_window_web_layout = 0x7f0b004e;
        public static int item_rv_country = 0x7f0b004f;
        public static int item_rv_histroy = 0x7f0b0050;
        public static int view_passport_privacy = 0x7f0b006e;
    }

    /**
     * string related constants
     */
    public static final class string {
        private string() {
        }

        public static int he_exit_cancel = 0x7f0e0082;
        public static int he_exit_confrim = 0x7f0e0083;
        public static int he_exit_title = 0x7f0e0084;
        public static int he_login = 0x7f0e0085;
        public static int he_login_confrim = 0x7f0e0086;
        public static int he_login_email_account = 0x7f0e0087;
        public static int he_login_email_input_code = 0x7f0e0088;
        public static int he_login_email_input_tips = 0x7f0e0089;
        public static int he_login_email_regist = 0x7f0e008a;
        public static int he_login_email_sendto = 0x7f0e008b;
        public static int he_login_error_account_formeterror = 0x7f0e008c;
        public static int he_login_error_account_invalid = 0x7f0e008d;
        public static int he_login_error_account_noexist = 0x7f0e008e;
        public static int he_login_error_account_pwderror = 0x7f0e008f;
        public static int he_login_error_code_empty = 0x7f0e0090;
        public static int he_login_error_code_invalid = 0x7f0e0091;
        public static int he_login_error_common = 0x7f0e0092;
        public static int he_login_error_email_configerror = 0x7f0e0093;
        public static int he_login_error_email_invalid = 0x7f0e0094;
        public static int he_login_error_email_senderror = 0x7f0e0095;
        public static int he_login_error_expired = 0x7f0e0096;
        public static int he_login_error_pwd_formeterror = 0x7f0e0097;
        public static int he_login_error_regist_duplicate = 0x7f0e0098;
        public static int he_login_error_sdk = 0x7f0e0099;
        public static int he_login_error_send_limit = 0x7f0e009a;
        public static int he_login_failed = 0x7f0e009b;
        public static int he_login_forget = 0x7f0e009c;
        public static int he_login_getcode = 0x7f0e009d;
        public static int he_login_getcode_again = 0x7f0e009e;
        public static int he_login_getcode_failed = 0x7f0e009f;
        public static int he_login_inputcode = 0x7f0e00a0;
        public static int he_login_inputnum = 0x7f0e00a1;
        public static int he_login_inputpwd = 0x7f0e00a2;
        public static int he_login_issue = 0x7f0e00a3;
        public static int he_login_localnum = 0x7f0e00a4;
        public static int he_login_name_antititle = 0x7f0e00a5;
        public static int he_login_name_tips = 0x7f0e00a6;
        public static int he_login_name_tips2 = 0x7f0e00a7;
        public static int he_login_name_tips3 = 0x7f0e00a8;
        public static int he_login_next = 0x7f0e00a9;
        public static int he_login_noaccount = 0x7f0e00aa;
        public static int he_login_other = 0x7f0e00ab;
        public static int he_login_other_account = 0x7f0e00ac;
        public static int he_login_phone_input_code = 0x7f0e00ad;
        public static int he_login_phone_input_pwd = 0x7f0e00ae;
        public static int he_login_phone_input_tips = 0x7f0e00af;
        public static int he_login_phone_number = 0x7f0e00b0;
        public static int he_login_phone_pwd = 0x7f0e00b1;
        public static int he_login_phone_sendto = 0x7f0e00b2;
        public static int he_login_phonecode_error = 0x7f0e00b3;
        public static int he_login_phonenum = 0x7f0e00b4;
        public static int he_login_phonenum_error = 0x7f0e00b5;
        public static int he_login_phonenum_login = 0x7f0e00b6;
        public static int he_login_regist = 0x7f0e00b7;
        public static int he_mobile_tip_content_null = 0x7f0e00b8;
        public static int he_onekey_login = 0x7f0e00b9;
        public static int he_passport_bind = 0x7f0e00bb;
        public static int he_passport_code_resend = 0x7f0e00bc;
        public static int he_passport_email_bind_tip = 0x7f0e00bd;
        public static int he_passport_email_login_tip = 0x7f0e00be;
        public static int he_passport_email_register_done = 0x7f0e00bf;
        public static int he_passport_email_register_tip = 0x7f0e00c0;
        public static int he_passport_email_resetpwd_success = 0x7f0e00c1;
        public static int he_passport_email_send_tip = 0x7f0e00c2;
        public static int he_passport_get_code = 0x7f0e00c3;
        public static int he_passport_input_new_pwd = 0x7f0e00c4;
        public static int he_passport_input_pwd_again = 0x7f0e00c5;
        public static int he_passport_login_name_email = 0x7f0e00c6;
        public static int he_passport_login_name_facebook = 0x7f0e00c7;
        public static int he_passport_login_name_google = 0x7f0e00c8;
        public static int he_passport_login_name_guest = 0x7f0e00c9;
        public static int he_passport_login_name_mobile = 0x7f0e00ca;
        public static int he_passport_login_name_qq = 0x7f0e00cb;
        public static int he_passport_login_name_twitter = 0x7f0e00cc;
        public static int he_passport_login_name_wechat = 0x7f0e00cd;
        public static int he_passport_login_name_weibo = 0x7f0e00ce;
        public static int he_passport_mobile_bind_cannot = 0x7f0e00cf;
        public static int he_passport_phone_login_tip = 0x7f0e00d0;
        public static int he_passport_privacy = 0x7f0e00d1;
        public static int he_passport_privacy_agreement = 0x7f0e00d2;
        public static int he_passport_privacy_error_toast = 0x7f0e00d3;
        public static int he_passport_privacy_user_agreement = 0x7f0e00d4;
        public static int he_passport_resend_email_code_tip_txt = 0x7f0e00d5;
        public static int he_passport_txt_local_number = 0x7f0e00d6;
        public static int he_permission_camera = 0x7f0e00d7;
        public static int he_permission_cancel = 0x7f0e00d8;
        public static int he_permission_ok = 0x7f0e00d9;
        public static int he_reset_pwd_not_match = 0x7f0e00da;
        public static int he_store_uninstall = 0x7f0e00db;
        public static int he_store_unsuport = 0x7f0e00dc;
        public static int he_switch_icon_toast = 0x7f0e00dd;
        public static int he_txt_failed = 0x7f0e00de;
        public static int he_txt_successfully = 0x7f0e00df;
        public static int txt_cancel = 0x7f0e00ed;
        public static int txt_confirm = 0x7f0e00ee;
        public static int txt_passport_history_delete_msg = 0x7f0e00ef;
        public static int txt_prompt = 0x7f0e00f0;
    }

    /**
     * style related constants
     */
    public static final class style {
        private style() {
        }

        public static int AlertDialogStyle = 0x7f0f0003;
        public static int CommonActivityTheme = 0x7f0f00ca;
        public static int HeActivityDialog = 0x7f0f00cb;
        public static int HeDialog = 0x7f0f00cc;
        public static int HePassportDeleteHistoryDialogStyle = 0x7f0f00cd;
        public static int HeRvScrollbarStyle = 0x7f0f00ce;
        public static int TransparentActivity = 0x7f0f019b;
        public static int TransparentActivityTheme = 0x7f0f019c;
    }

    /**
     * xml related constants
     */
    public static final class xml {
        private xml() {
        }

        public static int he_file_paths = 0x7f110005;
        public static int keyboard_symbols = 0x7f110007;
        public static int net_security_config = 0x7f110008;
    }
}
