/*
 * Holds int constants that identify the program's layout resources to the Android resource system,
 * so code can name a layout such as ui_base_dialog instead of its raw number. Nothing here has
 * state or behaviour: every member is a static final int fixed at compile time, and no
 * initialisation or call order is needed before a field is read.
 */
package com.fenvetix.ui;

/**
 * Declared final so no subclass can add or shadow layout IDs; everything is reached statically
 * through the class name.
 */
public final class R$layout
{

    /**
     * Each ID follows the Android resource ID form 0xPPTTEEEE: here 0x7f is the package byte, 0x03
     * is the type byte that every field in this class shares, and 0x0000 is the entry index, so
     * this is entry 0.
     */
    public static final int abc_action_bar_title_item = 0x7f030000;
    /**
     * Because these are compile-time constants, javac copies the value into any class that reads
     * them, so a changed value reaches those classes only after they are recompiled too.
     */
    public static final int abc_action_bar_up_container = 0x7f030001;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
    public static final int abc_action_menu_item_layout = 0x7f030003;
    public static final int abc_action_menu_layout = 0x7f030004;
    public static final int abc_action_mode_bar = 0x7f030005;
    public static final int abc_action_mode_close_item_material = 0x7f030006;
    public static final int abc_activity_chooser_view = 0x7f030007;
    public static final int abc_activity_chooser_view_list_item = 0x7f030008;
    public static final int abc_alert_dialog_material = 0x7f030009;
    public static final int abc_dialog_title_material = 0x7f03000a;
    public static final int abc_expanded_menu_layout = 0x7f03000b;
    public static final int abc_list_menu_item_checkbox = 0x7f03000c;
    public static final int abc_list_menu_item_icon = 0x7f03000d;
    public static final int abc_list_menu_item_layout = 0x7f03000e;
    public static final int abc_list_menu_item_radio = 0x7f03000f;
    public static final int abc_popup_menu_item_layout = 0x7f030010;
    public static final int abc_screen_content_include = 0x7f030011;
    public static final int abc_screen_simple = 0x7f030012;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f030013;
    public static final int abc_screen_toolbar = 0x7f030014;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030015;
    public static final int abc_search_view = 0x7f030016;
    public static final int abc_select_dialog_material = 0x7f030017;
    public static final int abc_simple_dropdown_hint = 0x7f030018;
    /**
     * Values are distinct and rise with the field order, but they are not consecutive: 0x7f030018
     * is followed by 0x7f0300a8, so an ID cannot be worked out from its neighbour's.
     */
    public static final int gif_headview = 0x7f0300a8;
    public static final int include_pickerview_topbar = 0x7f0300b3;
    public static final int include_viewpager = 0x7f0300b4;
    public static final int item_navsubmenu = 0x7f0300c7;
    /**
     * Entry index example: 0x7f0300d0 minus the 0x7f030000 base leaves 0xd0, which is entry 208.
     */
    public static final int l_auto_complete_item = 0x7f0300d0;
    public static final int l_baseitemview = 0x7f0300d1;
    public static final int l_label_switch = 0x7f0300d2;
    public static final int l_label_topimgtext_bottomtext = 0x7f0300d3;
    public static final int l_list_item = 0x7f0300d4;
    public static final int l_list_item_overlay = 0x7f0300d5;
    public static final int l_month = 0x7f0300d6;
    public static final int l_multiplelinetextview = 0x7f0300d7;
    public static final int l_navigation_bar = 0x7f0300d8;
    public static final int l_rowitemview = 0x7f0300d9;
    public static final int l_tabview = 0x7f0300da;
    public static final int l_tick_info_item = 0x7f0300db;
    public static final int l_twoitemtextview = 0x7f0300dc;
    public static final int l_twolinetextview = 0x7f0300dd;
    public static final int l_twolinetextview_split_unit = 0x7f0300de;
    public static final int l_week = 0x7f0300df;
    public static final int layout_basepickerview = 0x7f0300e0;
    public static final int layout_bottom_wheel_option = 0x7f0300e3;
    public static final int load_more = 0x7f0300eb;
    public static final int meituan_item = 0x7f0300ed;
    public static final int pickerview_options = 0x7f0300f9;
    public static final int pickerview_time = 0x7f0300fa;
    /**
     * From here the entry part needs three hex digits: 0x111 is entry 273, still well inside the
     * 16-bit entry range of the ID.
     */
    public static final int refresh_head = 0x7f030111;
    public static final int select_dialog_item_material = 0x7f030112;
    public static final int select_dialog_multichoice_material = 0x7f030113;
    public static final int select_dialog_singlechoice_material = 0x7f030114;
    public static final int slide_menu_item = 0x7f030118;
    public static final int slide_view_merge = 0x7f030119;
    public static final int support_simple_spinner_dropdown_item = 0x7f03011c;
    /**
     * The ui_ fields form one unbroken run from 0x7f030120 to 0x7f03013a, 27 entries in a row.
     */
    public static final int ui_alert_bottom_button_dialog = 0x7f030120;
    public static final int ui_alert_bottom_dialog = 0x7f030121;
    public static final int ui_alert_middle_dialog = 0x7f030122;
    public static final int ui_alert_top_dialog = 0x7f030123;
    public static final int ui_bar_graph = 0x7f030124;
    public static final int ui_bar_graph_sport = 0x7f030125;
    public static final int ui_base_dialog = 0x7f030126;
    public static final int ui_common_select_list_item = 0x7f030127;
    public static final int ui_cutdown_eidt = 0x7f030128;
    public static final int ui_cutdown_eidt_white = 0x7f030129;
    public static final int ui_divider_line = 0x7f03012a;
    public static final int ui_list_dialog_layout = 0x7f03012b;
    public static final int ui_load_imageview = 0x7f03012c;
    public static final int ui_muti_select_item = 0x7f03012d;
    public static final int ui_picker_selector_layout = 0x7f03012e;
    public static final int ui_progress_dialog_layout = 0x7f03012f;
    public static final int ui_progressbar_dialog_layout = 0x7f030130;
    public static final int ui_pull_to_load_footer = 0x7f030131;
    public static final int ui_pull_to_refresh_header = 0x7f030132;
    public static final int ui_rect_item_view = 0x7f030133;
    public static final int ui_rect_item_view_sport = 0x7f030134;
    public static final int ui_select_list_dialog = 0x7f030135;
    public static final int ui_slide_view = 0x7f030136;
    public static final int ui_slidingmenu = 0x7f030137;
    public static final int ui_sort_list = 0x7f030138;
    public static final int ui_threerow_dialog = 0x7f030139;
    public static final int ui_vertical_divider_line = 0x7f03013a;
    public static final int view_preview = 0x7f03013f;
    public static final int xlistview_footer = 0x7f030141;
    /**
     * Largest layout ID in the class, entry 0x142 or 322; the top byte 0x7f keeps every ID here a
     * positive int.
     */
    public static final int xlistview_header = 0x7f030142;

    /**
     * Public and empty; since every field is static, an instance carries no data and is not needed
     * to read an ID.
     */
    public R$layout()
    {
    }
}
