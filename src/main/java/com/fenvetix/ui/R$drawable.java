/*
 * Holds int identifiers for drawable resources, one public static final field per image, shape or
 * selector. View code passes a name such as R$drawable.nav_back to Resources.getDrawable,
 * ImageView.setImageResource or View.setBackgroundResource, and the platform loads the matching
 * file for the current density and theme. There are no methods or mutable state, and each field is
 * a compile-time constant inlined into callers, so a changed value takes effect only in code
 * recompiled against it. Every value lies between 2130837504 and 2130838298, 0x7F020000 to
 * 0x7F02031A: high byte 0x7F for the application package, type byte 0x02 for all fields here, low
 * 16 bits the entry index.
 */
package com.fenvetix.ui;

/**
 * Declared final and made only of static constants, so each identifier is read through the class
 * name and the class gains nothing from an instance or a subclass.
 */
public final class R$drawable
{
    /**
     * The first field also holds the smallest value, 2130837504, entry index 0 of the type. Unlike
     * the dimension identifiers, the abc_ drawables run in field order with no gaps, 59 entries
     * from 2130837504 to 2130837562.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837504;
    public static final int abc_btn_borderless_material = 2130837505;
    public static final int abc_btn_check_material = 2130837506;
    public static final int abc_btn_check_to_on_mtrl_000 = 2130837507;
    public static final int abc_btn_check_to_on_mtrl_015 = 2130837508;
    public static final int abc_btn_default_mtrl_shape = 2130837509;
    public static final int abc_btn_radio_material = 2130837510;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837511;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837512;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 2130837513;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 2130837514;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837515;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837516;
    public static final int abc_cab_background_internal_bg = 2130837517;
    public static final int abc_cab_background_top_material = 2130837518;
    public static final int abc_cab_background_top_mtrl_alpha = 2130837519;
    public static final int abc_dialog_material_background_dark = 2130837520;
    public static final int abc_dialog_material_background_light = 2130837521;
    public static final int abc_edit_text_material = 2130837522;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837523;
    public static final int abc_ic_clear_mtrl_alpha = 2130837524;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837525;
    public static final int abc_ic_go_search_api_mtrl_alpha = 2130837526;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837527;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2130837528;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837529;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837530;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837531;
    public static final int abc_ic_menu_share_mtrl_alpha = 2130837532;
    public static final int abc_ic_search_api_mtrl_alpha = 2130837533;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837534;
    public static final int abc_item_background_holo_dark = 2130837535;
    public static final int abc_item_background_holo_light = 2130837536;
    public static final int abc_list_divider_mtrl_alpha = 2130837537;
    public static final int abc_list_focused_holo = 2130837538;
    public static final int abc_list_longpressed_holo = 2130837539;
    public static final int abc_list_pressed_holo_dark = 2130837540;
    public static final int abc_list_pressed_holo_light = 2130837541;
    public static final int abc_list_selector_background_transition_holo_dark = 2130837542;
    public static final int abc_list_selector_background_transition_holo_light = 2130837543;
    public static final int abc_list_selector_disabled_holo_dark = 2130837544;
    public static final int abc_list_selector_disabled_holo_light = 2130837545;
    public static final int abc_list_selector_holo_dark = 2130837546;
    public static final int abc_list_selector_holo_light = 2130837547;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837548;
    public static final int abc_popup_background_mtrl_mult = 2130837549;
    public static final int abc_ratingbar_full_material = 2130837550;
    public static final int abc_spinner_mtrl_am_alpha = 2130837551;
    public static final int abc_spinner_textfield_background_material = 2130837552;
    public static final int abc_switch_thumb_material = 2130837553;
    public static final int abc_switch_track_mtrl_alpha = 2130837554;
    public static final int abc_tab_indicator_material = 2130837555;
    public static final int abc_tab_indicator_mtrl_alpha = 2130837556;
    public static final int abc_text_cursor_mtrl_alpha = 2130837557;
    public static final int abc_textfield_activated_mtrl_alpha = 2130837558;
    public static final int abc_textfield_default_mtrl_alpha = 2130837559;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2130837560;
    public static final int abc_textfield_search_default_mtrl_alpha = 2130837561;
    public static final int abc_textfield_search_material = 2130837562;
    /**
     * After the abc_ block the values jump: alerttopbg is 2130837578 and anim is 2130837579. From
     * here on, neighbouring fields often differ by more than one, so no field's value can be
     * worked out from another's.
     */
    public static final int alerttopbg = 2130837578;
    /**
     * anim is held under the drawable type like every field in this class. Its identifier is
     * therefore loaded through the drawable APIs.
     */
    public static final int anim = 2130837579;
    public static final int bg_corner_light = 2130837600;
    public static final int bg_login_gray_selector = 2130837619;
    public static final int bg_login_gray_selector_light = 2130837620;
    public static final int bg_maxscroller = 2130837622;
    public static final int bg_navbar_bottom_line = 2130837623;
    public static final int black_tag_graid = 2130837635;
    public static final int corner_item_normal = 2130837694;
    public static final int corner_item_pressed = 2130837695;
    public static final int dialog_bg_img = 2130837705;
    public static final int editext_dele = 2130837715;
    /**
     * gesture_create_grid_bg and gesture_create_grid_selected, then gesture_password,
     * gesture_password_err and gesture_password_pre, hold consecutive values from 2130837725 to
     * 2130837729. Showing a different state means passing a different one of these identifiers to
     * the same view.
     */
    public static final int gesture_create_grid_bg = 2130837725;
    public static final int gesture_create_grid_selected = 2130837726;
    public static final int gesture_password = 2130837727;
    public static final int gesture_password_err = 2130837728;
    public static final int gesture_password_pre = 2130837729;
    /**
     * ic_contacts (2130837774) and icon_contacts (2130837789) are separate resources with separate
     * values. The same holds for the other ic_ and icon_ pairs, so the two prefixes cannot be
     * swapped.
     */
    public static final int ic_contacts = 2130837774;
    public static final int ic_history = 2130837775;
    public static final int ic_identity = 2130837776;
    public static final int ic_performance = 2130837778;
    public static final int ic_trans = 2130837779;
    public static final int icon_contacts = 2130837789;
    public static final int icon_history = 2130837799;
    public static final int icon_identity = 2130837800;
    public static final int icon_performance = 2130837810;
    public static final int icon_predilection = 2130837811;
    public static final int icon_sport_green = 2130837821;
    public static final int l_bg_box_normal = 2130837877;
    public static final int l_calendar_bg_selector = 2130837878;
    public static final int l_delete = 2130837879;
    public static final int l_edit_clear_normal = 2130837880;
    public static final int l_edit_clear_pressed = 2130837881;
    public static final int l_edit_delete_selector = 2130837882;
    public static final int l_month_border_bg = 2130837883;
    public static final int l_right_arrow = 2130837884;
    public static final int l_searchlist_selector = 2130837885;
    public static final int l_today_textview_border = 2130837886;
    /**
     * load_failed, load_succeed and loading hold consecutive values, 2130837930 to 2130837932.
     */
    public static final int load_failed = 2130837930;
    public static final int load_succeed = 2130837931;
    public static final int loading = 2130837932;
    public static final int nav_back = 2130837980;
    public static final int nav_close = 2130837984;
    public static final int navsubmenu_checked = 2130837992;
    /**
     * off_btn (2130838015) and on_btn (2130838018) are not adjacent. The two
     * office_waitingbar_indicator entries, 2130838016 and 2130838017, sit between them by value as
     * well as by name.
     */
    public static final int off_btn = 2130838015;
    public static final int office_waitingbar_indicator = 2130838016;
    public static final int office_waitingbar_indicator_sel = 2130838017;
    public static final int on_btn = 2130838018;
    /**
     * pic_point_select and pic_point_unselect hold 2130838025 and 2130838026, a consecutive pair.
     */
    public static final int pic_point_select = 2130838025;
    public static final int pic_point_unselect = 2130838026;
    public static final int progress_horizontal_1 = 2130838056;
    /**
     * The five pull_end_image_frame_ entries hold consecutive values, so frame n is 2130838056 +
     * n. For example, frame 03 is 2130838056 + 3 = 2130838059. Any code that steps through them by
     * offset relies on that adjacency.
     */
    public static final int pull_end_image_frame_01 = 2130838057;
    public static final int pull_end_image_frame_02 = 2130838058;
    public static final int pull_end_image_frame_03 = 2130838059;
    public static final int pull_end_image_frame_04 = 2130838060;
    public static final int pull_end_image_frame_05 = 2130838061;
    public static final int pull_icon_big = 2130838062;
    public static final int pull_image = 2130838063;
    public static final int pull_to_refresh_second_anim = 2130838064;
    public static final int pull_to_refresh_third_anim = 2130838065;
    public static final int pullup_icon_big = 2130838066;
    /**
     * refresh_bg_01 and refresh_bg_02 hold the consecutive values 2130838077 and 2130838078.
     */
    public static final int refresh_bg_01 = 2130838077;
    public static final int refresh_bg_02 = 2130838078;
    public static final int refresh_failed = 2130838079;
    public static final int refresh_succeed = 2130838080;
    public static final int refreshing = 2130838081;
    /**
     * The eight refreshing_image_frame_ entries run from 2130838082 to 2130838089, and refreshing,
     * one line above, holds 2130838081. As a result, refreshing + n gives frame n: frame 05 is
     * 2130838081 + 5 = 2130838086.
     */
    public static final int refreshing_image_frame_01 = 2130838082;
    public static final int refreshing_image_frame_02 = 2130838083;
    public static final int refreshing_image_frame_03 = 2130838084;
    public static final int refreshing_image_frame_04 = 2130838085;
    public static final int refreshing_image_frame_05 = 2130838086;
    public static final int refreshing_image_frame_06 = 2130838087;
    public static final int refreshing_image_frame_07 = 2130838088;
    public static final int refreshing_image_frame_08 = 2130838089;
    public static final int selector_pickerview_btn = 2130838109;
    public static final int sr_refresh = 2130838159;
    /**
     * token_download and token_download_bg hold the consecutive values 2130838185 and 2130838186.
     */
    public static final int token_download = 2130838185;
    public static final int token_download_bg = 2130838186;
    public static final int ui_add_green = 2130838192;
    /**
     * The four ui_bargraph_bg_ colour entries run consecutively from 2130838193 to 2130838196.
     * ui_bargraph_select_bg follows at 2130838198, so adding 4 to the first does not reach it.
     */
    public static final int ui_bargraph_bg_blue = 2130838193;
    public static final int ui_bargraph_bg_green = 2130838194;
    public static final int ui_bargraph_bg_sport = 2130838195;
    public static final int ui_bargraph_bg_white = 2130838196;
    public static final int ui_bargraph_select_bg = 2130838198;
    public static final int ui_base_dialog_bg = 2130838199;
    public static final int ui_bg_box_normal = 2130838200;
    public static final int ui_bg_light_blue_selector = 2130838201;
    public static final int ui_btn_bodor_green_selector = 2130838202;
    public static final int ui_btn_bodor_green_white_selector = 2130838203;
    public static final int ui_btn_credits_score_green_selector = 2130838204;
    public static final int ui_btn_gray_selector = 2130838205;
    /**
     * ui_check_off, ui_check_on and ui_check_selector hold consecutive values, 2130838206 to
     * 2130838208.
     */
    public static final int ui_check_off = 2130838206;
    public static final int ui_check_on = 2130838207;
    public static final int ui_check_selector = 2130838208;
    public static final int ui_choose_cancel = 2130838209;
    public static final int ui_choose_done = 2130838210;
    public static final int ui_clear_green = 2130838211;
    public static final int ui_common_item_selector = 2130838212;
    public static final int ui_corner_item_selector = 2130838213;
    public static final int ui_dialog_bg_drawable = 2130838214;
    /**
     * The left, middle, right and single dialog button backgrounds hold consecutive values,
     * 2130838215 to 2130838218.
     */
    public static final int ui_dialog_left_button_bg_drawable = 2130838215;
    public static final int ui_dialog_middle_button_bg_drawble = 2130838216;
    public static final int ui_dialog_right_button_bg_drawable = 2130838217;
    public static final int ui_dialog_single_button_bg_drawable = 2130838218;
    public static final int ui_frame_loading = 2130838219;
    public static final int ui_input_box = 2130838220;
    /**
     * ui_input_box is 2130838220, and the left, middle and right input pieces follow at 2130838221
     * to 2130838223.
     */
    public static final int ui_input_left = 2130838221;
    public static final int ui_input_middle = 2130838222;
    public static final int ui_input_right = 2130838223;
    public static final int ui_jiaoyi_jilu_center_menu_bg = 2130838224;
    public static final int ui_jiaoyi_jilu_right_menu_bg = 2130838225;
    public static final int ui_list_check = 2130838226;
    /**
     * The twelve ui_loading_ frames hold consecutive values, so frame n is 2130838226 + n, and
     * that base is ui_list_check's own value. For example, frame 12 is 2130838226 + 12 =
     * 2130838238.
     */
    public static final int ui_loading_01 = 2130838227;
    public static final int ui_loading_02 = 2130838228;
    public static final int ui_loading_03 = 2130838229;
    public static final int ui_loading_04 = 2130838230;
    public static final int ui_loading_05 = 2130838231;
    public static final int ui_loading_06 = 2130838232;
    public static final int ui_loading_07 = 2130838233;
    public static final int ui_loading_08 = 2130838234;
    public static final int ui_loading_09 = 2130838235;
    public static final int ui_loading_10 = 2130838236;
    public static final int ui_loading_11 = 2130838237;
    public static final int ui_loading_12 = 2130838238;
    public static final int ui_loc = 2130838239;
    public static final int ui_progress_bg = 2130838240;
    public static final int ui_progressbar_bg = 2130838241;
    public static final int ui_pw_is_set = 2130838242;
    public static final int ui_search_icon = 2130838243;
    public static final int ui_selector_dialog_common_btn = 2130838244;
    public static final int ui_waterdrop = 2130838245;
    /**
     * ui_wheel_bg and ui_wheel_val hold the consecutive values 2130838246 and 2130838247.
     */
    public static final int ui_wheel_bg = 2130838246;
    public static final int ui_wheel_val = 2130838247;
    public static final int ui_white_bg_gray_border = 2130838248;
    /**
     * The two xlistview_ arrows (2130838295, 2130838296) and the two z_arrow_ entries (2130838297,
     * 2130838298) form one consecutive run at the top of the range.
     */
    public static final int xlistview_down_arrow = 2130838295;
    public static final int xlistview_up_arrow = 2130838296;
    public static final int z_arrow_down = 2130838297;
    /**
     * Holds the largest value in the class, 2130838298 (0x7F02031A). Its low 16 bits, 0x031A =
     * 794, are the entry index counted from 2130837504.
     */
    public static final int z_arrow_up = 2130838298;
}
