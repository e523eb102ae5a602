/*
 * Holds int identifiers for dimension resources, one public static final field per named entry, so
 * layout and view code can refer to a size by name and resolve it at run time through Resources,
 * for example getDimensionPixelSize(R$dimen.dimen_16). The class has no methods and no mutable
 * state, and each field is a compile-time constant that the Java compiler copies into every class
 * that reads it, so a changed value reaches callers only once they are recompiled. Every value
 * lies between 2131230720 and 2131230997, in hexadecimal 0x7F080000 to 0x7F080115: the high byte
 * 0x7F marks the application package, the next byte 0x08 is the resource type shared by all
 * entries here, and the low 16 bits are the entry index.
 */
package com.fenvetix.ui;

/**
 * Declared final and made only of static constants, so code reads each field through the class
 * name, as in R$dimen.ui_margin_20, and gains nothing from an instance or a subclass.
 */
public final class R$dimen
{
    /**
     * Fields are sorted by name, while their numbers follow the resource table. That is why
     * abc_action_bar_content_inset_material (2131230752) sits above
     * abc_action_bar_default_height_material (2131230731). No code may assume that a later field
     * holds a larger value or that two neighbouring fields hold neighbouring values.
     */
    public static final int abc_action_bar_content_inset_material = 2131230752;
    public static final int abc_action_bar_default_height_material = 2131230731;
    public static final int abc_action_bar_default_padding_material = 2131230732;
    public static final int abc_action_bar_icon_vertical_padding_material = 2131230759;
    public static final int abc_action_bar_navigation_padding_start_material = 2131230753;
    public static final int abc_action_bar_overflow_padding_end_material = 2131230754;
    public static final int abc_action_bar_overflow_padding_start_material = 2131230760;
    public static final int abc_action_bar_progress_bar_size = 2131230733;
    public static final int abc_action_bar_stacked_max_height = 2131230761;
    public static final int abc_action_bar_stacked_tab_max_width = 2131230762;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131230763;
    public static final int abc_action_bar_subtitle_top_margin_material = 2131230764;
    public static final int abc_action_button_min_height_material = 2131230765;
    public static final int abc_action_button_min_width_material = 2131230766;
    public static final int abc_action_button_min_width_overflow_material = 2131230767;
    /**
     * Holds the smallest value in the class, 2131230720 (0x7F080000), which is entry index 0 of
     * the type. On Android a resource identifier of 0 means no resource at all, so even entry 0
     * carries the nonzero package and type bytes and stays distinguishable from that case.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131230720;
    public static final int abc_button_inset_horizontal_material = 2131230768;
    public static final int abc_button_inset_vertical_material = 2131230769;
    public static final int abc_button_padding_horizontal_material = 2131230770;
    public static final int abc_button_padding_vertical_material = 2131230771;
    /**
     * Values do not run in field order: this entry is 2131230736, while the fields just above and
     * below hold 2131230771 and 2131230772. Adding or subtracting from one field's value therefore
     * lands on an unrelated resource, or on none.
     */
    public static final int abc_config_prefDialogWidth = 2131230736;
    public static final int abc_control_corner_material = 2131230772;
    public static final int abc_control_inset_material = 2131230773;
    public static final int abc_control_padding_material = 2131230774;
    public static final int abc_dialog_list_padding_vertical_material = 2131230775;
    public static final int abc_dialog_min_width_major = 2131230776;
    public static final int abc_dialog_min_width_minor = 2131230777;
    public static final int abc_dialog_padding_material = 2131230778;
    public static final int abc_dialog_padding_top_material = 2131230779;
    public static final int abc_disabled_alpha_material_dark = 2131230780;
    public static final int abc_disabled_alpha_material_light = 2131230781;
    public static final int abc_dropdownitem_icon_width = 2131230782;
    public static final int abc_dropdownitem_text_padding_left = 2131230783;
    public static final int abc_dropdownitem_text_padding_right = 2131230784;
    public static final int abc_edit_text_inset_bottom_material = 2131230785;
    public static final int abc_edit_text_inset_horizontal_material = 2131230786;
    public static final int abc_edit_text_inset_top_material = 2131230787;
    public static final int abc_floating_window_z = 2131230788;
    public static final int abc_list_item_padding_horizontal_material = 2131230789;
    public static final int abc_panel_menu_list_width = 2131230790;
    public static final int abc_search_view_preferred_width = 2131230791;
    public static final int abc_search_view_text_min_width = 2131230737;
    public static final int abc_switch_padding = 2131230755;
    public static final int abc_text_size_body_1_material = 2131230792;
    public static final int abc_text_size_body_2_material = 2131230793;
    public static final int abc_text_size_button_material = 2131230794;
    public static final int abc_text_size_caption_material = 2131230795;
    public static final int abc_text_size_display_1_material = 2131230796;
    public static final int abc_text_size_display_2_material = 2131230797;
    public static final int abc_text_size_display_3_material = 2131230798;
    public static final int abc_text_size_display_4_material = 2131230799;
    public static final int abc_text_size_headline_material = 2131230800;
    public static final int abc_text_size_large_material = 2131230801;
    public static final int abc_text_size_medium_material = 2131230802;
    public static final int abc_text_size_menu_material = 2131230803;
    public static final int abc_text_size_small_material = 2131230804;
    public static final int abc_text_size_subhead_material = 2131230805;
    /**
     * The two toolbar text sizes, 2131230734 here and 2131230735 for the title a line below, sit
     * far from the other abc_text_size_ entries, which range from 2131230792 to 2131230806. This
     * is another case where names that are close together do not have close values.
     */
    public static final int abc_text_size_subtitle_material_toolbar = 2131230734;
    public static final int abc_text_size_title_material = 2131230806;
    public static final int abc_text_size_title_material_toolbar = 2131230735;
    /**
     * The three cardview_ entries hold consecutive values, 2131230811 to 2131230813, and are
     * resolved through Resources like every other field in the class.
     */
    public static final int cardview_compat_inset_shadow = 2131230811;
    public static final int cardview_default_elevation = 2131230812;
    public static final int cardview_default_radius = 2131230813;
    public static final int dialog_fixed_height_major = 2131230738;
    public static final int dialog_fixed_height_minor = 2131230739;
    public static final int dialog_fixed_width_major = 2131230740;
    public static final int dialog_fixed_width_minor = 2131230741;
    /**
     * The dimen_ series is sorted as strings, not as numbers, so dimen_10 and dimen_102 come
     * before dimen_12. Each field holds only an identifier, and the number in its name plays no
     * part in that value. The size itself is read from the resource at run time.
     */
    public static final int dimen_1 = 2131230820;
    public static final int dimen_10 = 2131230821;
    public static final int dimen_102 = 2131230822;
    public static final int dimen_110 = 2131230823;
    public static final int dimen_112 = 2131230824;
    public static final int dimen_116 = 2131230825;
    public static final int dimen_118 = 2131230826;
    public static final int dimen_12 = 2131230827;
    public static final int dimen_120 = 2131230828;
    public static final int dimen_126 = 2131230829;
    public static final int dimen_130 = 2131230830;
    public static final int dimen_132 = 2131230831;
    public static final int dimen_136 = 2131230832;
    public static final int dimen_138 = 2131230833;
    public static final int dimen_144 = 2131230834;
    public static final int dimen_15 = 2131230835;
    public static final int dimen_152 = 2131230836;
    public static final int dimen_16 = 2131230837;
    public static final int dimen_160 = 2131230838;
    public static final int dimen_162 = 2131230839;
    public static final int dimen_177 = 2131230840;
    public static final int dimen_18 = 2131230841;
    public static final int dimen_180 = 2131230842;
    public static final int dimen_188 = 2131230843;
    public static final int dimen_192 = 2131230844;
    /**
     * Shows the string order at work: dimen_2 holds 2131230845, one above dimen_192 at 2131230844,
     * because the values follow each field's position in that order.
     */
    public static final int dimen_2 = 2131230845;
    public static final int dimen_20 = 2131230846;
    public static final int dimen_200 = 2131230847;
    public static final int dimen_206 = 2131230848;
    public static final int dimen_216 = 2131230849;
    public static final int dimen_22 = 2131230850;
    public static final int dimen_224 = 2131230851;
    public static final int dimen_23 = 2131230852;
    public static final int dimen_230 = 2131230853;
    public static final int dimen_24 = 2131230854;
    public static final int dimen_26 = 2131230855;
    public static final int dimen_260 = 2131230856;
    public static final int dimen_264 = 2131230857;
    public static final int dimen_269 = 2131230858;
    public static final int dimen_28 = 2131230859;
    public static final int dimen_280 = 2131230860;
    public static final int dimen_288 = 2131230861;
    public static final int dimen_30 = 2131230862;
    public static final int dimen_32 = 2131230863;
    public static final int dimen_320 = 2131230864;
    public static final int dimen_336 = 2131230865;
    public static final int dimen_34 = 2131230866;
    public static final int dimen_340 = 2131230867;
    public static final int dimen_348 = 2131230868;
    public static final int dimen_352 = 2131230869;
    public static final int dimen_36 = 2131230870;
    public static final int dimen_38 = 2131230871;
    public static final int dimen_4 = 2131230872;
    public static final int dimen_40 = 2131230873;
    public static final int dimen_406 = 2131230874;
    public static final int dimen_41 = 2131230875;
    public static final int dimen_420 = 2131230876;
    public static final int dimen_44 = 2131230877;
    public static final int dimen_444 = 2131230878;
    public static final int dimen_448 = 2131230879;
    public static final int dimen_46 = 2131230880;
    public static final int dimen_48 = 2131230881;
    public static final int dimen_482 = 2131230882;
    public static final int dimen_50 = 2131230883;
    public static final int dimen_510 = 2131230884;
    public static final int dimen_52 = 2131230885;
    public static final int dimen_54 = 2131230886;
    public static final int dimen_540 = 2131230887;
    public static final int dimen_56 = 2131230888;
    public static final int dimen_560 = 2131230889;
    public static final int dimen_57 = 2131230890;
    public static final int dimen_572 = 2131230891;
    public static final int dimen_588 = 2131230892;
    public static final int dimen_592 = 2131230893;
    public static final int dimen_6 = 2131230894;
    public static final int dimen_60 = 2131230895;
    public static final int dimen_64 = 2131230896;
    public static final int dimen_640 = 2131230897;
    public static final int dimen_65 = 2131230898;
    public static final int dimen_68 = 2131230899;
    public static final int dimen_70 = 2131230900;
    public static final int dimen_72 = 2131230901;
    public static final int dimen_76 = 2131230902;
    public static final int dimen_8 = 2131230903;
    public static final int dimen_80 = 2131230904;
    public static final int dimen_82 = 2131230905;
    public static final int dimen_84 = 2131230906;
    public static final int dimen_86 = 2131230907;
    public static final int dimen_88 = 2131230908;
    public static final int dimen_90 = 2131230909;
    public static final int dimen_95 = 2131230910;
    public static final int dimen_96 = 2131230911;
    /**
     * Within the dimen_ series the values do run consecutively in field order, from 2131230820 for
     * dimen_1 to 2131230912 for dimen_99. That makes 93 entries with no gap between them, while
     * outside the series the order breaks again.
     */
    public static final int dimen_99 = 2131230912;
    /**
     * This is a separate entry from abc_disabled_alpha_material_dark above. The names differ in
     * their prefix and the values differ, 2131230913 against 2131230780, so one does not stand in
     * for the other.
     */
    public static final int disabled_alpha_material_dark = 2131230913;
    public static final int disabled_alpha_material_light = 2131230914;
    /**
     * When one of these font_size_ identifiers is resolved with getDimension, it returns a float
     * in pixels already scaled for the device. getDimensionPixelSize rounds that float to an int,
     * and the identifier itself carries no unit.
     */
    public static final int font_size_large = 2131230916;
    public static final int font_size_normal = 2131230917;
    public static final int font_size_small = 2131230918;
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131230924;
    public static final int item_touch_helper_swipe_escape_max_velocity = 2131230925;
    public static final int item_touch_helper_swipe_escape_velocity = 2131230926;
    /**
     * The six l_calendar_ entries hold consecutive values, 2131230927 to 2131230932, in the same
     * order as their names.
     */
    public static final int l_calendar_day_headers_paddingbottom = 2131230927;
    public static final int l_calendar_month_title_bottommargin = 2131230928;
    public static final int l_calendar_month_topmargin = 2131230929;
    public static final int l_calendar_text_for_ch = 2131230930;
    public static final int l_calendar_text_medium = 2131230931;
    public static final int l_calendar_text_small = 2131230932;
    /**
     * The six pickerview_ entries likewise hold consecutive values, 2131230962 to 2131230967, in
     * name order.
     */
    public static final int pickerview_textsize = 2131230962;
    public static final int pickerview_topbar_btn_textsize = 2131230963;
    public static final int pickerview_topbar_height = 2131230964;
    public static final int pickerview_topbar_paddingleft = 2131230965;
    public static final int pickerview_topbar_paddingright = 2131230966;
    public static final int pickerview_topbar_title_textsize = 2131230967;
    public static final int strokeWidth = 2131230976;
    public static final int ui_alert_dialog_button_textsize = 2131230982;
    public static final int ui_alert_dialog_content_padding = 2131230983;
    public static final int ui_alert_dialog_message_textsize = 2131230984;
    public static final int ui_alert_dialog_title_textsize = 2131230985;
    /**
     * As with dimen_, the ui_height_ and ui_margin_ entries carry a number in the name that has no
     * relation to the identifier stored in the field.
     */
    public static final int ui_height_140 = 2131230986;
    public static final int ui_height_432 = 2131230987;
    public static final int ui_height_88 = 2131230988;
    public static final int ui_list_dialog_content_padding = 2131230989;
    public static final int ui_list_dialog_list_max_height = 2131230990;
    /**
     * ui_margin_120 holds 2131230726, while ui_margin_20 holds 2131230991. In this series, the
     * entries for 30, 40, 50, 90 and 120 occupy 2131230726 to 2131230730 and ui_margin_20 sits
     * apart from them. The series is therefore not one numeric block, even though the names are
     * adjacent.
     */
    public static final int ui_margin_120 = 2131230726;
    public static final int ui_margin_20 = 2131230991;
    public static final int ui_margin_30 = 2131230727;
    public static final int ui_margin_40 = 2131230728;
    public static final int ui_margin_50 = 2131230729;
    public static final int ui_margin_90 = 2131230730;
    public static final int ui_progress_dialog_content_padding = 2131230992;
    public static final int ui_progress_dialog_height = 2131230993;
    public static final int ui_progress_dialog_message_textsize = 2131230994;
    public static final int ui_progress_dialog_progressbar_height = 2131230995;
    public static final int ui_progress_dialog_progressbar_width = 2131230996;
    /**
     * Holds the largest value in the class, 2131230997 (0x7F080115). Its low 16 bits, 0x0115 =
     * 277, are the entry index counted up from 2131230720.
     */
    public static final int ui_progress_dialog_width = 2131230997;
}
