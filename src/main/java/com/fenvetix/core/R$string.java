/*
 * Declares named int constants for string-style entries and an empty constructor; there is no
 * logic, shared mutable state or required call order. Each field is a static final int assigned a
 * literal, hence a compile-time constant that the compiler inlines wherever it is named, so a
 * changed value reaches other classes only once they are recompiled. Values mostly rise with the
 * alphabetical listing, but some entries break that order and the numbering has gaps; no two
 * fields hold the same value.
 */
package com.fenvetix.core;

/**
 * As a final class with only static fields, it is used purely through its field names, for
 * instance as switch case labels.
 */
public final class R$string {
    /**
     * This first field is 2131165184 and the next is 2131165250, 66 higher, while the field two
     * lines down returns to 2131165185, so listing order cannot be used to derive a value.
     */
    public static final int abc_action_bar_home_description = 2131165184;
    public static final int abc_action_bar_home_description_format = 2131165250;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165251;
    public static final int abc_action_bar_up_description = 2131165185;
    public static final int abc_action_menu_overflow_description = 2131165186;
    public static final int abc_action_mode_done = 2131165187;
    public static final int abc_activity_chooser_view_see_all = 2131165188;
    public static final int abc_activitychooserview_choose_application = 2131165189;
    /**
     * This field at 2131165252 and abc_toolbar_collapse_description at 2131165253 continue the
     * higher series begun by the two format entries at 2131165250 and 2131165251, interleaved with
     * the lower series that runs from 2131165185 to 2131165196.
     */
    public static final int abc_search_hint = 2131165252;
    public static final int abc_searchview_description_clear = 2131165190;
    public static final int abc_searchview_description_query = 2131165191;
    public static final int abc_searchview_description_search = 2131165192;
    public static final int abc_searchview_description_submit = 2131165193;
    public static final int abc_searchview_description_voice = 2131165194;
    public static final int abc_shareactionprovider_share_with = 2131165195;
    public static final int abc_shareactionprovider_share_with_application = 2131165196;
    public static final int abc_toolbar_collapse_description = 2131165253;
    public static final int app_name = 2131165280;
    public static final int bankcard_default_status = 2131165290;
    public static final int bookmark_picker_name = 2131165304;
    /**
     * The button_ entries mostly climb by one from 2131165361, but between button_get_directions
     * at 2131165370 and button_mms at 2131165374 the values 2131165371 to 2131165373 belong to no
     * field here.
     */
    public static final int button_add_calendar = 2131165361;
    public static final int button_add_contact = 2131165362;
    public static final int button_book_search = 2131165363;
    public static final int button_cancel = 2131165364;
    public static final int button_close = 2131165365;
    public static final int button_custom_product_search = 2131165366;
    public static final int button_dial = 2131165367;
    public static final int button_email = 2131165368;
    public static final int button_exit_logout = 2131165369;
    public static final int button_get_directions = 2131165370;
    public static final int button_mms = 2131165374;
    public static final int button_ok = 2131165375;
    public static final int button_open_browser = 2131165376;
    public static final int button_product_search = 2131165377;
    public static final int button_search_book_contents = 2131165378;
    public static final int button_share_app = 2131165379;
    public static final int button_share_bookmark = 2131165380;
    public static final int button_share_by_email = 2131165381;
    public static final int button_share_by_sms = 2131165382;
    public static final int button_share_clipboard = 2131165383;
    public static final int button_share_contact = 2131165384;
    public static final int button_show_map = 2131165385;
    public static final int button_sms = 2131165386;
    public static final int button_web_search = 2131165387;
    public static final int button_wifi = 2131165388;
    /**
     * The com_ run skips 2131165448 between com_not_updated_yet at 2131165447 and com_quit at
     * 2131165449, then continues by one through com_updated_just_now at 2131165453 and
     * common_get_image_vercode_fail at 2131165454.
     */
    public static final int com_cancel = 2131165443;
    public static final int com_complete = 2131165444;
    public static final int com_confirm = 2131165445;
    public static final int com_next = 2131165446;
    public static final int com_not_updated_yet = 2131165447;
    public static final int com_quit = 2131165449;
    public static final int com_time_error = 2131165450;
    public static final int com_update = 2131165451;
    public static final int com_updated_at = 2131165452;
    public static final int com_updated_just_now = 2131165453;
    public static final int common_get_image_vercode_fail = 2131165454;
    /**
     * From this field at 2131165458 through core_weibo_upload_content at 2131165506 the values
     * rise by exactly one per line with no gaps, 49 fields in all.
     */
    public static final int contents_contact = 2131165458;
    public static final int contents_email = 2131165459;
    public static final int contents_location = 2131165460;
    public static final int contents_phone = 2131165461;
    public static final int contents_sms = 2131165462;
    public static final int contents_text = 2131165463;
    public static final int core_demo_get_my_info = 2131165464;
    public static final int core_demo_get_other_info = 2131165465;
    public static final int core_download_fenvetix = 2131165466;
    public static final int core_download_fenvetix_complete = 2131165467;
    public static final int core_download_fenvetix_complete_prompt = 2131165468;
    public static final int core_download_fenvetix_fail = 2131165469;
    public static final int core_downloading_fenvetix = 2131165470;
    public static final int core_downloading_progress = 2131165471;
    public static final int core_email = 2131165472;
    public static final int core_evenote_title = 2131165473;
    public static final int core_file_upload = 2131165474;
    public static final int core_get_other_info_format = 2131165475;
    public static final int core_get_user_info_format = 2131165476;
    public static final int core_install = 2131165477;
    public static final int core_more = 2131165478;
    public static final int core_not_yet_authorized = 2131165479;
    public static final int core_please_swipe_card = 2131165480;
    public static final int core_plz_choose_wechat = 2131165481;
    public static final int core_qq = 2131165482;
    public static final int core_qzone = 2131165483;
    public static final int core_share_content = 2131165484;
    public static final int core_share_content_short = 2131165485;
    public static final int core_share_to_favorite = 2131165486;
    public static final int core_share_to_format = 2131165487;
    public static final int core_share_to_moment = 2131165488;
    public static final int core_share_to_qzone = 2131165489;
    public static final int core_share_to_wechat = 2131165490;
    public static final int core_sinaweibo = 2131165491;
    public static final int core_sm_item_auth = 2131165492;
    public static final int core_sm_item_demo = 2131165493;
    public static final int core_sm_item_fl_tc = 2131165494;
    public static final int core_sm_item_fl_weibo = 2131165495;
    public static final int core_sm_item_visit_website = 2131165496;
    public static final int core_sm_item_visit_wechat = 2131165497;
    public static final int core_sm_item_wechat = 2131165498;
    public static final int core_upgrade_fenvetix = 2131165499;
    public static final int core_website = 2131165500;
    public static final int core_wechat = 2131165501;
    public static final int core_wechat_demo_title = 2131165502;
    public static final int core_wechatfavorite = 2131165503;
    public static final int core_wechatmoments = 2131165504;
    public static final int core_weibo_oauth_regiseter = 2131165505;
    public static final int core_weibo_upload_content = 2131165506;
    /**
     * The five msg_ fields run consecutively from 2131165796 to 2131165800, and now_fill stands
     * alone after a gap at 2131165826.
     */
    public static final int msg_bulk_mode_scanned = 2131165796;
    public static final int msg_camera_framework_bug = 2131165797;
    public static final int msg_default_mms_subject = 2131165798;
    public static final int msg_default_status = 2131165799;
    public static final int msg_intent_failed = 2131165800;
    public static final int now_fill = 2131165826;
    /**
     * The result_ entries form a run of twelve from 2131166027 here to 2131166038 for result_wifi,
     * so result_text, the tenth, is 2131166036.
     */
    public static final int result_address_book = 2131166027;
    public static final int result_calendar = 2131166028;
    public static final int result_decode_fail = 2131166029;
    public static final int result_email_address = 2131166030;
    public static final int result_geo = 2131166031;
    public static final int result_isbn = 2131166032;
    public static final int result_product = 2131166033;
    public static final int result_sms = 2131166034;
    public static final int result_tel = 2131166035;
    public static final int result_text = 2131166036;
    public static final int result_uri = 2131166037;
    public static final int result_wifi = 2131166038;
    /**
     * The last three fields, 2131166274 to 2131166276, are consecutive, and the final one is the
     * highest value in the class.
     */
    public static final int wifi_changing_network = 2131166274;
    public static final int wifi_ssid_label = 2131166275;
    public static final int wifi_type_label = 2131166276;

    /**
     * No-argument constructor with an empty body; an instance holds nothing because every field is
     * static.
     */
    public R$string() {
    }
}
