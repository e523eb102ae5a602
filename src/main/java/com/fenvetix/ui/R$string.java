/*
 * Holds int constants naming the program's string resources for the Android resource system, so
 * code can refer to a text such as ui_retry or pickerview_cancel by name rather than by number. As
 * with the layout IDs, every member is a static final int, there is no mutable state, and no call
 * has to happen before a field is read.
 */
package com.fenvetix.ui;

/**
 * Final and made only of static constants, so it cannot be extended and is used through its class
 * name alone.
 */
public final class R$string
{

    /**
     * String IDs share the type byte 0x07 after the 0x7f package byte, so 0x7f070000 is string
     * entry 0; the 0x07 here and the 0x03 in the layout IDs keep the two kinds apart even at equal
     * entry numbers.
     */
    public static final int abc_action_bar_home_description = 0x7f070000;
    /**
     * Fields are ordered by name, not by value: this entry is 0x42 (66) while the next field is
     * 0x01, so neighbouring fields may be far apart in ID.
     */
    public static final int abc_action_bar_home_description_format = 0x7f070042;
    public static final int abc_action_bar_home_subtitle_description_format = 0x7f070043;
    public static final int abc_action_bar_up_description = 0x7f070001;
    public static final int abc_action_menu_overflow_description = 0x7f070002;
    public static final int abc_action_mode_done = 0x7f070003;
    public static final int abc_activity_chooser_view_see_all = 0x7f070004;
    public static final int abc_activitychooserview_choose_application = 0x7f070005;
    public static final int abc_search_hint = 0x7f070044;
    public static final int abc_searchview_description_clear = 0x7f070006;
    public static final int abc_searchview_description_query = 0x7f070007;
    public static final int abc_searchview_description_search = 0x7f070008;
    public static final int abc_searchview_description_submit = 0x7f070009;
    public static final int abc_searchview_description_voice = 0x7f07000a;
    public static final int abc_shareactionprovider_share_with = 0x7f07000b;
    public static final int abc_shareactionprovider_share_with_application = 0x7f07000c;
    public static final int abc_toolbar_collapse_description = 0x7f070045;
    public static final int again_send = 0x7f07005a;
    public static final int app_name = 0x7f070060;
    public static final int card_end_num_bottom = 0x7f0700db;
    public static final int card_end_num_title = 0x7f0700dc;
    public static final int complete = 0x7f070110;
    public static final int day_name_format = 0x7f07014a;
    public static final int invalid_date = 0x7f0701f0;
    /**
     * Like every field here this is only an ID; the text stored under it lives in the resources,
     * not in this class, so reading the field never yields the string itself.
     */
    public static final int fenvetix_map_key = 0x7f070204;
    public static final int load_fail = 0x7f07022e;
    public static final int load_succeed = 0x7f07022f;
    public static final int loading1 = 0x7f070231;
    public static final int lockscreen_access_pattern_cell_added = 0x7f070236;
    public static final int lockscreen_access_pattern_cleared = 0x7f070237;
    public static final int lockscreen_access_pattern_detected = 0x7f070238;
    public static final int lockscreen_access_pattern_start = 0x7f070239;
    public static final int month_name_format = 0x7f070260;
    public static final int pickerview_cancel = 0x7f070296;
    public static final int pickerview_day = 0x7f070297;
    public static final int pickerview_hours = 0x7f070298;
    public static final int pickerview_minutes = 0x7f070299;
    public static final int pickerview_month = 0x7f07029a;
    public static final int pickerview_seconds = 0x7f07029b;
    public static final int pickerview_submit = 0x7f07029c;
    public static final int pickerview_year = 0x7f07029d;
    /**
     * The pull-to-load and pull-to-refresh labels run without gaps from 0x32d to 0x336, ten
     * entries in a row.
     */
    public static final int pull_to_load_loading_label = 0x7f07032d;
    public static final int pull_to_load_pull_label = 0x7f07032e;
    public static final int pull_to_load_release_label = 0x7f07032f;
    public static final int pull_to_load_tap_label = 0x7f070330;
    public static final int pull_to_refresh = 0x7f070331;
    public static final int pull_to_refresh_pull_label = 0x7f070332;
    public static final int pull_to_refresh_refreshing_label = 0x7f070333;
    public static final int pull_to_refresh_release_label = 0x7f070334;
    public static final int pull_to_refresh_tap_label = 0x7f070335;
    public static final int pullup_to_load = 0x7f070336;
    public static final int refresh_fail = 0x7f070340;
    public static final int refresh_succeed = 0x7f070341;
    public static final int refreshing = 0x7f070342;
    public static final int release_to_load = 0x7f070344;
    public static final int release_to_refresh = 0x7f070345;
    /**
     * All values are distinct, so two fields never name the same string; IDs that differ only in
     * the low bits, like 0x7f0703ce and 0x7f0703cf, are still separate resources.
     */
    public static final int text_CreditRecord = 0x7f0703ce;
    public static final int text_Performance = 0x7f0703cf;
    public static final int text_Society = 0x7f0703d0;
    public static final int text_Trans = 0x7f0703d1;
    public static final int text_degree = 0x7f0703d2;
    public static final int title_CreditRecord = 0x7f0703d8;
    public static final int title_Performance = 0x7f0703d9;
    public static final int title_Society = 0x7f0703da;
    public static final int title_Trans = 0x7f0703db;
    public static final int title_degree = 0x7f0703e1;
    /**
     * The fields from ui_SMS_verifyCode through ui_yes take 0x3f8 to 0x408 in one run of 17
     * entries.
     */
    public static final int ui_SMS_verifyCode = 0x7f0703f8;
    public static final int ui_back = 0x7f0703f9;
    public static final int ui_cancel = 0x7f0703fa;
    public static final int ui_certain = 0x7f0703fb;
    public static final int ui_count_prompt = 0x7f0703fc;
    public static final int ui_count_prompt2 = 0x7f0703fd;
    public static final int ui_email_error = 0x7f0703fe;
    public static final int ui_get_verifycode = 0x7f0703ff;
    public static final int ui_input_your_verifycode = 0x7f070400;
    public static final int ui_network_not_avaiable = 0x7f070401;
    public static final int ui_no = 0x7f070402;
    public static final int ui_progress_dialog_default_message = 0x7f070403;
    public static final int ui_progress_dialog_location_message = 0x7f070404;
    public static final int ui_progressbar_dialog_default_message = 0x7f070405;
    public static final int ui_progressbar_dialog_default_progress = 0x7f070406;
    public static final int ui_retry = 0x7f070407;
    public static final int ui_yes = 0x7f070408;
    /**
     * These are compile-time constants: classes reading these fields hold a copy of the number, so
     * changing a value here also needs those classes recompiled.
     */
    public static final int xlistview_footer_hint_normal = 0x7f07044a;
    public static final int xlistview_footer_hint_ready = 0x7f07044b;
    public static final int xlistview_header_hint_loading = 0x7f07044c;
    public static final int xlistview_header_hint_normal = 0x7f07044d;
    public static final int xlistview_header_hint_ready = 0x7f07044e;
    /**
     * Highest string ID in the class: 0x7f07044f, entry 0x44f or 1103.
     */
    public static final int xlistview_header_last_time = 0x7f07044f;

    /**
     * Public and empty; every field is static, so no instance is needed to read an ID and one
     * would hold no data.
     */
    public R$string()
    {
    }
}
