/*
 * Maps color entry names to fixed int identifiers, one public static final int per name, with no
 * methods and no mutable state. Other code reads a constant by name and passes the number on
 * wherever a color id is expected, so the field name is what callers depend on and the number is
 * the lookup key. Fields are listed in name order. From 2131558400 to 2131558771 the ids rise with
 * that order, while a second run from 2131558772 upward is scattered among them by name. Each
 * field is a compile-time constant, so referencing classes copy its number into their own compiled
 * code, and every user must be recompiled after any value here changes.
 */
package com.fenvetix.platform;

/**
 * Declared final, so no subclass can be made from it, and all members are static, so callers write
 * R$color.name and never need an instance.
 */
public final class R$color {
  /**
   * Ids from 2131558772 upward form a second numbered run, apart from the run that starts at
   * 2131558400. This entry and its light counterpart at 2131558773 open that run, so across the
   * two runs number order does not follow name order.
   */
  public static final int abc_background_cache_hint_selector_material_dark = 2131558772;
  
  public static final int abc_background_cache_hint_selector_material_light = 2131558773;
  
  /**
   * Lowest id in the class, 2131558400. The lower run counts up from here but skips numbers: after
   * accent_material_light at 2131558405 the next field is background_floating_material_dark at
   * 2131558407. So an id can never be found by adding an offset to a neighbour's.
   */
  public static final int abc_input_method_navigation_guard = 2131558400;
  
  public static final int abc_primary_text_disable_only_material_dark = 2131558774;
  
  public static final int abc_primary_text_disable_only_material_light = 2131558775;
  
  public static final int abc_primary_text_material_dark = 2131558776;
  
  public static final int abc_primary_text_material_light = 2131558777;
  
  /**
   * The _normal, _pressed and _selected entries that follow by name hold 2131558401 to 2131558403
   * from the lower run, while this one holds 2131558778 from the upper run. Code that treats these
   * as a group must name each field separately.
   */
  public static final int abc_search_url_text = 2131558778;
  
  public static final int abc_search_url_text_normal = 2131558401;
  
  public static final int abc_search_url_text_pressed = 2131558402;
  
  public static final int abc_search_url_text_selected = 2131558403;
  
  public static final int abc_secondary_text_material_dark = 2131558779;
  
  public static final int abc_secondary_text_material_light = 2131558780;
  
  public static final int accent_material_dark = 2131558404;
  
  public static final int accent_material_light = 2131558405;
  
  public static final int background_floating_material_dark = 2131558407;
  
  public static final int background_floating_material_light = 2131558408;
  
  public static final int background_material_dark = 2131558409;
  
  public static final int background_material_light = 2131558410;
  
  /**
   * Field names are case-sensitive Java identifiers, so bgColor_overlay must be referenced with
   * exactly this capitalisation.
   */
  public static final int bgColor_overlay = 2131558411;
  
  public static final int black = 2131558412;
  
  /**
   * black_3b4255, color_black_3b4255 and color_gray_3b4255 share a suffix but are three separate
   * fields, with ids 2131558414, 2131558457 and 2131558495. Changing one leaves the other two
   * untouched. 2131558413, between black and this field, belongs to no field here.
   */
  public static final int black_3b4255 = 2131558414;
  
  public static final int black_3b4256 = 2131558415;
  
  public static final int black_727385 = 2131558416;
  
  public static final int black_878787 = 2131558418;
  
  public static final int blue = 2131558419;
  
  public static final int blue_006BB1 = 2131558420;
  
  public static final int blue_00AEFF = 2131558421;
  
  public static final int blue_34abf0 = 2131558422;
  
  public static final int blue_414574 = 2131558423;
  
  public static final int blue_4688f1 = 2131558424;
  
  /**
   * blue_4688f1 at 2131558424 and blue_homebackground_4688f1 at 2131558427 are distinct entries.
   * Swapping one for the other in a caller changes which id is looked up, even though the suffixes
   * match.
   */
  public static final int blue_homebackground_4688f1 = 2131558427;
  
  public static final int blue_homebackground_4688f3 = 2131558428;
  
  public static final int bright_foreground_disabled_material_dark = 2131558429;
  
  public static final int bright_foreground_disabled_material_light = 2131558430;
  
  public static final int bright_foreground_inverse_material_dark = 2131558431;
  
  public static final int bright_foreground_inverse_material_light = 2131558432;
  
  public static final int bright_foreground_material_dark = 2131558433;
  
  public static final int bright_foreground_material_light = 2131558434;
  
  public static final int button_material_dark = 2131558439;
  
  public static final int button_material_light = 2131558440;
  
  public static final int cardview_dark_background = 2131558441;
  
  public static final int cardview_light_background = 2131558442;
  
  public static final int cardview_shadow_end_color = 2131558443;
  
  public static final int cardview_shadow_start_color = 2131558444;
  
  /**
   * In ASCII order 'A' (65) and 'P' (80) sort before '_' (95). That is why colorAccent,
   * colorPrimary and colorPrimaryDark come before color_3dc187, and why their ids 2131558445 to
   * 2131558447 come just below its 2131558448.
   */
  public static final int colorAccent = 2131558445;
  
  public static final int colorPrimary = 2131558446;
  
  public static final int colorPrimaryDark = 2131558447;
  
  public static final int color_3dc187 = 2131558448;
  
  public static final int color_4fc7fb = 2131558449;
  
  public static final int color_6c65fa = 2131558450;
  
  public static final int color_9fbcf7 = 2131558451;
  
  public static final int color_black_040d35 = 2131558452;
  
  public static final int color_black_050d2b = 2131558453;
  
  public static final int color_black_1e1e1e = 2131558454;
  
  public static final int color_black_212121 = 2131558455;
  
  public static final int color_black_35 = 2131558456;
  
  public static final int color_black_3b4255 = 2131558457;
  
  public static final int color_black_3e3d44 = 2131558458;
  
  public static final int color_black_454d63 = 2131558459;
  
  public static final int color_black_454d64 = 2131558460;
  
  public static final int color_black_505050 = 2131558461;
  
  public static final int color_black_70 = 2131558462;
  
  public static final int color_black_727485 = 2131558463;
  
  public static final int color_black_90 = 2131558464;
  
  public static final int color_blue_00a2ff = 2131558466;
  
  public static final int color_blue_00a8ff = 2131558467;
  
  public static final int color_blue_00aaff = 2131558468;
  
  public static final int color_blue_01103d = 2131558469;
  
  public static final int color_blue_01a9f8 = 2131558470;
  
  public static final int color_blue_021830 = 2131558471;
  
  public static final int color_blue_030d34 = 2131558472;
  
  public static final int color_blue_040a29 = 2131558473;
  
  public static final int color_blue_050918 = 2131558474;
  
  public static final int color_blue_050e2b = 2131558475;
  
  public static final int color_blue_0d4b64 = 2131558476;
  
  public static final int color_blue_1f95ff = 2131558477;
  
  public static final int color_blue_21AFBC = 2131558478;
  
  public static final int color_blue_2a56c5 = 2131558479;
  
  public static final int color_blue_33acf0 = 2131558480;
  
  public static final int color_blue_3b4a78 = 2131558481;
  
  public static final int color_blue_4285f4 = 2131558482;
  
  public static final int color_blue_50bdef = 2131558483;
  
  public static final int color_blue_64c6fd = 2131558484;
  
  public static final int color_blue_7fd9ff = 2131558485;
  
  public static final int color_blue_9edcff = 2131558486;
  
  /**
   * color_3dc187 (2131558448), color_button_3dc187 (2131558487) and color_green_3dc187
   * (2131558536) are three independent fields despite the shared suffix. Each must be chosen by
   * its full name.
   */
  public static final int color_button_3dc187 = 2131558487;
  
  public static final int color_c3c3c4 = 2131558488;
  
  public static final int color_ea7561 = 2131558489;
  
  public static final int color_fa73aa = 2131558490;
  
  public static final int color_gray_211b1b = 2131558491;
  
  public static final int color_gray_232539 = 2131558492;
  
  public static final int color_gray_29282f = 2131558493;
  
  public static final int color_gray_322b2f = 2131558494;
  
  public static final int color_gray_3b4255 = 2131558495;
  
  public static final int color_gray_434347 = 2131558496;
  
  public static final int color_gray_454d63 = 2131558497;
  
  public static final int color_gray_4a4447 = 2131558498;
  
  public static final int color_gray_4b4a4f = 2131558499;
  
  /**
   * Because every field is a constant expression, any of them can be a case label in a switch on
   * an int. Two labels in the same switch must resolve to different numbers, which holds for every
   * pair of fields declared here.
   */
  public static final int color_gray_551b1d22 = 2131558500;
  
  public static final int color_gray_64042165 = 2131558501;
  
  public static final int color_gray_646464 = 2131558502;
  
  public static final int color_gray_727485 = 2131558503;
  
  public static final int color_gray_758e91a1 = 2131558504;
  
  public static final int color_gray_787a8e = 2131558505;
  
  public static final int color_gray_828282 = 2131558506;
  
  public static final int color_gray_8e8e90 = 2131558507;
  
  public static final int color_gray_8e91a1 = 2131558508;
  
  public static final int color_gray_96959a = 2131558509;
  
  public static final int color_gray_9d99af = 2131558510;
  
  public static final int color_gray_a4a2a5 = 2131558511;
  
  public static final int color_gray_aaaa = 2131558512;
  
  public static final int color_gray_aeaeae = 2131558513;
  
  public static final int color_gray_bfbfbf = 2131558514;
  
  public static final int color_gray_c9c8cb = 2131558515;
  
  public static final int color_gray_d3e0e3 = 2131558516;
  
  public static final int color_gray_d8211b1b = 2131558517;
  
  public static final int color_gray_d8dcde = 2131558518;
  
  public static final int color_gray_d9d9d9 = 2131558519;
  
  public static final int color_gray_d9efe3 = 2131558520;
  
  public static final int color_gray_e2e2e2 = 2131558521;
  
  public static final int color_gray_eaeef0 = 2131558522;
  
  public static final int color_gray_eceff6 = 2131558523;
  
  public static final int color_gray_efeff4 = 2131558524;
  
  public static final int color_gray_f2f2f9 = 2131558525;
  
  public static final int color_gray_fafafa = 2131558526;
  
  public static final int color_gray_line_color = 2131558527;
  
  public static final int color_gray_line_eaeef0 = 2131558528;
  
  public static final int color_green_00a80c = 2131558529;
  
  public static final int color_green_00d01d = 2131558530;
  
  public static final int color_green_1ef8b0 = 2131558531;
  
  /**
   * Upper-case letters sort before digits' later neighbours and lower-case letters in ASCII.
   * Comparing "32CD32" with "335b4a", the second characters '2' and '3' decide, so
   * color_green_32CD32 at 2131558532 sits just before color_green_335b4a at 2131558533.
   */
  public static final int color_green_32CD32 = 2131558532;
  
  public static final int color_green_335b4a = 2131558533;
  
  public static final int color_green_33fbae = 2131558534;
  
  public static final int color_green_3bc187 = 2131558535;
  
  public static final int color_green_3dc187 = 2131558536;
  
  public static final int color_green_49efa6 = 2131558537;
  
  public static final int color_green_89d9b7 = 2131558538;
  
  public static final int color_green_d8ffec = 2131558539;
  
  public static final int color_light_blue = 2131558540;
  
  public static final int color_login_background_232539 = 2131558541;
  
  public static final int color_orange_37293b5d = 2131558542;
  
  public static final int color_orange_f77e30 = 2131558543;
  
  public static final int color_orange_f95b09 = 2131558544;
  
  public static final int color_orange_f96029 = 2131558545;
  
  public static final int color_orange_fecf08 = 2131558546;
  
  public static final int color_orange_ffff0b = 2131558547;
  
  public static final int color_purple_1f0e36 = 2131558548;
  
  public static final int color_purple_230f3c = 2131558549;
  
  public static final int color_purple_240e3c = 2131558550;
  
  public static final int color_purple_282d5d = 2131558551;
  
  public static final int color_purple_312f5f = 2131558552;
  
  public static final int color_purple_322f5f = 2131558553;
  
  public static final int color_purple_471b4e = 2131558554;
  
  public static final int color_purple_4b3761 = 2131558555;
  
  public static final int color_red_ea434e = 2131558556;
  
  /**
   * color_ea7561 at 2131558489 and this field at 2131558557 are separate entries. color_red_eb7561
   * just below differs by one character in the suffix and holds yet another id, 2131558558.
   */
  public static final int color_red_ea7561 = 2131558557;
  
  public static final int color_red_eb7561 = 2131558558;
  
  public static final int color_red_ed465a = 2131558559;
  
  public static final int color_red_f2aba0 = 2131558560;
  
  public static final int color_red_ff0000 = 2131558561;
  
  public static final int color_sport_49efa6 = 2131558562;
  
  public static final int color_sport_8c8fa3 = 2131558563;
  
  /**
   * After color_sport_8c8fa3 at 2131558563 the next id is 2131558568. None of the four numbers in
   * between is held by any field here.
   */
  public static final int color_tv_unit = 2131558568;
  
  public static final int color_white_10 = 2131558569;
  
  public static final int color_white_20 = 2131558570;
  
  public static final int color_white_45 = 2131558571;
  
  public static final int color_white_65 = 2131558572;
  
  public static final int color_white_70 = 2131558573;
  
  public static final int color_white_80 = 2131558574;
  
  public static final int color_white_8c8fa3 = 2131558575;
  
  public static final int color_white_8c8fa4 = 2131558576;
  
  public static final int color_white_d2d2d2 = 2131558577;
  
  public static final int color_white_d6d6d7 = 2131558578;
  
  public static final int color_white_d7d8dc = 2131558579;
  
  public static final int color_white_d8dcde = 2131558580;
  
  public static final int color_white_eceff6 = 2131558581;
  
  public static final int color_white_fcfdff = 2131558582;
  
  /**
   * color_white_ffffff (2131558583), l_white (2131558660), live_white (2131558689) and white
   * (2131558770) are four separate fields. Code that means one of them must use that exact name,
   * because their ids differ.
   */
  public static final int color_white_ffffff = 2131558583;
  
  public static final int contents_text = 2131558584;
  
  /**
   * core_possible_result_points (2131558585) and result_points (2131558729) are separate fields.
   * Changing which one a caller reads changes the id it passes on.
   */
  public static final int core_possible_result_points = 2131558585;
  
  public static final int core_viewfinder_laser = 2131558586;
  
  public static final int core_viewfinder_mask = 2131558587;
  
  public static final int dim_foreground_disabled_material_dark = 2131558588;
  
  public static final int dim_foreground_disabled_material_light = 2131558589;
  
  public static final int dim_foreground_material_dark = 2131558590;
  
  public static final int dim_foreground_material_light = 2131558591;
  
  public static final int encode_view = 2131558594;
  
  public static final int font_color = 2131558599;
  
  public static final int font_gray = 2131558600;
  
  /**
   * font_gray holds 2131558600 and gray holds 2131558610, so the nine numbers 2131558601 to
   * 2131558609 belong to no field in this class.
   */
  public static final int gray = 2131558610;
  
  public static final int gray_1e2032 = 2131558611;
  
  public static final int gray_3a3a3a = 2131558612;
  
  public static final int gray_4aa023 = 2131558613;
  
  public static final int gray_5e5e5e = 2131558614;
  
  public static final int gray_666666 = 2131558615;
  
  public static final int gray_727485 = 2131558616;
  
  public static final int gray_888 = 2131558618;
  
  public static final int gray_949494 = 2131558619;
  
  public static final int gray_999999 = 2131558620;
  
  /**
   * By ASCII order 'C' (67) sorts before 'b' (98), so gray_CCCCCC at 2131558621 comes before
   * gray_b5b5b6 at 2131558622. l_gray_cccccc at 2131558657 is a different field with its own id.
   */
  public static final int gray_CCCCCC = 2131558621;
  
  public static final int gray_b5b5b6 = 2131558622;
  
  public static final int gray_bbbbbb = 2131558624;
  
  public static final int gray_d3d3d3 = 2131558625;
  
  public static final int gray_d7efca = 2131558626;
  
  public static final int gray_e6e7e9 = 2131558627;
  
  public static final int gray_e9e9e9 = 2131558628;
  
  public static final int gray_ebeaf0 = 2131558629;
  
  public static final int gray_eeeeee = 2131558630;
  
  public static final int gray_efe3dc = 2131558631;
  
  public static final int gray_efe3dd = 2131558632;
  
  public static final int green_95eaa4 = 2131558633;
  
  public static final int highlighted_text_material_dark = 2131558635;
  
  public static final int highlighted_text_material_light = 2131558636;
  
  public static final int hint_foreground_material_dark = 2131558637;
  
  public static final int hint_foreground_material_light = 2131558638;
  
  public static final int l_box = 2131558641;
  
  public static final int l_btn_blue_00A8FF = 2131558642;
  
  public static final int l_calendar_active_month_bg = 2131558643;
  
  public static final int l_calendar_blue_00AEFF = 2131558644;
  
  public static final int l_calendar_divider = 2131558645;
  
  public static final int l_calendar_gray_f2f2f2 = 2131558646;
  
  public static final int l_calendar_inactive_month_bg = 2131558647;
  
  public static final int l_calendar_selected_day_bg = 2131558648;
  
  public static final int l_calendar_selected_range_bg = 2131558649;
  
  public static final int l_calendar_text_active = 2131558650;
  
  public static final int l_calendar_text_holiday = 2131558651;
  
  public static final int l_calendar_text_inactive = 2131558652;
  
  /**
   * The only l_calendar entry in the upper run. Its id 2131558781 is far from its name neighbours
   * at 2131558652 and 2131558653, so nothing about the group can be derived from a range of ids.
   */
  public static final int l_calendar_text_selector = 2131558781;
  
  public static final int l_calendar_text_today = 2131558653;
  
  public static final int l_calendar_text_unselectable = 2131558654;
  
  public static final int l_chenckeditem = 2131558655;
  
  public static final int l_gray = 2131558656;
  
  public static final int l_gray_cccccc = 2131558657;
  
  public static final int l_light_gray = 2131558658;
  
  public static final int l_transparence = 2131558659;
  
  public static final int l_white = 2131558660;
  
  public static final int link_text_material_dark = 2131558662;
  
  public static final int link_text_material_light = 2131558663;
  
  public static final int live_actionsheet_blue = 2131558664;
  
  public static final int live_alertdialog_line = 2131558665;
  
  public static final int live_black = 2131558666;
  
  public static final int live_black_color = 2131558667;
  
  public static final int live_blue_34abf0 = 2131558668;
  
  public static final int live_circle_background_color = 2131558669;
  
  public static final int live_color_blue_3b4a78 = 2131558670;
  
  /**
   * live_darkGray (2131558671) and live_darkgray (2131558672) differ only in one letter's case.
   * Java treats them as two identifiers, so each needs its exact spelling.
   */
  public static final int live_darkGray = 2131558671;
  
  public static final int live_darkgray = 2131558672;
  
  public static final int live_gray_727475 = 2131558673;
  
  public static final int live_gray_color = 2131558674;
  
  public static final int live_gray_e6e7e9 = 2131558675;
  
  public static final int live_lightGreen = 2131558676;
  
  public static final int live_lightYellow = 2131558677;
  
  public static final int live_lightgray = 2131558678;
  
  public static final int live_orange = 2131558679;
  
  public static final int live_orange2 = 2131558680;
  
  public static final int live_title_bar_background = 2131558681;
  
  public static final int live_transparent_background = 2131558682;
  
  public static final int live_ui_alert_dialog_bg_color = 2131558683;
  
  public static final int live_ui_alert_dialog_button_divider_color = 2131558684;
  
  public static final int live_ui_alert_dialog_message_color = 2131558685;
  
  /**
   * live_ui_common_item_text_color_selector (2131558782) and ui_common_item_text_color_selector
   * (2131558788) share a name tail and both sit in the upper run. They are still two fields with
   * two ids.
   */
  public static final int live_ui_common_item_text_color_selector = 2131558782;
  
  public static final int live_ui_dialog_button_color = 2131558686;
  
  public static final int live_ui_dialog_title_color = 2131558687;
  
  public static final int live_ui_list_dialog_bg_color = 2131558688;
  
  public static final int live_white = 2131558689;
  
  public static final int material_blue_grey_800 = 2131558690;
  
  public static final int material_blue_grey_900 = 2131558691;
  
  public static final int material_blue_grey_950 = 2131558692;
  
  public static final int material_deep_teal_200 = 2131558693;
  
  public static final int material_deep_teal_500 = 2131558694;
  
  public static final int orange_fcd736 = 2131558697;
  
  public static final int orange_ff7a1b = 2131558698;
  
  public static final int orange_ff9900 = 2131558699;
  
  /**
   * pickerview_bg_topbar follows at 2131558702 and orange_ff9900 precedes at 2131558699.
   * 2131558700 belongs to no field here.
   */
  public static final int picker_line_border = 2131558701;
  
  public static final int pickerview_bg_topbar = 2131558702;
  
  public static final int pickerview_timebtn_nor = 2131558703;
  
  public static final int pickerview_timebtn_pre = 2131558704;
  
  public static final int pickerview_topbar_title = 2131558705;
  
  public static final int pickerview_wheelview_textcolor_center = 2131558706;
  
  public static final int pickerview_wheelview_textcolor_divider = 2131558707;
  
  public static final int pickerview_wheelview_textcolor_out = 2131558708;
  
  public static final int plat_black_font_color = 2131558709;
  
  public static final int plat_gray_font_color = 2131558710;
  
  public static final int primary_dark_material_dark = 2131558712;
  
  public static final int primary_dark_material_light = 2131558713;
  
  public static final int primary_material_dark = 2131558714;
  
  public static final int primary_material_light = 2131558715;
  
  public static final int primary_text_default_material_dark = 2131558716;
  
  public static final int primary_text_default_material_light = 2131558717;
  
  public static final int primary_text_disabled_material_dark = 2131558718;
  
  public static final int primary_text_disabled_material_light = 2131558719;
  
  /**
   * red_c80c0c, red_e95200 and red_ff0000 hold 2131558723, 2131558724 and 2131558727.
   * color_red_ff0000 at 2131558561 is a separate field that shares a suffix with the last of
   * these.
   */
  public static final int red_c80c0c = 2131558723;
  
  public static final int red_e95200 = 2131558724;
  
  public static final int red_ff0000 = 2131558727;
  
  public static final int result_minor_text = 2131558728;
  
  public static final int result_points = 2131558729;
  
  public static final int result_text = 2131558730;
  
  public static final int ripple_material_dark = 2131558731;
  
  public static final int ripple_material_light = 2131558732;
  
  public static final int secondary_text_default_material_dark = 2131558733;
  
  public static final int secondary_text_default_material_light = 2131558734;
  
  public static final int secondary_text_disabled_material_dark = 2131558735;
  
  public static final int secondary_text_disabled_material_light = 2131558736;
  
  /**
   * slime_color and status_text hold 2131558747 and 2131558749, and this field follows 2131558736.
   * The gaps at 2131558737 and 2131558748 are held by no field.
   */
  public static final int sleep_deep = 2131558738;
  
  public static final int sleep_deep_focus = 2131558739;
  
  public static final int sleep_gray = 2131558740;
  
  public static final int sleep_light = 2131558741;
  
  public static final int sleep_light_focus = 2131558742;
  
  public static final int sleepnew_bottomtext_big = 2131558743;
  
  public static final int sleepnew_bottomtext_num = 2131558744;
  
  public static final int sleepnew_bottomtext_small = 2131558745;
  
  public static final int sleepnew_textcolor = 2131558746;
  
  public static final int slime_color = 2131558747;
  
  public static final int status_text = 2131558749;
  
  public static final int switch_thumb_disabled_material_dark = 2131558750;
  
  public static final int switch_thumb_disabled_material_light = 2131558751;
  
  /**
   * switch_thumb_material_dark and _light take 2131558783 and 2131558784 from the upper run. They
   * sit by name between switch_thumb_disabled_material_light (2131558751) and
   * switch_thumb_normal_material_dark (2131558752).
   */
  public static final int switch_thumb_material_dark = 2131558783;
  
  public static final int switch_thumb_material_light = 2131558784;
  
  public static final int switch_thumb_normal_material_dark = 2131558752;
  
  public static final int switch_thumb_normal_material_light = 2131558753;
  
  public static final int themeColor = 2131558754;
  
  public static final int themeColorDark = 2131558755;
  
  public static final int themeColorLight = 2131558756;
  
  /**
   * transparent (2131558757), transparent_background (2131558758), transparent_background_black
   * (2131558759), l_transparence (2131558659) and live_transparent_background (2131558682) are
   * five independent fields.
   */
  public static final int transparent = 2131558757;
  
  public static final int transparent_background = 2131558758;
  
  public static final int transparent_background_black = 2131558759;
  
  public static final int ui_alert_dialog_button_divider_color = 2131558760;
  
  public static final int ui_alert_dialog_button_divider_color_d6d6da = 2131558761;
  
  public static final int ui_alert_dialog_message_color = 2131558762;
  
  /**
   * Holds 2131558788, the largest id here. The upper run has no fields at 2131558785 to
   * 2131558787, so it is not contiguous either.
   */
  public static final int ui_common_item_text_color_selector = 2131558788;
  
  public static final int ui_dialog_title_color = 2131558763;
  
  public static final int ui_dialog_window_bg = 2131558764;
  
  public static final int ui_divider_bg_color = 2131558765;
  
  public static final int ui_grid__line_color = 2131558766;
  
  public static final int ui_white_bg_gray_border_color = 2131558768;
  
  public static final int white = 2131558770;
  
  /**
   * At 2131558771 this is the last field of the lower run, one below 2131558772 where the upper
   * run begins. Its last name in order also makes it the final field listed.
   */
  public static final int white_fdfdfd = 2131558771;
}
