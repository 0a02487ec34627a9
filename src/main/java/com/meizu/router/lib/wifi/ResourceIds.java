/*
 * Holds int constants named after string resources, gathered in the nested StringIds class;
 * nothing is computed, and the classes serve only as a namespace for the values.
 */
package com.meizu.router.lib.wifi;

/**
 * 字符串资源ID
 */
public final class ResourceIds {

    /**
     * Static and final, so callers write ResourceIds.StringIds.name without making any instance.
     */
    public static final class StringIds {
        /**
         * Each constant is a compile-time int, so javac copies its value into every class that
         * uses it; a change here only reaches callers once they are recompiled.
         */
        public static final int abc_action_bar_home_description = 2131230720;
        /**
         * Values do not follow the listing order: this one is 2131232092 while its neighbours
         * above and below are 2131230720 and 2131230721, so no id can be worked out from the one
         * next to it.
         */
        public static final int abc_action_bar_home_subtitle_description_format = 2131232092;
        public static final int abc_action_bar_up_description = 2131230721;
        public static final int abc_action_menu_overflow_description = 2131230722;
        public static final int abc_action_bar_home_description_format = 2131232091;
        public static final int abc_action_mode_done = 2131230723;
        public static final int abc_activity_chooser_view_see_all = 2131230724;
        public static final int abc_activitychooserview_choose_application = 2131230725;
        public static final int abc_search_hint = 2131232093;
        public static final int abc_searchview_description_clear = 2131230726;
        public static final int abc_searchview_description_query = 2131230727;
        public static final int abc_searchview_description_search = 2131230728;
        public static final int abc_searchview_description_submit = 2131230729;
        public static final int abc_searchview_description_voice = 2131230730;
        public static final int abc_shareactionprovider_share_with = 2131230731;
        public static final int abc_shareactionprovider_share_with_application = 2131230732;
        public static final int abc_toolbar_collapse_description = 2131232094;
        /**
         * Position in the list says nothing about the value; this name sits right after the abc
         * group but its value is 35 above 2131230721.
         */
        public static final int account_invalid_refresh_token = 2131230756;
        public static final int app_name = 2131230788;
        /**
         * The device_detail_speed names run 2131230853 through 2131230863 in listing order, eleven
         * consecutive values.
         */
        public static final int device_detail_speed_download = 2131230853;
        public static final int device_detail_speed_limit = 2131230854;
        public static final int device_detail_speed_limit_100K = 2131230855;
        public static final int device_detail_speed_limit_100M = 2131230856;
        public static final int device_detail_speed_limit_10M = 2131230857;
        public static final int device_detail_speed_limit_1K = 2131230858;
        public static final int device_detail_speed_limit_1M = 2131230859;
        public static final int device_detail_speed_limit_download = 2131230860;
        public static final int device_detail_speed_limit_upload = 2131230861;
        public static final int device_detail_speed_not_limit = 2131230862;
        public static final int device_detail_speed_upload = 2131230863;
        /**
         * The four dialog_update names take 2131232104 through 2131232107 in order.
         */
        public static final int dialog_update_content = 2131232104;
        public static final int dialog_update_text = 2131232105;
        public static final int dialog_update_version = 2131232106;
        public static final int dialog_update_version_size = 2131232107;
        public static final int home_device_rename_prompt = 2131231142;
        public static final int picker_hour = 2131231620;
        public static final int picker_minute = 2131231621;
        /**
         * The router_info_mode names take 2131231673 to 2131231676 and the wan_type names take
         * 2131231682 to 2131231685; values 2131231677 to 2131231681 are not used by this class.
         */
        public static final int router_info_mode_r13 = 2131231673;
        public static final int router_info_mode_r13pro = 2131231674;
        public static final int router_info_mode_r18 = 2131231675;
        public static final int router_info_mode_r18s = 2131231676;
        public static final int router_info_wan_type_apclient = 2131231682;
        public static final int router_info_wan_type_dhcp = 2131231683;
        public static final int router_info_wan_type_pppoe = 2131231684;
        public static final int router_info_wan_type_static = 2131231685;
        public static final int router_password_invalid = 2131231704;
        public static final int settings_wan_repeat_mode_suffix = 2131231901;
        public static final int status_bar_notification_info_overflow = 2131232229;
        /**
         * These three take 2131232232 to 2131232234, far from the util names below, which start at
         * 2131232015.
         */
        public static final int util_cancel = 2131232232;
        public static final int util_choice_confirm = 2131232233;
        public static final int util_choice_error = 2131232234;
        /**
         * From util_clear to util_common_open the values rise by one, except util_common_confirm,
         * which takes 2131232235 from a separate range.
         */
        public static final int util_clear = 2131232015;
        public static final int util_common_add = 2131232016;
        public static final int util_common_appStarting = 2131232017;
        public static final int util_common_cancel = 2131232018;
        public static final int util_common_close = 2131232019;
        public static final int util_common_confirm = 2131232235;
        public static final int util_common_next = 2131232020;
        public static final int util_common_no = 2131232021;
        public static final int util_common_ok = 2131232022;
        public static final int util_common_open = 2131232023;
        public static final int util_common_reload = 2131232024;
        public static final int util_common_research = 2131232025;
        /**
         * The value jumps from 2131232025 to 2131232027 here, so 2131232026 is not listed.
         */
        public static final int util_common_yes = 2131232027;
        public static final int util_copy_there = 2131232237;
        public static final int util_date_format_month_day = 2131232029;
        public static final int util_date_format_week_day = 2131232030;
        public static final int util_date_format_year_month_day = 2131232031;
        public static final int util_date_past_a_day = 2131232032;
        public static final int util_date_past_a_hour = 2131232033;
        public static final int util_date_past_a_minute = 2131232034;
        public static final int util_date_past_day_hour_min = 2131232035;
        public static final int util_date_past_days = 2131232036;
        public static final int util_date_past_hour = 2131232037;
        public static final int util_date_past_hour_min = 2131232038;
        public static final int util_date_past_hours = 2131232039;
        public static final int util_date_past_just_now = 2131232040;
        public static final int util_date_past_min = 2131232041;
        public static final int util_date_past_minutes = 2131232042;
        public static final int util_delete = 2131232043;
        public static final int util_delete_failure = 2131232044;
        public static final int util_delete_success = 2131232045;
        public static final int util_deleting = 2131232046;
        public static final int util_download = 2131232238;
        public static final int util_filter = 2131232047;
        public static final int util_hint = 2131232048;
        public static final int util_loading = 2131232049;
        public static final int util_loading_failure = 2131232050;
        public static final int util_more = 2131232053;
        public static final int util_more_git = 2131232054;
        public static final int util_more_info = 2131232055;
        public static final int util_more_mac = 2131232056;
        public static final int util_more_version = 2131232057;
        public static final int util_move = 2131232239;
        public static final int util_move_there = 2131232240;
        public static final int util_password_null_error = 2131232060;
        public static final int util_prompt_title = 2131232062;
        public static final int util_rename = 2131232063;
        public static final int util_rename_failure = 2131232241;
        public static final int util_rename_null_error = 2131232064;
        public static final int util_rename_success = 2131232242;
        public static final int util_repeat = 2131232065;
        public static final int util_save = 2131232067;
        public static final int util_save_failure = 2131232068;
        public static final int util_save_success = 2131232069;
        public static final int util_save_timeout = 2131232070;
        public static final int util_saving = 2131232071;
        public static final int util_set_failure = 2131232072;
        public static final int util_set_setting = 2131232073;
        public static final int util_set_success = 2131232074;
        public static final int util_set_timeout = 2131232075;
        public static final int util_time_format_12 = 2131232076;
        public static final int util_time_format_24 = 2131232077;
        public static final int util_timer_task = 2131232078;
        public static final int util_timer_time_end = 2131232079;
        public static final int util_timer_time_start = 2131232080;
        /**
         * From here to the end the values are consecutive, 2131232082 to 2131232090, and the abc
         * constants above take 2131232091 to 2131232094.
         */
        public static final int wheel_unit_hour_text = 2131232082;
        public static final int wheel_unit_minute_text = 2131232083;
        public static final int xlistview_footer_hint_bottom = 2131232084;
        public static final int xlistview_footer_hint_normal = 2131232085;
        public static final int xlistview_footer_hint_ready = 2131232086;
        public static final int xlistview_header_hint_loading = 2131232087;
        public static final int xlistview_header_hint_normal = 2131232088;
        public static final int xlistview_header_hint_ready = 2131232089;
        public static final int xlistview_header_last_time = 2131232090;

    }
}
