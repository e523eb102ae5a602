/*
 * Defines a flat table of named int constants, all public, static and final, with no methods, so
 * callers only read values from it. Most constants get their value in the declaration. A smaller
 * set is declared blank and filled in by the static initializer at the end, which runs once when
 * the class is first initialized. Across the whole class the values strictly rise in declaration
 * order, so no two names share a value and any value maps back to at most one name.
 */
package com.fenvetix.platform;

/**
 * Declared final, so it cannot be subclassed; every member is static, so code reads the fields
 * through the class name and never needs an instance.
 */
public final class R$drawable
{
    /**
     * Each field with a constant initializer is a compile-time constant: javac copies the literal
     * into every class that reads it, and it may serve as a switch case label. Changing one of
     * these values has no effect on already-compiled callers until they are rebuilt too. This
     * first run is consecutive, rising by exactly one per line from 2130837504 to 2130837562,
     * which covers 59 names.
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
     * From here the values still rise with each line but no longer by one. The step from the
     * previous run is 16 (2130837562 to 2130837578), and later steps vary, so no value can be
     * worked out from a neighbour's position; read each literal.
     */
    public static final int alerttopbg = 2130837578;
    public static final int anim = 2130837579;
    public static final int bg_corner_light = 2130837600;
    /**
     * Blank final, declared without a value, so it is not a compile-time constant: it is read at
     * run time after class initialization, it is not copied into callers, and it cannot be a case
     * label. Java requires the static block to assign it exactly once; leaving it out or assigning
     * it twice is a compile error. Its value, 2130837619, still sits between bg_corner_light and
     * bg_maxscroller, which keeps the rising order.
     */
    public static final int bg_login_gray_selector;
    public static final int bg_login_gray_selector_light;
    public static final int bg_maxscroller = 2130837622;
    public static final int bg_navbar_bottom_line = 2130837623;
    public static final int black_tag_graid = 2130837635;
    public static final int btn_about = 2130837636;
    public static final int btn_back = 2130837640;
    public static final int btn_backspace = 2130837641;
    public static final int btn_choose_blue = 2130837642;
    public static final int btn_flash = 2130837651;
    public static final int camera_back = 2130837660;
    public static final int camera_back_nomal = 2130837661;
    public static final int camera_back_pressed = 2130837662;
    public static final int check_selector = 2130837683;
    public static final int core_saoma_line = 2130837688;
    public static final int core_sharelogo_qq = 2130837689;
    public static final int core_sharelogo_qzone = 2130837690;
    public static final int core_sharelogo_sinaweibo = 2130837691;
    public static final int core_sharelogo_wechat = 2130837692;
    public static final int core_sharelogo_wechatmoments = 2130837693;
    public static final int corner_item_normal = 2130837694;
    public static final int corner_item_pressed = 2130837695;
    /**
     * default_head and default_head_bg are blank like bg_login_gray_selector and are later set to
     * 2130837698 and 2130837699. With default_head_set at 2130837700 the three form a consecutive
     * run, even though two of them get their values somewhere else.
     */
    public static final int default_head;
    public static final int default_head_bg;
    public static final int default_head_set = 2130837700;
    public static final int dialog_bg_img = 2130837705;
    public static final int down_arrow = 2130837714;
    public static final int editext_dele = 2130837715;
    public static final int err = 2130837716;
    public static final int ex_doc = 2130837717;
    public static final int ex_folder = 2130837718;
    public static final int flash_camera_on = 2130837720;
    public static final int flash_off = 2130837721;
    public static final int flash_on = 2130837722;
    public static final int folder = 2130837723;
    public static final int gesture_create_grid_bg = 2130837725;
    public static final int gesture_create_grid_selected = 2130837726;
    public static final int gesture_password = 2130837727;
    public static final int gesture_password_err = 2130837728;
    public static final int gesture_password_pre = 2130837729;
    public static final int gh = 2130837730;
    /**
     * The six ic_ names run consecutively from 2130837774 to 2130837779. The icon_ names after
     * them step unevenly (2130837789, 2130837799, 2130837800, 2130837810, 2130837811, 2130837821),
     * so similar name prefixes do not imply adjacent values.
     */
    public static final int ic_contacts = 2130837774;
    public static final int ic_history = 2130837775;
    public static final int ic_identity = 2130837776;
    public static final int ic_launcher = 2130837777;
    public static final int ic_performance = 2130837778;
    public static final int ic_trans = 2130837779;
    public static final int icon_contacts = 2130837789;
    public static final int icon_history = 2130837799;
    public static final int icon_identity = 2130837800;
    public static final int icon_performance = 2130837810;
    public static final int icon_predilection = 2130837811;
    public static final int icon_sport_green = 2130837821;
    public static final int img_card_back = 2130837838;
    public static final int img_card_valid = 2130837839;
    public static final int img_credit_card = 2130837840;
    public static final int img_debit_card = 2130837841;
    /**
     * The four scanner frames are consecutive, so frame n holds 2130837848 plus n; for example,
     * img_scanner_frame_3 is 2130837851.
     */
    public static final int img_scanner_frame_1 = 2130837849;
    public static final int img_scanner_frame_2 = 2130837850;
    public static final int img_scanner_frame_3 = 2130837851;
    public static final int img_scanner_frame_4 = 2130837852;
    public static final int info_bg = 2130837856;
    public static final int info_btn = 2130837857;
    public static final int info_c = 2130837858;
    public static final int info_word = 2130837859;
    /**
     * Both jiaoyi names are blank: the down icon gets 2130837869 and the up icon 2130837870. The
     * static block assigns up before down, which is harmless because nothing reads either field
     * between the two stores.
     */
    public static final int jiaoyi_jilu_center_menu_down_icon;
    public static final int jiaoyi_jilu_center_menu_up_icon;
    public static final int l_bg_box_normal = 2130837877;
    public static final int l_calendar_bg_selector = 2130837878;
    public static final int l_delete = 2130837879;
    public static final int l_edit_clear_normal = 2130837880;
    public static final int l_edit_clear_pressed = 2130837881;
    /**
     * Blank and set to 2130837882, which lies between l_edit_clear_pressed at 2130837881 and
     * l_month_border_bg at 2130837883, so the l_ group from l_bg_box_normal to
     * l_today_textview_border is one unbroken run.
     */
    public static final int l_edit_delete_selector;
    public static final int l_month_border_bg = 2130837883;
    public static final int l_right_arrow = 2130837884;
    public static final int l_searchlist_selector = 2130837885;
    public static final int l_today_textview_border = 2130837886;
    public static final int line_lb = 2130837888;
    public static final int line_lt = 2130837889;
    public static final int line_rb = 2130837890;
    public static final int line_rt = 2130837891;
    /**
     * The linkface_ names form a run of 34 consecutive values, from 2130837894 through 2130837927,
     * one per line with no skips.
     */
    public static final int linkface_alert_btn_left_pressed = 2130837894;
    public static final int linkface_alert_btn_right_pressed = 2130837895;
    public static final int linkface_alert_btn_single_pressed = 2130837896;
    public static final int linkface_alertdialog_left_selector = 2130837897;
    public static final int linkface_alertdialog_right_selector = 2130837898;
    public static final int linkface_alertdialog_single_selector = 2130837899;
    public static final int linkface_blink1 = 2130837900;
    public static final int linkface_blink2 = 2130837901;
    public static final int linkface_close = 2130837902;
    public static final int linkface_dialog_bg_img = 2130837903;
    public static final int linkface_mask = 2130837904;
    public static final int linkface_mouth1 = 2130837905;
    public static final int linkface_mouth2 = 2130837906;
    public static final int linkface_nod = 2130837907;
    public static final int linkface_openmouth = 2130837908;
    public static final int linkface_pitch1 = 2130837909;
    public static final int linkface_pitch2 = 2130837910;
    public static final int linkface_pitch3 = 2130837911;
    public static final int linkface_pitch4 = 2130837912;
    public static final int linkface_pitch5 = 2130837913;
    public static final int linkface_round_button = 2130837914;
    public static final int linkface_round_shape = 2130837915;
    public static final int linkface_shakehead = 2130837916;
    public static final int linkface_trans_bg = 2130837917;
    public static final int linkface_ui_dialog_left_button_bg_drawable = 2130837918;
    public static final int linkface_ui_dialog_middle_button_bg_drawble = 2130837919;
    public static final int linkface_ui_dialog_right_button_bg_drawable = 2130837920;
    public static final int linkface_ui_dialog_single_button_bg_drawable = 2130837921;
    public static final int linkface_wink = 2130837922;
    public static final int linkface_yaw1 = 2130837923;
    public static final int linkface_yaw2 = 2130837924;
    public static final int linkface_yaw3 = 2130837925;
    public static final int linkface_yaw4 = 2130837926;
    public static final int linkface_yaw5 = 2130837927;
    public static final int live_ui_common_item_selector = 2130837929;
    public static final int load_failed = 2130837930;
    public static final int load_succeed = 2130837931;
    public static final int loading = 2130837932;
    public static final int locker_btn_def = 2130837934;
    public static final int locker_btn_down = 2130837935;
    /**
     * All four log_ names are blank and receive 2130837936 to 2130837939 in declaration order.
     * This joins locker_btn_down at 2130837935 and login_default_head at 2130837940 into one run.
     */
    public static final int log_black_name;
    public static final int log_black_pw;
    public static final int log_white_name;
    public static final int log_white_pw;
    public static final int login_default_head = 2130837940;
    public static final int logo_info = 2130837941;
    public static final int logo_sinaweibo = 2130837942;
    public static final int logo_wechat = 2130837943;
    public static final int logo_wechatmoments = 2130837944;
    public static final int main_logo_pic = 2130837945;
    public static final int main_logo_pic_x = 2130837946;
    public static final int main_page_bg = 2130837947;
    /**
     * Blank, with 2130837951 assigned later. Its neighbours are 2130837947 and 2130837957, so
     * unlike many blank fields its value cannot be read off from the lines around it.
     */
    public static final int message_checkbox;
    public static final int microphone_bg = 2130837957;
    public static final int nav_action_refresh;
    public static final int nav_back = 2130837980;
    public static final int nav_blue_bg = 2130837981;
    public static final int nav_close;
    public static final int navsubmenu_checked = 2130837992;
    /**
     * The ocr_ names take 14 consecutive values, 2130838001 through 2130838014.
     */
    public static final int ocr_back_camera_btn = 2130838001;
    public static final int ocr_back_info = 2130838002;
    public static final int ocr_buy_btn = 2130838003;
    public static final int ocr_buy_btn_show = 2130838004;
    public static final int ocr_camera_word = 2130838005;
    public static final int ocr_dividing_line = 2130838006;
    public static final int ocr_edit_bg = 2130838007;
    public static final int ocr_flash_camera_btn = 2130838008;
    public static final int ocr_ic_launcher = 2130838009;
    public static final int ocr_icon_512 = 2130838010;
    public static final int ocr_locker_btn = 2130838011;
    public static final int ocr_ok_btn = 2130838012;
    public static final int ocr_please_ok = 2130838013;
    public static final int ocr_please_word = 2130838014;
    public static final int off_btn = 2130838015;
    public static final int office_waitingbar_indicator = 2130838016;
    public static final int office_waitingbar_indicator_sel = 2130838017;
    public static final int on_btn = 2130838018;
    public static final int pic_point_select = 2130838025;
    public static final int pic_point_unselect = 2130838026;
    public static final int picture = 2130838031;
    public static final int plat_action_plus = 2130838032;
    /**
     * plat_app_icon (2130838033) and plat_navgation_232539_bg (2130838053) are blank, yet each
     * fills the one-value slot between its neighbours. The whole plat_ block from plat_action_plus
     * to plat_selector_btn_back is therefore consecutive: 24 names, 2130838032 to 2130838055.
     */
    public static final int plat_app_icon;
    public static final int plat_bg_light_blue = 2130838034;
    public static final int plat_bg_light_blue_selector = 2130838035;
    public static final int plat_btn_back = 2130838036;
    public static final int plat_btn_back_pre = 2130838037;
    public static final int plat_btn_black_selector = 2130838038;
    public static final int plat_btn_deep_blue_selector = 2130838039;
    public static final int plat_btn_green_selector = 2130838040;
    public static final int plat_btn_orange_selector = 2130838041;
    public static final int plat_btn_red_selector = 2130838042;
    public static final int plat_btn_text_blue_selector = 2130838043;
    public static final int plat_btn_white_selector = 2130838044;
    public static final int plat_captcha_code_default = 2130838045;
    public static final int plat_check_off = 2130838046;
    public static final int plat_check_on = 2130838047;
    public static final int plat_down_arrow = 2130838048;
    public static final int plat_down_blue_arrow = 2130838049;
    public static final int plat_gusture_bg = 2130838050;
    public static final int plat_label_bg_selector = 2130838051;
    public static final int plat_left_arrow = 2130838052;
    public static final int plat_navgation_232539_bg;
    public static final int plat_progressbar = 2130838054;
    public static final int plat_selector_btn_back = 2130838055;
    public static final int progress_horizontal_1 = 2130838056;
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
    public static final int refresh_bg_01 = 2130838077;
    public static final int refresh_bg_02 = 2130838078;
    public static final int refresh_failed = 2130838079;
    public static final int refresh_succeed = 2130838080;
    public static final int refreshing = 2130838081;
    /**
     * The eight refreshing frames are consecutive, so frame n holds 2130838081 plus n; for
     * example, refreshing_image_frame_05 is 2130838086.
     */
    public static final int refreshing_image_frame_01 = 2130838082;
    public static final int refreshing_image_frame_02 = 2130838083;
    public static final int refreshing_image_frame_03 = 2130838084;
    public static final int refreshing_image_frame_04 = 2130838085;
    public static final int refreshing_image_frame_05 = 2130838086;
    public static final int refreshing_image_frame_06 = 2130838087;
    public static final int refreshing_image_frame_07 = 2130838088;
    public static final int refreshing_image_frame_08 = 2130838089;
    public static final int result_bg = 2130838092;
    public static final int round_corner_bg = 2130838094;
    public static final int selector_home_dot;
    public static final int selector_pickerview_btn = 2130838109;
    public static final int share_pengyouquan;
    public static final int share_weixin;
    public static final int sr_refresh = 2130838159;
    public static final int start_page_bg = 2130838160;
    public static final int tack_pic_btn = 2130838177;
    public static final int tam_selected_blue_point = 2130838178;
    public static final int tam_selected_white_point = 2130838179;
    public static final int tam_toolbar_pop_close;
    public static final int title_bg = 2130838183;
    public static final int token_download = 2130838185;
    public static final int token_download_bg = 2130838186;
    public static final int tx = 2130838188;
    public static final int ui_add_green;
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
    public static final int ui_check_off = 2130838206;
    public static final int ui_check_on = 2130838207;
    public static final int ui_check_selector = 2130838208;
    public static final int ui_choose_cancel = 2130838209;
    public static final int ui_choose_done = 2130838210;
    public static final int ui_clear_green;
    public static final int ui_common_item_selector = 2130838212;
    public static final int ui_corner_item_selector = 2130838213;
    public static final int ui_dialog_bg_drawable = 2130838214;
    public static final int ui_dialog_left_button_bg_drawable = 2130838215;
    public static final int ui_dialog_middle_button_bg_drawble = 2130838216;
    public static final int ui_dialog_right_button_bg_drawable = 2130838217;
    public static final int ui_dialog_single_button_bg_drawable = 2130838218;
    public static final int ui_frame_loading = 2130838219;
    /**
     * The four ui_input_ names are blank and are set in declaration order to 2130838220 through
     * 2130838223, between ui_frame_loading at 2130838219 and ui_jiaoyi_jilu_center_menu_bg at
     * 2130838224.
     */
    public static final int ui_input_box;
    public static final int ui_input_left;
    public static final int ui_input_middle;
    public static final int ui_input_right;
    public static final int ui_jiaoyi_jilu_center_menu_bg = 2130838224;
    public static final int ui_jiaoyi_jilu_right_menu_bg = 2130838225;
    public static final int ui_list_check = 2130838226;
    /**
     * The twelve loading frames are consecutive, so ui_loading_n holds 2130838226 plus n; for
     * example, ui_loading_07 is 2130838233 and ui_loading_12 is 2130838238.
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
    public static final int ui_pw_is_set;
    public static final int ui_search_icon = 2130838243;
    public static final int ui_selector_dialog_common_btn = 2130838244;
    public static final int ui_waterdrop = 2130838245;
    public static final int ui_wheel_bg = 2130838246;
    public static final int ui_wheel_val = 2130838247;
    public static final int ui_white_bg_gray_border = 2130838248;
    /**
     * The web_ group is a fully consecutive run of 17 values, 2130838273 through 2130838289. It
     * mixes eleven fields with literals and six blank ones, so the static block must keep
     * supplying exactly the missing slots for the run to stay unbroken.
     */
    public static final int web_left_no;
    public static final int web_left_normal = 2130838274;
    public static final int web_left_selected = 2130838275;
    public static final int web_left_selector;
    public static final int web_more_normal = 2130838277;
    public static final int web_more_selected = 2130838278;
    public static final int web_more_selector = 2130838279;
    public static final int web_renovate_normal = 2130838280;
    public static final int web_renovate_selected = 2130838281;
    public static final int web_renovate_selector;
    public static final int web_renovate_stop_normal = 2130838283;
    public static final int web_renovate_stop_pressed = 2130838284;
    public static final int web_right_no;
    public static final int web_right_normal = 2130838286;
    public static final int web_right_selected = 2130838287;
    public static final int web_right_selector;
    public static final int web_stop_renovate_selector;
    /**
     * Values keep rising past the web_ group: dalbelia_info at 2130838290 directly follows
     * web_stop_renovate_selector at 2130838289, even though the names leave alphabetical order
     * here. The order of values follows declaration position, not the alphabet.
     */
    public static final int dalbelia_info = 2130838290;
    public static final int dalbelia_qr = 2130838291;
    public static final int dalbelia_word = 2130838292;
    public static final int dalbelia_word_logo = 2130838293;
    public static final int wisdom_word_logo = 2130838294;
    public static final int xlistview_down_arrow = 2130838295;
    public static final int xlistview_up_arrow = 2130838296;
    public static final int z_arrow_down = 2130838297;
    /**
     * Last and largest value in the class, 2130838298. A name added below it keeps the rising
     * order, and with it the one-name-per-value property, only if it uses a larger literal.
     */
    public static final int z_arrow_up = 2130838298;

    /**
     * Runs once, during class initialization, and is the only place where the 33 blank fields get
     * a value; there is one store per blank field. Each store writes a literal and reads no other
     * field, so the order of the stores inside the block does not change any result.
     */
    static
    {
        // Both bg_login stores come first, like their declarations, and take the adjacent values
        // 2130837619 and 2130837620.
        bg_login_gray_selector = 2130837619;
        bg_login_gray_selector_light = 2130837620;
        default_head = 2130837698;
        default_head_bg = 2130837699;
        jiaoyi_jilu_center_menu_up_icon = 2130837870;
        jiaoyi_jilu_center_menu_down_icon = 2130837869;
        l_edit_delete_selector = 2130837882;
        log_black_name = 2130837936;
        log_black_pw = 2130837937;
        log_white_name = 2130837938;
        log_white_pw = 2130837939;
        message_checkbox = 2130837951;
        nav_action_refresh = 2130837978;
        nav_close = 2130837984;
        plat_app_icon = 2130838033;
        plat_navgation_232539_bg = 2130838053;
        selector_home_dot = 2130838105;
        share_pengyouquan = 2130838116;
        share_weixin = 2130838117;
        tam_toolbar_pop_close = 2130838180;
        ui_add_green = 2130838192;
        ui_clear_green = 2130838211;
        ui_input_box = 2130838220;
        ui_input_left = 2130838221;
        ui_input_middle = 2130838222;
        ui_input_right = 2130838223;
        ui_pw_is_set = 2130838242;
        // web_left_no and web_right_no are stored before the four web_ selectors, unlike their
        // declaration order. Moving these lines within the block changes nothing, because every
        // right-hand side is a literal.
        web_left_no = 2130838273;
        web_right_no = 2130838285;
        web_left_selector = 2130838276;
        web_right_selector = 2130838288;
        web_renovate_selector = 2130838282;
        // Final store. Once the block ends, the class is initialized and all 33 blank finals hold
        // values that Java forbids assigning again.
        web_stop_renovate_selector = 2130838289;
    }
}
