/*
 * Defines a flat table of named int constants, each a public static final field set from a
 * literal, inside one final class that has no methods and no mutable state. Other code reads a
 * value by its name. Since every field is a compile-time constant, Java copies the number into
 * each class that reads it, so such reads do not even initialise this class. The numbers form runs
 * of consecutive values, while the fields are listed by name, so fields that sit next to each
 * other in the text are usually not next to each other in value.
 */
package com.fenvetix.platform;

/**
 * Marked final so no subclass can add to it. With no constructor written, Java supplies a public
 * no-argument one, yet an instance holds nothing because every member is static. Reads of these
 * fields are inlined as literals, so changing a number here has no effect on a class compiled
 * earlier until that class is compiled again.
 */
public final class R$id
{
    /**
     * GONE, INVISIBLE and VISIBLE are 2131623961, 2131623962 and 2131623963, three consecutive
     * values. Only the names link them, so callers should compare against the named field rather
     * than add to or subtract from a neighbour.
     */
    public static final int GONE = 2131623961;
    public static final int INVISIBLE = 2131623962;
    /**
     * LinearLayoutPopup and OK_show sit between INVISIBLE and VISIBLE because the listing follows
     * character codes, where capital letters sort before lowercase ones. Their values, 2131624702
     * and 2131624569, lie far from the 2131623961 to 2131623963 run.
     */
    public static final int LinearLayoutPopup = 2131624702;
    public static final int OK_show = 2131624569;
    public static final int VISIBLE = 2131623963;
    public static final int abp__toolbar = 2131625172;
    /**
     * Listing order and value order differ here. action_bar is 2131624068, action_bar_container is
     * 2131624067 and action_bar_root is 2131624063, while action_mode_bar_stub (2131624064) is
     * numbered just before action_mode_bar (2131624065). Code that walks a range of values
     * therefore cannot assume the order seen in this file.
     */
    public static final int action_bar = 2131624068;
    /**
     * action_bar_activity_content, action_bar_spinner, action_menu_divider and
     * action_menu_presenter hold 2131623936 to 2131623939 in that order. The count goes on in
     * fields listed far below, such as home at 2131623941 and up at 2131623947. Each value is its
     * own literal, so inserting a field never shifts an existing one.
     */
    public static final int action_bar_activity_content = 2131623936;
    public static final int action_bar_container = 2131624067;
    public static final int action_bar_root = 2131624063;
    public static final int action_bar_spinner = 2131623937;
    public static final int action_bar_subtitle = 2131624040;
    public static final int action_bar_title = 2131624039;
    public static final int action_context_bar = 2131624069;
    public static final int action_menu_divider = 2131623938;
    public static final int action_menu_presenter = 2131623939;
    public static final int action_mode_bar = 2131624065;
    public static final int action_mode_bar_stub = 2131624064;
    public static final int action_mode_close_button = 2131624041;
    /**
     * action_settings, at 2131625358, is one above xlistview_header_progressbar at 2131625357, so
     * the two are neighbours in value even though their names sit at opposite ends of the listing.
     */
    public static final int action_settings = 2131625358;
    public static final int activity_chooser_view_content = 2131624042;
    public static final int adView = 2131625329;
    public static final int alertTitle = 2131624052;
    /**
     * Counting altert_dialog_title_textview, the two alter_dialog_ fields and
     * ui_alert_dialog_top_title_divider, this family fills every value from 2131625121 to
     * 2131625136 exactly once. It runs title_linear 2131625121, title_imageview 2131625122,
     * middle_layout 2131625125, message_textview 2131625126 and bottom_linear 2131625128, then the
     * left, middle and right button parts up to right_button at 2131625136.
     */
    public static final int alert_dialog_bottom_linear = 2131625128;
    public static final int alert_dialog_left_button = 2131625130;
    public static final int alert_dialog_left_divider_view = 2131625131;
    public static final int alert_dialog_message_textview = 2131625126;
    public static final int alert_dialog_middle_button = 2131625133;
    public static final int alert_dialog_middle_button_linear = 2131625132;
    public static final int alert_dialog_middle_divider_line = 2131625134;
    public static final int alert_dialog_middle_layout = 2131625125;
    public static final int alert_dialog_right_button = 2131625136;
    public static final int alert_dialog_right_button_linear = 2131625135;
    public static final int alert_dialog_title_imageview = 2131625122;
    public static final int alert_dialog_title_linear = 2131625121;
    public static final int alert_top_back = 2131625274;
    public static final int alter_dialog_bottom_horizontal_line = 2131625127;
    public static final int alter_dialog_left_button_linear = 2131625129;
    public static final int altert_dialog_title_textview = 2131625123;
    /**
     * always, collapseActionView, ifRoom, never and withText take 2131624018 to 2131624022 in the
     * same order as their names, one of the few stretches where listing order and value order
     * agree.
     */
    public static final int always = 2131624018;
    public static final int anchored = 2131624028;
    public static final int auto_fit = 2131623958;
    /**
     * backSlash, slash, dashed and solid are consecutive at 2131624008 to 2131624011. slash sits
     * beside backSlash in value but is listed much further down.
     */
    public static final int backSlash = 2131624008;
    public static final int back_camera = 2131624532;
    public static final int bank_code_view = 2131624566;
    public static final int bank_name_view = 2131624565;
    public static final int base_container = 2131625171;
    /**
     * beginning, end and middle are 2131624012, 2131624013 and 2131624014, so in value order
     * middle comes after end.
     */
    public static final int beginning = 2131624012;
    public static final int bg_camera_doctype = 2131625341;
    public static final int bold = 2131623964;
    public static final int both = 2131624023;
    public static final int bottom = 2131623968;
    /**
     * Apart from bottom_layout and bottom_container, the bottom_ fields here lie in one block from
     * 2131625032 to 2131625049. That block holds top_color_bar 2131625032, center_container
     * 2131625033, bottom_color_bar 2131625034, the switch_ pair, and the top_ box and its icons,
     * then bottom_box at 2131625041 through bottom_right_arrow at 2131625049.
     */
    public static final int bottom_box = 2131625041;
    public static final int bottom_box_layout = 2131625043;
    public static final int bottom_color_bar = 2131625034;
    public static final int bottom_container = 2131625327;
    public static final int bottom_layout = 2131624333;
    public static final int bottom_left_icon = 2131625044;
    public static final int bottom_left_text = 2131625045;
    public static final int bottom_right_arrow = 2131625049;
    public static final int bottom_right_box = 2131625046;
    public static final int bottom_right_text_1 = 2131625047;
    public static final int bottom_right_text_2 = 2131625048;
    public static final int bottom_top_view = 2131625042;
    /**
     * btnCancel (2131624960) and btnSubmit (2131624962) bracket tvTitle at 2131624961, and
     * cbLoopViewPager and loPageTurningPoint follow at 2131624963 and 2131624964. btn_cancel and
     * btn_confirm are separate fields at 2131625298 and 2131625300, so choosing the camel-case or
     * the underscore spelling picks a different number.
     */
    public static final int btnCancel = 2131624960;
    public static final int btnSubmit = 2131624962;
    public static final int btn_cancel = 2131625298;
    /**
     * Leaving out btn_confirm, the twelve btn_ fields listed from btn_checkBinCode onward each
     * take one value from 2131624673 to 2131624684, in an order unrelated to their names.
     * btn_serch_ble is the lowest, then come btn_disconnect 2131624674, btn_inittsm 2131624675 and
     * btn_checkBinCode 2131624676, and the run ends with btn_unitecardactive at 2131624684.
     * lin_init, at 2131624672, sits just below the run.
     */
    public static final int btn_checkBinCode = 2131624676;
    public static final int btn_confirm = 2131625300;
    public static final int btn_disconnect = 2131624674;
    public static final int btn_getactivecode = 2131624683;
    public static final int btn_getdefaultunitecard = 2131624682;
    public static final int btn_getuniteapplist = 2131624679;
    public static final int btn_inittsm = 2131624675;
    public static final int btn_openunitecardapplyacttivity = 2131624677;
    public static final int btn_serch_ble = 2131624673;
    public static final int btn_setdefaultunitecard = 2131624681;
    public static final int btn_uniteappdelete = 2131624680;
    public static final int btn_uniteappdownload = 2131624678;
    public static final int btn_unitecardactive = 2131624684;
    public static final int button = 2131624250;
    public static final int buttonPanel = 2131624058;
    public static final int calendar_grid = 2131625054;
    /**
     * cardNumTextView, bank_name_view, bank_code_view, card_name_view and card_type_view run from
     * 2131624564 to 2131624568 in that order. showbitmap sits before them at 2131624563, and
     * OK_show and surplusTimes follow at 2131624569 and 2131624570.
     */
    public static final int cardNumTextView = 2131624564;
    public static final int card_name_view = 2131624567;
    public static final int card_type_view = 2131624568;
    public static final int cbLoopViewPager = 2131624963;
    public static final int cb_item_tag = 2131623940;
    public static final int center = 2131623969;
    public static final int center_container = 2131625033;
    public static final int center_horizontal = 2131623970;
    public static final int center_imageview = 2131625089;
    public static final int center_vertical = 2131623971;
    public static final int checkbox = 2131624060;
    public static final int clip_horizontal = 2131624003;
    public static final int clip_vertical = 2131624004;
    public static final int collapseActionView = 2131624019;
    public static final int collapsed = 2131624029;
    public static final int confirm_psw_edit = 2131625215;
    public static final int contentPanel = 2131624053;
    public static final int content_container = 2131625103;
    public static final int custom = 2131624057;
    public static final int customPanel = 2131624056;
    public static final int dashed = 2131624010;
    public static final int date = 2131623975;
    public static final int datetime = 2131623976;
    public static final int day = 2131625166;
    public static final int decor_content_parent = 2131624066;
    public static final int default_activity_button = 2131624045;
    public static final int delete = 2131625255;
    /**
     * deviceImage, deviceName and deviceAddress are 2131625225, 2131625226 and 2131625227.
     * deviceAddress comes first in the listing only because of its name, not its value.
     */
    public static final int deviceAddress = 2131625227;
    public static final int deviceImage = 2131625225;
    public static final int deviceName = 2131625226;
    public static final int dialog = 2131624032;
    public static final int dialog_bottom_button = 2131625270;
    public static final int dialog_middel_undermsg = 2131625273;
    public static final int dialog_middle_text = 2131625272;
    public static final int dialog_right_image = 2131625277;
    public static final int dialog_top_image = 2131625275;
    public static final int dialog_top_text = 2131625276;
    /**
     * The seven fields disableHome, homeAsUp, none, showCustom, showHome, showTitle and useLogo
     * hold 2131623951 to 2131623957 in that order, which here matches their listing order.
     */
    public static final int disableHome = 2131623951;
    public static final int dotContainer = 2131624291;
    public static final int dropdown = 2131624033;
    public static final int edit_bottom = 2131625224;
    public static final int edit_query = 2131624070;
    public static final int end = 2131624013;
    public static final int error_txt = 2131624231;
    public static final int expand_activities_button = 2131624043;
    public static final int expanded = 2131624030;
    public static final int expanded_menu = 2131624059;
    public static final int filename_list = 2131624725;
    public static final int fill = 2131624005;
    public static final int fill_horizontal = 2131624006;
    /**
     * fill_parent and wrap_content are consecutive at 2131623966 and 2131623967, between italic
     * (2131623965) and bottom (2131623968), even though the listing puts them far apart.
     */
    public static final int fill_parent = 2131623966;
    public static final int fill_vertical = 2131624007;
    /**
     * first_item_up_line_text and first_item_down_line_text are 2131625093 and 2131625094. The
     * block continues with second_item_text at 2131625095, the two line_right_text fields at
     * 2131625096 and 2131625097, and first_line_text1, first_line_unit1, first_line_text2 and
     * first_line_unit2 at 2131625098 to 2131625101. first_line_text stands apart at 2131625056.
     */
    public static final int first_item_down_line_text = 2131625094;
    public static final int first_item_up_line_text = 2131625093;
    public static final int first_line_right_text = 2131625096;
    public static final int first_line_text = 2131625056;
    public static final int first_line_text1 = 2131625098;
    public static final int first_line_text2 = 2131625100;
    public static final int first_line_unit1 = 2131625099;
    public static final int first_line_unit2 = 2131625101;
    /**
     * first_view, second_view and third_view are 2131625143, 2131625144 and 2131625145, so their
     * values run in that order although the listing scatters them.
     */
    public static final int first_view = 2131625143;
    public static final int flash_camera = 2131624533;
    public static final int fullscreen = 2131624026;
    public static final int giv_anim = 2131624914;
    public static final int head_view = 2131624913;
    /**
     * help_word, at 2131624534, closes a run with surfaceViwe at 2131624531, back_camera at
     * 2131624532 and flash_camera at 2131624533, and tackPic_btn comes next at 2131624535.
     */
    public static final int help_word = 2131624534;
    /**
     * hidden, at 2131624031, is the last of anchored, collapsed, expanded and hidden, which hold
     * 2131624028 to 2131624031. The separate expanded_menu field is an unrelated value,
     * 2131624059.
     */
    public static final int hidden = 2131624031;
    public static final int holder = 2131625254;
    public static final int home = 2131623941;
    public static final int homeAsUp = 2131623952;
    public static final int horizontal = 2131623959;
    public static final int hour = 2131625167;
    public static final int ic_checked = 2131625000;
    public static final int icon = 2131624047;
    public static final int id_avatar_img = 2131625190;
    public static final int id_bottom_btn_layout = 2131625186;
    public static final int id_cancel = 2131625106;
    public static final int id_cancel_btn = 2131625187;
    public static final int id_common_guide_button = 2131625218;
    public static final int id_confim_btn = 2131625188;
    public static final int id_data_list = 2131625317;
    public static final int id_gesture_navigation_bar = 2131625189;
    public static final int id_image = 2131625220;
    public static final int id_index_title = 2131625050;
    public static final int id_inputMobileView = 2131625199;
    public static final int id_input_ID_card_edit = 2131625201;
    public static final int id_input_phone_number_editText = 2131625202;
    public static final int id_item = 2131625051;
    public static final int id_item_img = 2131625235;
    /**
     * id_leftWheel, id_middleWheel and id_rightWheel hold 2131625301, 2131625302 and 2131625303.
     * Their values follow left, middle, right, while in the listing id_message and other fields
     * fall between them.
     */
    public static final int id_leftWheel = 2131625301;
    public static final int id_message = 2131625229;
    public static final int id_middleWheel = 2131625302;
    public static final int id_more_browse = 2131624703;
    public static final int id_more_cancel = 2131624705;
    /**
     * id_more_browse, id_more_copy and id_more_cancel are 2131624703, 2131624704 and 2131624705,
     * just above LinearLayoutPopup at 2131624702. Listed by name, cancel comes before copy, but
     * copy has the lower value.
     */
    public static final int id_more_copy = 2131624704;
    public static final int id_multipleline_textview_layout = 2131625055;
    public static final int id_notification_content = 2131625237;
    public static final int id_notification_title = 2131625236;
    public static final int id_password = 2131625228;
    public static final int id_password_divider = 2131625209;
    public static final int id_progressBar = 2131625053;
    public static final int id_prompt_text = 2131625216;
    public static final int id_refresh = 2131625052;
    public static final int id_register_confim_password_layout = 2131625210;
    public static final int id_register_password_layout = 2131625208;
    public static final int id_rightWheel = 2131625303;
    public static final int id_root_layout = 2131624223;
    public static final int id_scroll_image = 2131625222;
    public static final int id_search = 2131625321;
    public static final int id_search_layout = 2131625319;
    public static final int id_select_layout = 2131625104;
    public static final int id_select_photo_image = 2131625110;
    public static final int id_service_agreement_TextView = 2131625203;
    public static final int id_take_photo_image = 2131625111;
    public static final int id_text_context = 2131625185;
    public static final int id_text_context_layout = 2131625184;
    public static final int id_verify_layout = 2131625205;
    public static final int id_verify_prompt_text = 2131625204;
    /**
     * Leaving id_web_root_layout aside, the id_web_ fields run back 2131624226, goahead
     * 2131624227, refresh 2131624228, hide 2131624229 and more 2131624230. Just below them are
     * id_webview_handle_layout 2131624225, webView1 2131624224 and id_root_layout 2131624223, and
     * error_txt follows at 2131624231.
     */
    public static final int id_web_back = 2131624226;
    public static final int id_web_goahead = 2131624227;
    public static final int id_web_hide = 2131624229;
    public static final int id_web_more = 2131624230;
    public static final int id_web_refresh = 2131624228;
    public static final int id_web_root_layout = 2131625169;
    public static final int id_webview = 2131625183;
    public static final int id_webview_handle_layout = 2131624225;
    public static final int ifRoom = 2131624020;
    public static final int image = 2131624044;
    public static final int imageView = 2131625232;
    public static final int image_dialog_scroolview = 2131625221;
    public static final int imbtn_camera_about = 2131625345;
    public static final int imbtn_camera_back = 2131625346;
    public static final int imbtn_flash = 2131625340;
    public static final int img = 2131624726;
    public static final int img_text_layout = 2131625234;
    public static final int index_layout = 2131625324;
    public static final int italic = 2131623965;
    public static final int item_navsubmenu_root_linear = 2131624999;
    public static final int item_text = 2131625107;
    public static final int item_touch_helper_previous_elevation = 2131623942;
    public static final int iv_error = 2131625344;
    public static final int iv_icon = 2131624947;
    /**
     * The five iv_ fields declared after iv_icon take 2131624710 to 2131624714, between textView1
     * at 2131624709 and tv_cancel at 2131624715, in an order unrelated to their names.
     */
    public static final int iv_qq = 2131624713;
    public static final int iv_qzone = 2131624714;
    public static final int iv_wechat = 2131624711;
    public static final int iv_wechatmoents = 2131624712;
    public static final int iv_weibo_sina = 2131624710;
    /**
     * bottom, center, center_horizontal, center_vertical, left, right and top take 2131623968 to
     * 2131623974 in name order. That places left and right at 2131623972 and 2131623973.
     */
    public static final int left = 2131623972;
    /**
     * left_first_line_text, left_second_line_text and left_third_line_text are 2131625086 to
     * 2131625088. center_imageview follows at 2131625089, and the matching right_ first, second
     * and third line fields continue at 2131625090 to 2131625092.
     */
    public static final int left_first_line_text = 2131625086;
    public static final int left_icon = 2131624938;
    public static final int left_second_line_text = 2131625087;
    public static final int left_text_container = 2131625068;
    public static final int left_third_line_text = 2131625088;
    public static final int lin_init = 2131624672;
    public static final int link_liveness_activity_close_image = 2131625116;
    public static final int link_liveness_activity_top_fragement = 2131625115;
    public static final int link_liveness_activity_viewstub = 2131625114;
    public static final int linkface_bottom_textview = 2131625118;
    public static final int linkface_noteText = 2131625117;
    public static final int linkface_time_view = 2131625119;
    public static final int listMode = 2131623948;
    public static final int listView = 2131624163;
    public static final int list_dialog_layout_listview = 2131625290;
    public static final int list_dialog_layout_middle_linear = 2131625288;
    public static final int list_dialog_layout_title_textview = 2131625289;
    public static final int list_item = 2131624046;
    public static final int list_view = 2131625323;
    public static final int ll_container = 2131625108;
    public static final int loPageTurningPoint = 2131624964;
    /**
     * loadmore_view 2131625137, pullup_icon 2131625138, loading_icon 2131625139, loadstate_tv
     * 2131625140 and loadstate_iv 2131625141 form one run, with textView right after at
     * 2131625142. pull_icon and refreshing_icon lie elsewhere, at 2131625243 and 2131625244.
     */
    public static final int loading_icon = 2131625139;
    public static final int loadmore_view = 2131625137;
    public static final int loadstate_iv = 2131625141;
    public static final int loadstate_tv = 2131625140;
    public static final int lockHeight = 2131624015;
    public static final int lockWidth = 2131624016;
    /**
     * The lock_ fields cover 2131625191 to 2131625198. lock_top_text_layout is at the bottom of
     * the range, followed by lock_pattern_view_layout, lock_pattern_view, the two top texts and
     * the bottom layout, with the left and right buttons at 2131625197 and 2131625198.
     */
    public static final int lock_pattern_bottom_layout = 2131625196;
    public static final int lock_pattern_bottom_left_btn = 2131625197;
    public static final int lock_pattern_bottom_right_btn = 2131625198;
    public static final int lock_pattern_top_prompt_text = 2131625195;
    public static final int lock_pattern_top_text = 2131625194;
    public static final int lock_pattern_view = 2131625193;
    public static final int lock_pattern_view_layout = 2131625192;
    public static final int lock_top_text_layout = 2131625191;
    public static final int login_layout = 2131625176;
    public static final int login_root_layout = 2131625173;
    public static final int login_scroller = 2131625175;
    public static final int login_soft_status_view = 2131625174;
    public static final int margin = 2131624027;
    public static final int maxhscrollView = 2131625271;
    public static final int middle = 2131624014;
    public static final int middle_container = 2131625326;
    public static final int min = 2131625168;
    public static final int miss_pw = 2131625230;
    public static final int month = 2131625165;
    public static final int multiple_checkbox = 2131625297;
    public static final int multiple_summary = 2131625296;
    public static final int multiple_title = 2131625295;
    public static final int multiply = 2131624034;
    /**
     * nav_statusBar, at 2131625058, opens the nav_ block. Then come nav_back at 2131625059 and its
     * image at 2131625060, nav_close at 2131625061 and its image at 2131625062, and
     * nav_center_text at 2131625063. The right progress, button and image follow, up to
     * nav_bottom_image at 2131625067. nav_bar_root, nav_box_back and nav_box_action sit apart,
     * near 2131624655.
     */
    public static final int nav_back = 2131625059;
    public static final int nav_back_image = 2131625060;
    public static final int nav_bar_root = 2131624655;
    public static final int nav_bottom_image = 2131625067;
    public static final int nav_box_action = 2131624659;
    public static final int nav_box_back = 2131624656;
    public static final int nav_center_text = 2131625063;
    public static final int nav_close = 2131625061;
    public static final int nav_close_image = 2131625062;
    public static final int nav_right_btn = 2131625065;
    public static final int nav_right_image = 2131625066;
    public static final int nav_right_progress = 2131625064;
    public static final int nav_statusBar = 2131625058;
    public static final int navigation_bar = 2131625170;
    public static final int never = 2131624021;
    /**
     * psw_layout 2131625211, old_psw_layout 2131625212, old_psw_edit 2131625213, new_psw_edit
     * 2131625214 and confirm_psw_edit 2131625215 form one run, so in value order old comes before
     * new, which comes before confirm.
     */
    public static final int new_psw_edit = 2131625214;
    public static final int newsImage = 2131625330;
    public static final int none = 2131623953;
    public static final int normal = 2131623949;
    public static final int null_text = 2131625322;
    public static final int number = 2131623977;
    public static final int numberDecimal = 2131623978;
    public static final int numberSigned = 2131623979;
    public static final int old_psw_edit = 2131625213;
    public static final int old_psw_layout = 2131625212;
    /**
     * options1, options2 and options3 are 2131625160 to 2131625162, one above optionspicker at
     * 2131625159 and one below timepicker at 2131625163.
     */
    public static final int options1 = 2131625160;
    public static final int options2 = 2131625161;
    public static final int options3 = 2131625162;
    public static final int optionspicker = 2131625159;
    public static final int outmost_container = 2131625102;
    public static final int parentPanel = 2131624049;
    public static final int pay_type_text = 2131625231;
    public static final int payment_type_list = 2131625233;
    public static final int phone = 2131623980;
    public static final int picker_title = 2131625299;
    public static final int plat_activity_input_get_verifycode_button = 2131625287;
    public static final int plat_activity_input_verifycode_edittext = 2131625286;
    public static final int plat_activity_input_verifycode_lable_textview = 2131625285;
    public static final int plat_activity_input_verifycode_linear = 2131624379;
    public static final int plat_activity_login_forget_password_textview = 2131625180;
    public static final int plat_activity_login_password_edit = 2131625178;
    public static final int plat_activity_login_phone_edit = 2131625177;
    public static final int plat_activity_reset_new_password_linear = 2131625200;
    public static final int plat_activity_verify_imageview = 2131625207;
    public static final int plat_activity_verifycode_edit = 2131625206;
    public static final int plat_confirm_button = 2131625217;
    public static final int plat_login_button = 2131625179;
    public static final int plat_regsiter_button = 2131625181;
    /**
     * preview_n equals 2131625331 + n for n from 0 to 8; for example, preview_4 is 2131625331 + 4
     * = 2131625335. Code that builds these values by arithmetic instead of by name depends on that
     * spacing, which holds only as long as the nine literals keep it.
     */
    public static final int preview_0 = 2131625331;
    public static final int preview_1 = 2131625332;
    public static final int preview_2 = 2131625333;
    public static final int preview_3 = 2131625334;
    public static final int preview_4 = 2131625335;
    public static final int preview_5 = 2131625336;
    public static final int preview_6 = 2131625337;
    public static final int preview_7 = 2131625338;
    public static final int preview_8 = 2131625339;
    public static final int progressBar = 2131624164;
    public static final int progress_circular = 2131623943;
    /**
     * progress_dialog_layout_progressBar and progress_dialog_layout_message are 2131625304 and
     * 2131625305. progressbar_dialog_layout_title, spelt differently, takes the next value,
     * 2131625306.
     */
    public static final int progress_dialog_layout_message = 2131625305;
    public static final int progress_dialog_layout_progressBar = 2131625304;
    public static final int progress_horizontal = 2131623944;
    public static final int progressbar_dialog_layout_title = 2131625306;
    public static final int psw_layout = 2131625211;
    public static final int pullDownFromTop = 2131624024;
    public static final int pullUpFromBottom = 2131624025;
    public static final int pull_icon = 2131625243;
    /**
     * pull_to_refresh_image, pull_to_refresh_progress, pull_to_refresh_text and
     * pull_to_refresh_text_date are 2131625309 to 2131625312 in listing order, directly after
     * ui_dialog_bottom_divider at 2131625308.
     */
    public static final int pull_to_refresh_image = 2131625309;
    public static final int pull_to_refresh_progress = 2131625310;
    public static final int pull_to_refresh_text = 2131625311;
    public static final int pull_to_refresh_text_date = 2131625312;
    public static final int pullup_icon = 2131625138;
    public static final int radio = 2131624062;
    public static final int re_c = 2131624530;
    public static final int refreshing_icon = 2131625244;
    public static final int relativeLayout = 2131624724;
    public static final int right = 2131623973;
    /**
     * The right_ fields run right_box 2131625069, right_line 2131625070, right_text 2131625071,
     * right_icon 2131625072 and right_arrow 2131625073. They sit one above left_text_container at
     * 2131625068 and one below tab1 at 2131625074.
     */
    public static final int right_arrow = 2131625073;
    public static final int right_box = 2131625069;
    public static final int right_first_line_text = 2131625090;
    public static final int right_icon = 2131625072;
    public static final int right_line = 2131625070;
    public static final int right_second_line_text = 2131625091;
    public static final int right_text = 2131625071;
    public static final int right_third_line_text = 2131625092;
    public static final int root = 2131625182;
    public static final int rootView = 2131625328;
    public static final int row = 2131625293;
    public static final int screen = 2131624035;
    public static final int scrollView = 2131624054;
    public static final int scrowview_btn = 2131624671;
    /**
     * edit_query at 2131624070 and the search_ fields from search_bar (2131624071) to
     * search_voice_btn (2131624081) form one run. submit_area, at 2131624079, falls between
     * search_close_btn and search_go_btn, and search_box, at 2131625320, lies in a different
     * range.
     */
    public static final int search_badge = 2131624072;
    public static final int search_bar = 2131624071;
    public static final int search_box = 2131625320;
    public static final int search_button = 2131624073;
    public static final int search_close_btn = 2131624078;
    public static final int search_edit_frame = 2131624074;
    public static final int search_go_btn = 2131624080;
    public static final int search_mag_icon = 2131624075;
    public static final int search_plate = 2131624076;
    public static final int search_src_text = 2131624077;
    public static final int search_voice_btn = 2131624081;
    public static final int second_item_text = 2131625095;
    public static final int second_line_right_text = 2131625097;
    public static final int second_line_text = 2131625057;
    public static final int second_view = 2131625144;
    /**
     * select_layout 2131625278, select_index_layout 2131625279, select_bg_view 2131625280,
     * select_iamge 2131625281 and select_text 2131625282 run in that order, which differs from
     * their listing by name.
     */
    public static final int select_bg_view = 2131625280;
    public static final int select_dialog_listview = 2131624082;
    public static final int select_iamge = 2131625281;
    public static final int select_index_layout = 2131625279;
    public static final int select_layout = 2131625278;
    public static final int select_text = 2131625282;
    public static final int selected_view = 2131623945;
    public static final int serialdialogEdittext = 2131625252;
    public static final int serialdialogTextview = 2131625251;
    public static final int shortcut = 2131624061;
    public static final int showCustom = 2131623954;
    public static final int showHome = 2131623955;
    public static final int showTitle = 2131623956;
    public static final int showbitmap = 2131624563;
    public static final int slash = 2131624009;
    public static final int slidingmenumain = 2131625318;
    public static final int solid = 2131624011;
    public static final int split_action_bar = 2131623946;
    public static final int square = 2131624017;
    public static final int src_atop = 2131624036;
    public static final int src_in = 2131624037;
    public static final int src_over = 2131624038;
    public static final int start_button = 2131625120;
    public static final int state_iv = 2131625246;
    public static final int state_tv = 2131625245;
    public static final int submit_area = 2131624079;
    public static final int surfaceViewCamera = 2131625112;
    public static final int surfaceViewOverlap = 2131625113;
    public static final int surfaceViwe = 2131624531;
    public static final int surplusTimes = 2131624570;
    public static final int switch_image = 2131625036;
    public static final int switch_text = 2131625035;
    /**
     * Each tab has three fields spaced by three: tabN = 2131625074 + 3 × (N − 1), tabNimage = tabN
     * + 1 and tabNtips = tabN + 2. For N = 3 that gives tab3 = 2131625080, tab3image = 2131625081
     * and tab3tips = 2131625082, matching the literals below.
     */
    public static final int tab1 = 2131625074;
    public static final int tab1image = 2131625075;
    public static final int tab1tips = 2131625076;
    public static final int tab2 = 2131625077;
    public static final int tab2image = 2131625078;
    public static final int tab2tips = 2131625079;
    public static final int tab3 = 2131625080;
    public static final int tab3image = 2131625081;
    public static final int tab3tips = 2131625082;
    public static final int tab4 = 2131625083;
    public static final int tab4image = 2131625084;
    public static final int tab4tips = 2131625085;
    public static final int tabMode = 2131623950;
    public static final int tackPic_btn = 2131624535;
    public static final int tag = 2131625294;
    /**
     * text and the text fields from textAutoComplete to textUri take 2131623981 to 2131623999 in
     * name order. The one exception is textSpacerNoButtons, which is 2131624055.
     * textVisiblePassword and textWebEditText continue the run at 2131624000 and 2131624001, and
     * time follows at 2131624002.
     */
    public static final int text = 2131623981;
    public static final int textAutoComplete = 2131623982;
    public static final int textAutoCorrect = 2131623983;
    public static final int textCapCharacters = 2131623984;
    public static final int textCapSentences = 2131623985;
    public static final int textCapWords = 2131623986;
    public static final int textEmailAddress = 2131623987;
    public static final int textEmailSubject = 2131623988;
    public static final int textFilter = 2131623989;
    public static final int textImeMultiLine = 2131623990;
    public static final int textLongMessage = 2131623991;
    public static final int textMultiLine = 2131623992;
    public static final int textNoSuggestions = 2131623993;
    public static final int textPassword = 2131623994;
    public static final int textPersonName = 2131623995;
    public static final int textPhonetic = 2131623996;
    public static final int textPostalAddress = 2131623997;
    public static final int textShortMessage = 2131623998;
    public static final int textSpacerNoButtons = 2131624055;
    public static final int textUri = 2131623999;
    public static final int textView = 2131625142;
    public static final int textView1 = 2131624709;
    public static final int textVisiblePassword = 2131624000;
    public static final int textWebEditText = 2131624001;
    public static final int third_view = 2131625145;
    public static final int time = 2131624002;
    public static final int timepicker = 2131625163;
    public static final int title = 2131624048;
    public static final int title_template = 2131624051;
    public static final int top = 2131623974;
    public static final int topPanel = 2131624050;
    public static final int top_box = 2131625037;
    public static final int top_color_bar = 2131625032;
    public static final int top_container = 2131625325;
    public static final int top_left_icon = 2131625038;
    public static final int top_left_text = 2131625039;
    public static final int top_right_box = 2131625040;
    public static final int tv = 2131625031;
    public static final int tvTitle = 2131624961;
    /**
     * tv_camera_doctype and tv_camera_doctype_01 are 2131625342 and 2131625343. They sit inside a
     * run that starts with imbtn_flash at 2131625340 and bg_camera_doctype at 2131625341, passes
     * through iv_error, imbtn_camera_about, imbtn_camera_back and tv_no_recog, and ends at
     * viewfinder_view at 2131625348.
     */
    public static final int tv_camera_doctype = 2131625342;
    public static final int tv_camera_doctype_01 = 2131625343;
    public static final int tv_cancel = 2131624715;
    public static final int tv_message = 2131624670;
    public static final int tv_no_recog = 2131625347;
    public static final int tv_option = 2131625001;
    public static final int tv_pull_to_refresh = 2131625146;
    public static final int tv_title = 2131624149;
    public static final int txt_bottom = 2131625223;
    public static final int txt_title = 2131625219;
    /**
     * The ui_ fields are split into small runs. The bar graph scroll and content views are
     * 2131625283 and 2131625284, the progress bar and image view are 2131625291 and 2131625292,
     * the dialog top and bottom dividers are 2131625307 and 2131625308, and the top text, item top
     * text, center rect and bottom text are 2131625313 to 2131625316.
     * ui_alert_dialog_top_title_divider belongs to the alert dialog run, at 2131625124.
     */
    public static final int ui_alert_dialog_top_title_divider = 2131625124;
    public static final int ui_dialog_bottom_divider = 2131625308;
    public static final int ui_dialog_top_divider = 2131625307;
    public static final int ui_id_bar_graph_content_view = 2131625284;
    public static final int ui_id_bar_graph_scroll_view = 2131625283;
    public static final int ui_id_imageView = 2131625292;
    public static final int ui_id_item_bottom_text = 2131625316;
    public static final int ui_id_item_center_rect = 2131625315;
    public static final int ui_id_item_top_text = 2131625314;
    public static final int ui_id_progressBar = 2131625291;
    public static final int ui_id_top_text = 2131625313;
    public static final int up = 2131623947;
    public static final int useLogo = 2131623957;
    public static final int user_photo = 2131624904;
    public static final int vertical = 2131623960;
    public static final int viewPager = 2131624391;
    public static final int view_content = 2131625253;
    public static final int viewfinder_view = 2131625348;
    public static final int webView1 = 2131624224;
    public static final int withText = 2131624022;
    public static final int word_show = 2131624562;
    public static final int wrap_content = 2131623967;
    public static final int wv_option = 2131625109;
    /**
     * The xlistview_ footer fields take 2131625349 to 2131625351 in the order content, progress
     * bar, hint text view. The header fields continue at 2131625352 to 2131625357 as content,
     * text, hint text view, time, arrow and progress bar. In both groups, the order by name does
     * not match the order by value.
     */
    public static final int xlistview_footer_content = 2131625349;
    public static final int xlistview_footer_hint_textview = 2131625351;
    public static final int xlistview_footer_progressbar = 2131625350;
    public static final int xlistview_header_arrow = 2131625356;
    public static final int xlistview_header_content = 2131625352;
    public static final int xlistview_header_hint_textview = 2131625354;
    public static final int xlistview_header_progressbar = 2131625357;
    public static final int xlistview_header_text = 2131625353;
    public static final int xlistview_header_time = 2131625355;
    /**
     * year, month, day, hour and min are 2131625164 to 2131625168 in that order, directly after
     * timepicker at 2131625163. In the listing, year comes last, and month, day and hour are
     * spread through the file.
     */
    public static final int year = 2131625164;
}
