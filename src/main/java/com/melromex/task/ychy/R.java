package com.melromex.task.ychy;

public final class R {
    private R() {
    }
    public static final class color {
        private color() {
        }
        public static int black = 2131099681;
        public static int home_text_color_selector = 2131099745;
        public static int white = 2131100313;
    }
    public static final class drawable {
        private drawable() {
        }
        public static int baseline_article_24 = 2131230842;
        public static int bg_circle_ffffff = 2131230843;
        public static int bg_gray = 2131230844;
        public static int bg_seach = 2131230845;
        public static int bt_disabled = 2131230846;
        public static int bt_normal = 2131230847;
        public static int bt_small = 2131230848;
        public static int btn_bg = 2131230849;
        public static int dashboard_selector = 2131230858;
        public static int home_selector = 2131230864;
        public static int home_text_color_selector = 2131230865;
        public static int ic_baseline_search_24 = 2131230867;
        public static int ic_dashboard_black_24dp = 2131230870;
        public static int ic_dashboard_light_24dp = 2131230871;
        public static int ic_home_black_24dp = 2131230872;
        public static int ic_home_light_24dp = 2131230873;
        public static int ic_launcher_background = 2131230875;
        public static int ic_launcher_foreground = 2131230876;
        public static int ic_settings_black_24dp = 2131230885;
        public static int ic_settings_light_24dp = 2131230886;
        public static int ico_bg_pass = 2131230887;
        public static int ico_bg_phone = 2131230888;
        public static int ico_bg_user = 2131230889;
        public static int ico_bg_vercode = 2131230890;
        public static int ico_collection = 2131230891;
        public static int ico_contactus = 2131230892;
        public static int ico_head_demo = 2131230893;
        public static int ico_hezuo = 2131230894;
        public static int ico_kefu = 2131230895;
        public static int ico_left = 2131230896;
        public static int ico_right = 2131230897;
        public static int ico_service = 2131230898;
        public static int ico_shoucang_nm = 2131230899;
        public static int ico_shoucang_on = 2131230900;
        public static int ico_wechat = 2131230901;
        public static int ico_wode_on = 2131230902;
        public static int ico_wodexinxi = 2131230903;
        public static int linear_line_vertical = 2131230904;
        public static int linearlayout_underline = 2131230905;
        public static int login_role_bg = 2131230906;
        public static int logo_demo = 2131230907;
        public static int menu_top_selected = 2131230929;
        public static int settings_selector = 2131230980;
        public static int underline_999999 = 2131231025;
    }
    public static final class id {
        private id() {
        }
        public static int btnWen = 2131296355;
        public static int cb_agreement = 2131296368;
        public static int et_accounts = 2131296453;
        public static int et_email = 2131296454;
        public static int et_nickname = 2131296455;
        public static int et_pass = 2131296456;
        public static int et_pass_b = 2131296457;
        public static int et_pass_old = 2131296458;
        public static int et_phone = 2131296459;
        public static int et_search = 2131296461;
        public static int et_sms_code = 2131296462;
        public static int et_vercode = 2131296463;
        public static int ib_search = 2131296500;
        public static int iv_back = 2131296518;
        public static int iv_head = 2131296522;
        public static int iv_head_img = 2131296523;
        public static int iv_img = 2131296524;
        public static int iv_qrcode = 2131296525;
        public static int iv_shoucang = 2131296526;
        public static int iv_vercode = 2131296527;
        public static int ll_business = 2131296543;
        public static int ll_collection_list = 2131296544;
        public static int ll_email = 2131296545;
        public static int ll_kefu = 2131296546;
        public static int ll_logoff = 2131296547;
        public static int ll_nickname = 2131296548;
        public static int ll_pass = 2131296549;
        public static int ll_phone = 2131296550;
        public static int ll_qrcode = 2131296554;
        public static int ll_uphone = 2131296556;
        public static int ll_user_info = 2131296557;
        public static int lv = 2131296559;
        public static int lv_recipes_list = 2131296560;
        public static int lv_title = 2131296561;
        public static int rb_dashboard = 2131296665;
        public static int rb_doctor = 2131296666;
        public static int rb_home = 2131296667;
        public static int rb_settings = 2131296668;
        public static int rg = 2131296671;
        public static int rl_tab = 2131296678;
        public static int sv = 2131296761;
        public static int tv1 = 2131296808;
        public static int tv2 = 2131296809;
        public static int tv3 = 2131296810;
        public static int tv4 = 2131296811;
        public static int tv_account = 2131296812;
        public static int tv_agreement = 2131296813;
        public static int tv_agreement2 = 2131296814;
        public static int tv_agreement3 = 2131296815;
        public static int tv_cancel = 2131296817;
        public static int tv_change_head = 2131296818;
        public static int tv_content = 2131296822;
        public static int tv_email = 2131296827;
        public static int tv_getpass = 2131296828;
        public static int tv_goodat = 2131296829;
        public static int tv_homepag = 2131296830;
        public static int tv_honor = 2131296831;
        public static int tv_info = 2131296833;
        public static int tv_log_off = 2131296836;
        public static int tv_login = 2131296837;
        public static int tv_logout = 2131296838;
        public static int tv_more = 2131296839;
        public static int tv_motto = 2131296840;
        public static int tv_name = 2131296841;
        public static int tv_next = 2131296842;
        public static int tv_nickname = 2131296843;
        public static int tv_office = 2131296844;
        public static int tv_ok = 2131296845;
        public static int tv_phone = 2131296846;
        public static int tv_prev = 2131296848;
        public static int tv_qrcode = 2131296851;
        public static int tv_qrcode_tip = 2131296852;
        public static int tv_regis = 2131296853;
        public static int tv_role = 2131296856;
        public static int tv_sb_code = 2131296857;
        public static int tv_select_head = 2131296858;
        public static int tv_shared = 2131296859;
        public static int tv_sms_code = 2131296860;
        public static int tv_social = 2131296861;
        public static int tv_speciality = 2131296862;
        public static int tv_sure = 2131296863;
        public static int tv_title = 2131296865;
        public static int tv_uphone = 2131296867;
        public static int vp = 2131296883;
        public static int wv_content = 2131296892;
    }
    public static final class layout {
        private layout() {
        }
        public static int activity_agreement = 2131492892;
        public static int activity_get_password = 2131492893;
        public static int activity_get_password2 = 2131492894;
        public static int activity_log_off = 2131492895;
        public static int activity_login = 2131492896;
        public static int activity_main = 2131492897;
        public static int activity_modify_email = 2131492898;
        public static int activity_modify_head = 2131492899;
        public static int activity_modify_nickname = 2131492900;
        public static int activity_modify_password = 2131492901;
        public static int activity_modify_phone = 2131492902;
        public static int activity_news_details = 2131492903;
        public static int activity_register = 2131492904;
        public static int activity_register2 = 2131492905;
        public static int activity_search = 2131492906;
        public static int activity_user_info = 2131492907;
        public static int activity_zan_list = 2131492908;
        public static int fragment_dashboard = 2131492925;
        public static int fragment_doctor = 2131492926;
        public static int fragment_home = 2131492927;
        public static int fragment_settings = 2131492928;
        public static int item_news_list_item = 2131492929;
        public static int news_list_item = 2131492981;
        public static int privacy_policy = 2131492988;
    }
    public static final class mipmap {
        private mipmap() {
        }
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
        public static int ic_sy = 2131623938;
    }
    public static final class string {
        private string() {
        }
        public static int app_name = 2131820572;
        public static int hello_blank_fragment = 2131820589;
    }
    public static final class style {
        private style() {
        }
        public static int Base_Theme_YcASProject = 2131886195;
        public static int Theme_YcASProject = 2131886697;
    }
    public static final class xml {
        private xml() {
        }
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017154;
    }
}
