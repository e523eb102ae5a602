/*
 * Holds the integer identifiers that views and layout attributes are looked up by, one public
 * static final int per name, loosely grouped by the screen part that carries them: dialogs,
 * navigation bar, pull-to-refresh lists, pickers, tabs and the bar graph. Nothing is computed
 * here; each value is a literal, and callers read the fields through the class name without making
 * an instance. Because each field is a constant variable, the compiler copies its number into
 * every class that references it, so a changed value reaches those callers only once they are
 * rebuilt. Look-alike names hold different numbers, so the exact spelling decides which view a
 * lookup finds.
 */
package com.fenvetix.ui;

/**
 * Final and holding only static fields, so it has no per-instance state and cannot be subclassed;
 * an object made with the public constructor adds nothing to the constants.
 */
public final class R$id
{
  /**
   * These three are view ids, not visibility flags: View.VISIBLE is 0, View.INVISIBLE is 4 and
   * View.GONE is 8, whereas VISIBLE here is 2131623963, so passing one of these fields to
   * setVisibility hands the view a number that matches none of those flags.
   */
  public static final int GONE = 2131623961;
  public static final int INVISIBLE = 2131623962;
  public static final int VISIBLE = 2131623963;
  public static final int action_bar = 2131624068;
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
  public static final int activity_chooser_view_content = 2131624042;
  public static final int alertTitle = 2131624052;
  public static final int always = 2131624018;
  public static final int anchored = 2131624028;
  public static final int auto_fit = 2131623958;
  public static final int backSlash = 2131624008;
  public static final int beginning = 2131624012;
  /**
   * bold and italic are only identifiers and do not equal Typeface.BOLD or Typeface.ITALIC (1 and
   * 2), so they cannot stand in as style flags.
   */
  public static final int bold = 2131623964;
  public static final int both = 2131624023;
  public static final int bottom = 2131623968;
  /**
   * btnCancel and btn_cancel (2131624960 versus 2131625298) are separate ids, as are btnSubmit and
   * btn_confirm; a lookup with one will not find a view tagged with the other.
   */
  public static final int btnCancel = 2131624960;
  public static final int btnSubmit = 2131624962;
  public static final int btn_cancel = 2131625298;
  public static final int btn_confirm = 2131625300;
  public static final int button = 2131624250;
  public static final int buttonPanel = 2131624058;
  public static final int cbLoopViewPager = 2131624963;
  public static final int center = 2131623969;
  public static final int center_horizontal = 2131623970;
  public static final int center_vertical = 2131623971;
  public static final int checkbox = 2131624060;
  public static final int clip_horizontal = 2131624003;
  public static final int clip_vertical = 2131624004;
  public static final int collapseActionView = 2131624019;
  public static final int collapsed = 2131624029;
  public static final int contentPanel = 2131624053;
  public static final int content_container = 2131625103;
  public static final int custom = 2131624057;
  public static final int customPanel = 2131624056;
  public static final int dashed = 2131624010;
  public static final int date = 2131623975;
  public static final int datetime = 2131623976;
  public static final int decor_content_parent = 2131624066;
  public static final int default_activity_button = 2131624045;
  public static final int delete = 2131625255;
  public static final int dialog = 2131624032;
  public static final int disableHome = 2131623951;
  public static final int dropdown = 2131624033;
  public static final int edit_query = 2131624070;
  public static final int end = 2131624013;
  public static final int expand_activities_button = 2131624043;
  public static final int expanded = 2131624030;
  public static final int expanded_menu = 2131624059;
  public static final int fill = 2131624005;
  public static final int fill_horizontal = 2131624006;
  /**
   * fill_parent and wrap_content are ids as well; the layout size values MATCH_PARENT and
   * WRAP_CONTENT are -1 and -2, so these fields must not be used as widths or heights.
   */
  public static final int fill_parent = 2131623966;
  public static final int fill_vertical = 2131624007;
  public static final int first_item_down_line_text = 2131625094;
  public static final int first_item_up_line_text = 2131625093;
  public static final int first_line_right_text = 2131625096;
  public static final int first_view = 2131625143;
  public static final int fullscreen = 2131624026;
  public static final int head_view = 2131624913;
  public static final int hidden = 2131624031;
  public static final int holder = 2131625254;
  public static final int home = 2131623941;
  public static final int homeAsUp = 2131623952;
  public static final int horizontal = 2131623959;
  public static final int hour = 2131625167;
  public static final int ic_checked = 2131625000;
  public static final int icon = 2131624047;
  public static final int id_data_list = 2131625317;
  /**
   * The three wheel ids run consecutively from 2131625301 to 2131625303, right after btn_cancel
   * (2131625298), picker_title (2131625299) and btn_confirm (2131625300), so the picker's buttons,
   * title and wheels share one block of numbers.
   */
  public static final int id_leftWheel = 2131625301;
  public static final int id_middleWheel = 2131625302;
  public static final int id_rightWheel = 2131625303;
  public static final int id_search_layout = 2131625319;
  public static final int ifRoom = 2131624020;
  public static final int image = 2131624044;
  public static final int italic = 2131623965;
  public static final int item_touch_helper_previous_elevation = 2131623942;
  public static final int iv_icon = 2131624947;
  public static final int left = 2131623972;
  public static final int listMode = 2131623948;
  public static final int list_dialog_layout_listview = 2131625290;
  public static final int list_dialog_layout_middle_linear = 2131625288;
  public static final int list_dialog_layout_title_textview = 2131625289;
  public static final int list_item = 2131624046;
  public static final int list_view = 2131625323;
  public static final int loadmore_view = 2131625137;
  public static final int lockHeight = 2131624015;
  public static final int lockWidth = 2131624016;
  public static final int margin = 2131624027;
  public static final int middle = 2131624014;
  public static final int multiply = 2131624034;
  public static final int never = 2131624021;
  public static final int none = 2131623953;
  public static final int normal = 2131623949;
  public static final int number = 2131623977;
  public static final int numberDecimal = 2131623978;
  public static final int numberSigned = 2131623979;
  /**
   * optionspicker through min form one unbroken run even though they are declared far apart.
   * optionspicker is 2131625159, options1 to options3 are 2131625160 to 2131625162, and timepicker
   * is 2131625163. Year, month, day, hour and min follow at 2131625164 to 2131625168.
   */
  public static final int options1 = 2131625160;
  public static final int options2 = 2131625161;
  public static final int options3 = 2131625162;
  public static final int optionspicker = 2131625159;
  public static final int outmost_container = 2131625102;
  public static final int parentPanel = 2131624049;
  public static final int phone = 2131623980;
  public static final int picker_title = 2131625299;
  public static final int progressBar = 2131624164;
  public static final int progress_circular = 2131623943;
  public static final int progress_dialog_layout_progressBar = 2131625304;
  public static final int progress_horizontal = 2131623944;
  public static final int progressbar_dialog_layout_title = 2131625306;
  public static final int pullDownFromTop = 2131624024;
  public static final int pullUpFromBottom = 2131624025;
  public static final int pull_to_refresh_text_date = 2131625312;
  public static final int radio = 2131624062;
  public static final int right = 2131623973;
  public static final int right_box = 2131625069;
  public static final int row = 2131625293;
  public static final int screen = 2131624035;
  public static final int scrollView = 2131624054;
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
  public static final int second_view = 2131625144;
  public static final int select_bg_view = 2131625280;
  public static final int select_dialog_listview = 2131624082;
  public static final int selected_view = 2131623945;
  public static final int shortcut = 2131624061;
  public static final int showCustom = 2131623954;
  public static final int showHome = 2131623955;
  public static final int showTitle = 2131623956;
  public static final int slash = 2131624009;
  public static final int slidingmenumain = 2131625318;
  public static final int solid = 2131624011;
  public static final int split_action_bar = 2131623946;
  public static final int square = 2131624017;
  /**
   * src_atop, src_in, src_over, multiply and screen share names with Porter-Duff blend modes, but
   * here they are plain ints with no blending behaviour and are not PorterDuff.Mode values.
   */
  public static final int src_atop = 2131624036;
  public static final int src_in = 2131624037;
  public static final int src_over = 2131624038;
  public static final int state_iv = 2131625246;
  public static final int state_tv = 2131625245;
  public static final int submit_area = 2131624079;
  /**
   * Each tab has three ids in a fixed order: the tab, then its image, then its tips. The four tabs
   * fill twelve consecutive numbers, so with tab1 at 2131625074, tab2 is 2131625074 + 3 =
   * 2131625077 and tab4tips is 2131625074 + 11 = 2131625085.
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
  public static final int tag = 2131625294;
  /**
   * These text names mirror input-type names but are only view ids; the InputType class and
   * variation flags are small bit values, so none of these fields can be passed to setInputType.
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
  public static final int textVisiblePassword = 2131624000;
  public static final int textWebEditText = 2131624001;
  public static final int third_view = 2131625145;
  public static final int time = 2131624002;
  public static final int title = 2131624048;
  public static final int title_template = 2131624051;
  /**
   * tvTitle (2131624961) and tv_title (2131624149) are two different ids. The first lies in the
   * run btnCancel, tvTitle, btnSubmit, cbLoopViewPager, loPageTurningPoint, numbered 2131624960 to
   * 2131624964.
   */
  public static final int tvTitle = 2131624961;
  public static final int tv_option = 2131625001;
  public static final int top = 2131623974;
  public static final int topPanel = 2131624050;
  public static final int top_right_box = 2131625040;
  public static final int tv_title = 2131624149;
  public static final int up = 2131623947;
  public static final int useLogo = 2131623957;
  public static final int vertical = 2131623960;
  public static final int view_content = 2131625253;
  public static final int withText = 2131624022;
  public static final int wrap_content = 2131623967;
  public static final int wv_option = 2131625109;
  public static final int xlistview_header_text = 2131625353;
  /**
   * Above this point the names follow a rough alphabetical order. From here on they are grouped by
   * the screen part they serve, so searching by name is more reliable than scanning for where a
   * name would fall.
   */
  public static final int ui_dialog_bottom_divider = 2131625308;
  public static final int ui_dialog_top_divider = 2131625307;
  public static final int progress_dialog_layout_message = 2131625305;

  //条形图id列表
  public static final int ui_id_imageView = 2131625292;
  /**
   * The bar graph ids are not in numeric order as declared. ui_id_progressBar is 2131625291 and
   * ui_id_imageView is 2131625292, while the graph's scroll and content views sit lower, at
   * 2131625283 and 2131625284.
   */
  public static final int ui_id_progressBar = 2131625291;
  public static final int ui_id_top_text = 2131625313;
  public static final int ui_id_item_center_rect = 2131625315;
  public static final int ui_id_item_top_text = 2131625314;
  public static final int ui_id_item_bottom_text = 2131625316;
  public static final int ui_id_bar_graph_scroll_view = 2131625283;
  public static final int ui_id_bar_graph_content_view = 2131625284;

  /**
   * select_layout, select_index_layout, select_bg_view (declared earlier), select_iamge and
   * select_text take 2131625278 to 2131625282 in that order, one contiguous block.
   */
  public static final int select_layout = 2131625278;
  public static final int select_index_layout = 2131625279;
  public static final int select_iamge = 2131625281;
  public static final int select_text = 2131625282;

  //navigationbar
  public static final int nav_statusBar = 2131625058;
  /**
   * nav_statusBar through nav_bottom_image are ten consecutive ids, 2131625058 to 2131625067. Each
   * back, close and right control has its image id one number higher, for example nav_back
   * 2131625059 and nav_back_image 2131625060.
   */
  public static final int nav_back = 2131625059;
  public static final int nav_back_image = 2131625060;
  public static final int nav_close = 2131625061;
  public static final int nav_close_image = 2131625062;
  public static final int nav_center_text = 2131625063;
  public static final int nav_right_progress = 2131625064;
  public static final int nav_right_btn = 2131625065;
  public static final int nav_right_image = 2131625066;
  public static final int nav_bottom_image = 2131625067;
  /**
   * This nav group sits in a different numeric range from the nav_ ids above, and its numbers are
   * not consecutive: nav_bar_root is 2131624655 and nav_box_back is 2131624656, but nav_box_action
   * is 2131624659.
   */
  public static final int nav_bar_root = 2131624655;
  public static final int nav_box_back = 2131624656;
  public static final int nav_box_action = 2131624659;

  /**
   * The three plat_activity_input ids (label, edit text, button) are consecutive, 2131625285 to
   * 2131625287.
   */
  public static final int plat_activity_input_verifycode_lable_textview = 2131625285;
  public static final int plat_activity_input_verifycode_edittext = 2131625286;
  public static final int plat_activity_input_get_verifycode_button = 2131625287;

  /**
   * pullup_icon through loadstate_iv follow loadmore_view (2131625137) in one run, 2131625138 to
   * 2131625141.
   */
  public static final int pullup_icon = 2131625138;
  public static final int loading_icon = 2131625139;
  public static final int loadstate_tv = 2131625140;
  public static final int loadstate_iv = 2131625141;
  public static final int null_text = 2131625322;
  public static final int maxhscrollView = 2131625271;

  public static final int loPageTurningPoint = 2131624964;//轮播打点

  public static final int id_item = 2131625051;
  /**
   * id_progressBar (2131625053) is distinct from progressBar (2131624164), ui_id_progressBar
   * (2131625291) and progress_dialog_layout_progressBar (2131625304). All four name a progress bar
   * yet carry different numbers, so choosing the wrong field makes the lookup miss.
   */
  public static final int id_progressBar = 2131625053;

  public static final int tv_pull_to_refresh = 2131625146;
  public static final int giv_anim = 2131624914;
  public static final int pull_to_refresh_image = 2131625309;
  public static final int pull_to_refresh_progress = 2131625310;
  public static final int pull_to_refresh_text = 2131625311;
  public static final int alert_top_back = 2131625274;
  public static final int dialog_top_text = 2131625276;
  public static final int dialog_top_image = 2131625275;
  public static final int dialog_middle_text = 2131625272;
  /**
   * The dialog ids span 2131625270 to 2131625277, with maxhscrollView (2131625271) falling inside
   * that span. Names such as dialog_middel_undermsg must be referenced exactly as spelled, and
   * renaming one means updating every reference.
   */
  public static final int dialog_middel_undermsg = 2131625273;
  public static final int dialog_bottom_button = 2131625270;
  public static final int dialog_right_image = 2131625277;
  public static final int right_icon = 2131625072;
  public static final int right_text = 2131625071;
  public static final int left_icon = 2131624938;
  public static final int right_arrow = 2131625073;
  public static final int tv = 2131625031;
  public static final int top_color_bar = 2131625032;
  public static final int bottom_color_bar = 2131625034;
  public static final int right_line = 2131625070;
  public static final int cb_item_tag = 2131623940;
  public static final int item_navsubmenu_root_linear = 2131624999;
  public static final int id_index_title = 2131625050;
  public static final int id_refresh = 2131625052;
  public static final int id_multipleline_textview_layout = 2131625055;
  public static final int pull_icon = 2131625243;
  public static final int refreshing_icon = 2131625244;
  /**
   * The list footer ids take 2131625349 to 2131625351, and the header ids continue straight on
   * from 2131625352 to 2131625357. That run includes xlistview_header_text (2131625353), which is
   * declared in the alphabetical part.
   */
  public static final int xlistview_footer_progressbar = 2131625350;
  public static final int xlistview_footer_hint_textview = 2131625351;
  public static final int xlistview_footer_content = 2131625349;
  public static final int xlistview_header_progressbar = 2131625357;
  public static final int xlistview_header_arrow = 2131625356;
  public static final int xlistview_header_hint_textview = 2131625354;
  public static final int xlistview_header_time = 2131625355;
  public static final int xlistview_header_content = 2131625352;
  public static final int middle_container = 2131625326;
  public static final int center_container = 2131625033;
  public static final int ll_container = 2131625108;
  public static final int top_container = 2131625325;
  public static final int bottom_container = 2131625327;
  public static final int center_imageview = 2131625089;
  /**
   * Declaration order says nothing about the numbers: month (2131625165) is declared before year
   * (2131625164), and hour (2131625167) is declared near the top of the class.
   */
  public static final int month = 2131625165;
  public static final int year = 2131625164;
  public static final int day = 2131625166;
  public static final int min = 2131625168;
  public static final int id_search = 2131625321;
  public static final int multiple_title = 2131625295;
  public static final int multiple_summary = 2131625296;
  public static final int multiple_checkbox = 2131625297;

  /**
   * The nine preview ids run consecutively, so preview_0 + 4 equals preview_4 (2131625331 + 4 =
   * 2131625335); any arithmetic over them depends on that run staying unbroken.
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
  public static final int calendar_grid = 2131625054;
  public static final int index_layout = 2131625324;
  public static final int left_text_container = 2131625068;
  public static final int right_second_line_text = 2131625091;
  public static final int first_line_text = 2131625056;
  public static final int second_line_text = 2131625057;
  public static final int right_first_line_text = 2131625090;
  public static final int right_third_line_text = 2131625092;

  /**
   * Numerically the pairs go text1, unit1, text2, unit2 (2131625098 to 2131625101), the reverse of
   * the order declared here.
   */
  public static final int first_line_text2 = 2131625100;
  public static final int first_line_unit2 = 2131625101;
  public static final int first_line_text1 = 2131625098;
  public static final int first_line_unit1 = 2131625099;

  /**
   * left_first_line_text to left_third_line_text (2131625086 to 2131625088) and
   * right_first_line_text to right_third_line_text (2131625090 to 2131625092) sit on either side
   * of center_imageview (2131625089).
   */
  public static final int left_first_line_text = 2131625086;
  public static final int left_second_line_text = 2131625087;
  public static final int left_third_line_text = 2131625088;
  public static final int bottom_left_text = 2131625045;

  /**
   * The bottom_ ids from bottom_box to bottom_right_arrow cover 2131625041 to 2131625049 without a
   * gap, though they are declared in a scattered order.
   */
  public static final int bottom_right_text_1 = 2131625047;
  public static final int bottom_right_text_2 = 2131625048;
  /**
   * switch_text and switch_image (2131625035 and 2131625036) come just before top_box and the
   * top_left ids (2131625037 to 2131625039), and top_right_box (2131625040) closes that group.
   */
  public static final int top_box = 2131625037;
  public static final int switch_text = 2131625035;
  public static final int switch_image = 2131625036;

  public static final int top_left_text = 2131625039;
  public static final int top_left_icon = 2131625038;
  public static final int bottom_right_arrow = 2131625049;
  public static final int bottom_right_box = 2131625046;
  public static final int bottom_box_layout = 2131625043;
  public static final int bottom_left_icon = 2131625044;
  public static final int bottom_box = 2131625041;
  public static final int bottom_top_view = 2131625042;
  /**
   * timepicker (2131625163) sits between options3 and year in the picker run, not next to the
   * other picker names declared here.
   */
  public static final int timepicker = 2131625163;

  /**
   * The constructor is public and empty; it sets nothing because the class has no instance fields,
   * and every value is read through the class name.
   */
  public R$id()
  {
  }
}
