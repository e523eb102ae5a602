/*
 * Holds a flat table of named int constants for dimensions, such as paddings, insets, text sizes
 * and widths, one public static final field per name. No methods, state or call order exist.
 * Callers read a field by name and get a fixed number that the language inlines into their own
 * compiled code, so editing a value here has no effect on classes that are not recompiled.
 */
package com.fenvetix.liveness;

/**
 * Final and fully static, so it is used only through its fields and never instantiated or
 * extended. Field access is resolved to the literal value in the calling class, so this class is
 * not loaded merely to read a dimension constant.
 */
public final class R$dimen {
    /**
     * Values are not sorted by name. This entry is 2131230752, the next is 2131230731, and
     * abc_alert_dialog_button_bar_height further down holds the smallest number in the table,
     * 2131230720. A value therefore says nothing about where its name appears.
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
     * The numbers 2131230720 to 2131230741 are spread over names scattered through the list, such
     * as this entry, the toolbar text sizes at 2131230734 and 2131230735, and the dialog_fixed_
     * entries at 2131230738 to 2131230741.
     */
    public static final int abc_alert_dialog_button_bar_height = 2131230720;
    public static final int abc_button_inset_horizontal_material = 2131230768;
    public static final int abc_button_inset_vertical_material = 2131230769;
    public static final int abc_button_padding_horizontal_material = 2131230770;
    public static final int abc_button_padding_vertical_material = 2131230771;
    public static final int abc_config_prefDialogWidth = 2131230736;
    public static final int abc_control_corner_material = 2131230772;
    public static final int abc_control_inset_material = 2131230773;
    public static final int abc_control_padding_material = 2131230774;
    public static final int abc_dialog_list_padding_vertical_material = 2131230775;
    public static final int abc_dialog_min_width_major = 2131230776;
    public static final int abc_dialog_min_width_minor = 2131230777;
    public static final int abc_dialog_padding_material = 2131230778;
    public static final int abc_dialog_padding_top_material = 2131230779;
    /**
     * Alpha values appear here next to sizes in the same table. Each is still just an int name
     * handle; the field carries no unit or type of its own, so a caller must know from the name
     * what the referenced value represents.
     */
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
    public static final int abc_text_size_subtitle_material_toolbar = 2131230734;
    public static final int abc_text_size_title_material = 2131230806;
    public static final int abc_text_size_title_material_toolbar = 2131230735;
    public static final int activity_horizontal_margin = 2131230758;
    public static final int activity_vertical_margin = 2131230807;
    public static final int dialog_fixed_height_major = 2131230738;
    public static final int dialog_fixed_height_minor = 2131230739;
    public static final int dialog_fixed_width_major = 2131230740;
    public static final int dialog_fixed_width_minor = 2131230741;
    /**
     * The disabled_alpha_material_dark and _light pair, 2131230913 and 2131230914, is separate
     * from the abc_disabled_alpha_ pair above it, at 2131230780 and 2131230781. These are four
     * separate constants even though the names overlap.
     */
    public static final int disabled_alpha_material_dark = 2131230913;
    public static final int disabled_alpha_material_light = 2131230914;
    /**
     * The linkface_ui_ entries occupy one unbroken run, from 2131230933 here to
     * linkface_ui_time_textsize at 2131230946, which is fourteen names for fourteen consecutive
     * numbers.
     */
    public static final int linkface_ui_alert_dialog_button_textsize = 2131230933;
    public static final int linkface_ui_alert_dialog_content_padding = 2131230934;
    public static final int linkface_ui_alert_dialog_message_textsize = 2131230935;
    public static final int linkface_ui_alert_dialog_title_textsize = 2131230936;
    public static final int linkface_ui_list_dialog_content_padding = 2131230937;
    /**
     * The list maximum height and the progress-dialog width and height are fixed numbers like
     * every other field, so any code that compares them directly against each other is comparing
     * handles and not sizes.
     */
    public static final int linkface_ui_list_dialog_list_max_height = 2131230938;
    public static final int linkface_ui_progress_dialog_content_padding = 2131230939;
    public static final int linkface_ui_progress_dialog_height = 2131230940;
    public static final int linkface_ui_progress_dialog_message_textsize = 2131230941;
    public static final int linkface_ui_progress_dialog_progressbar_height = 2131230942;
    public static final int linkface_ui_progress_dialog_progressbar_width = 2131230943;
    public static final int linkface_ui_progress_dialog_width = 2131230944;
    public static final int linkface_ui_time_circle_width = 2131230945;
    public static final int linkface_ui_time_textsize = 2131230946;
    /**
     * notice_size, at 2131230958, stands apart from the linkface_ui_ run, leaving a gap of eleven
     * numbers after 2131230946.
     */
    public static final int notice_size = 2131230958;
}
