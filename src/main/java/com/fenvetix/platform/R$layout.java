/*
 * Holds a flat table of named int constants in one final class and does nothing beyond storing
 * them. Most fields get their value in the declaration, so they are compile-time constants that
 * javac copies into any class reading them. The rest are blank finals set once in the static
 * initializer, so readers load them from this class at run time, which first triggers its
 * initialization. Across both groups no two fields share a value, and the declared values rise
 * strictly from top to bottom.
 */
package com.fenvetix.platform;

/**
 * Final with only static members, so nothing can extend it; callers read the constants as
 * R$layout.name and never need an instance.
 */
public final class R$layout {
    /**
     * From here to abc_simple_dropdown_hint the values run one apart with no gaps, 2130903040,
     * 2130903041 and so on up to 2130903064, so any new value placed in this run would collide
     * with an existing one.
     */
    public static final int abc_action_bar_title_item = 2130903040;
    public static final int abc_action_bar_up_container = 2130903041;
    public static final int abc_action_bar_view_list_nav_layout = 2130903042;
    public static final int abc_action_menu_item_layout = 2130903043;
    public static final int abc_action_menu_layout = 2130903044;
    public static final int abc_action_mode_bar = 2130903045;
    public static final int abc_action_mode_close_item_material = 2130903046;
    public static final int abc_activity_chooser_view = 2130903047;
    public static final int abc_activity_chooser_view_list_item = 2130903048;
    public static final int abc_alert_dialog_material = 2130903049;
    public static final int abc_dialog_title_material = 2130903050;
    public static final int abc_expanded_menu_layout = 2130903051;
    public static final int abc_list_menu_item_checkbox = 2130903052;
    public static final int abc_list_menu_item_icon = 2130903053;
    public static final int abc_list_menu_item_layout = 2130903054;
    public static final int abc_list_menu_item_radio = 2130903055;
    public static final int abc_popup_menu_item_layout = 2130903056;
    public static final int abc_screen_content_include = 2130903057;
    public static final int abc_screen_simple = 2130903058;
    public static final int abc_screen_simple_overlay_action_mode = 2130903059;
    public static final int abc_screen_toolbar = 2130903060;
    public static final int abc_search_dropdown_item_icons_2line = 2130903061;
    public static final int abc_search_view = 2130903062;
    public static final int abc_select_dialog_material = 2130903063;
    public static final int abc_simple_dropdown_hint = 2130903064;
    /**
     * The declared values jump here from 2130903064 to 2130903141; some numbers in such gaps, like
     * 2130903078 and 2130903089, are the ones assigned in the static initializer below.
     */
    public static final int activity_scan_camera = 2130903141;
    public static final int activity_show_result = 2130903146;
    public static final int core_dialog_share_platform = 2130903172;
    public static final int filemanage = 2130903176;
    public static final int filemanage_listview = 2130903177;
    public static final int gif_headview = 2130903208;
    public static final int include_pickerview_topbar = 2130903219;
    public static final int include_viewpager = 2130903220;
    public static final int item_navsubmenu = 2130903239;
    public static final int l_auto_complete_item = 2130903248;
    public static final int l_baseitemview = 2130903249;
    public static final int l_label_switch = 2130903250;
    public static final int l_label_topimgtext_bottomtext = 2130903251;
    public static final int l_list_item = 2130903252;
    public static final int l_list_item_overlay = 2130903253;
    public static final int l_month = 2130903254;
    public static final int l_multiplelinetextview = 2130903255;
    public static final int l_navigation_bar = 2130903256;
    public static final int l_rowitemview = 2130903257;
    public static final int l_tabview = 2130903258;
    public static final int l_tick_info_item = 2130903259;
    public static final int l_twoitemtextview = 2130903260;
    public static final int l_twolinetextview = 2130903261;
    public static final int l_twolinetextview_split_unit = 2130903262;
    public static final int l_week = 2130903263;
    public static final int layout_basepickerview = 2130903264;
    public static final int layout_bottom_wheel_option = 2130903267;
    public static final int linkface_fragment_camera_overlap = 2130903270;
    public static final int linkface_liveness_activity = 2130903271;
    public static final int linkface_liveness_activity_bottom_run = 2130903272;
    public static final int linkface_liveness_activity_bottom_start = 2130903273;
    public static final int linkface_ui_aler_dialog_layout = 2130903274;
    public static final int load_more = 2130903275;
    public static final int main = 2130903276;
    public static final int meituan_item = 2130903277;
    public static final int pickerview_options = 2130903289;
    public static final int pickerview_time = 2130903290;
    public static final int plat_activity_phonegap_main = 2130903294;
    public static final int plat_common_button = 2130903301;
    public static final int plat_item_select_watch_device = 2130903304;
    public static final int plat_notification_layout = 2130903309;
    public static final int refresh_head = 2130903313;
    public static final int select_dialog_item_material = 2130903314;
    public static final int select_dialog_multichoice_material = 2130903315;
    public static final int select_dialog_singlechoice_material = 2130903316;
    public static final int serialdialog = 2130903319;
    public static final int slide_menu_item = 2130903320;
    public static final int slide_view_merge = 2130903321;
    public static final int support_simple_spinner_dropdown_item = 2130903324;
    public static final int ui_alert_bottom_button_dialog = 2130903328;
    public static final int ui_alert_bottom_dialog = 2130903329;
    public static final int ui_alert_middle_dialog = 2130903330;
    public static final int ui_alert_top_dialog = 2130903331;
    public static final int ui_bar_graph = 2130903332;
    public static final int ui_bar_graph_sport = 2130903333;
    public static final int ui_base_dialog = 2130903334;
    public static final int ui_common_select_list_item = 2130903335;
    public static final int ui_cutdown_eidt = 2130903336;
    public static final int ui_cutdown_eidt_white = 2130903337;
    public static final int ui_divider_line = 2130903338;
    public static final int ui_list_dialog_layout = 2130903339;
    public static final int ui_load_imageview = 2130903340;
    public static final int ui_muti_select_item = 2130903341;
    public static final int ui_progress_dialog_layout = 2130903343;
    public static final int ui_progressbar_dialog_layout = 2130903344;
    public static final int ui_pull_to_load_footer = 2130903345;
    public static final int ui_pull_to_refresh_header = 2130903346;
    public static final int ui_rect_item_view = 2130903347;
    public static final int ui_rect_item_view_sport = 2130903348;
    public static final int ui_select_list_dialog = 2130903349;
    public static final int ui_slide_view = 2130903350;
    public static final int ui_slidingmenu = 2130903351;
    public static final int ui_sort_list = 2130903352;
    public static final int ui_threerow_dialog = 2130903353;
    public static final int ui_vertical_divider_line = 2130903354;
    public static final int view_pop_ad_plugin = 2130903356;
    public static final int view_preview = 2130903359;
    /**
     * Out of alphabetical order but still in numeric order: 2130903360 follows 2130903359 and
     * precedes 2130903361, so the strict ascent of declared values holds to the end of the list.
     */
    public static final int dalbelia_demo_carmera = 2130903360;
    public static final int xlistview_footer = 2130903361;
    public static final int xlistview_header = 2130903362;
    /**
     * Blank finals from here on have no initializer, so they are not constant expressions and
     * cannot serve as switch case labels; a class compiled against them sees a changed value
     * without being recompiled itself. Each must be assigned exactly once in the static block, or
     * compilation fails.
     */
    public static final int activity_choose_bluetooth_device;
    public static final int activity_common_webview;
    public static final int activity_uptoken_test;
    public static final int common_webview_more_popup;
    public static final int layout_photo_source_option;
    public static final int plat_activity_base;
    public static final int plat_activity_debug_settings;
    public static final int plat_activity_login;
    public static final int plat_activity_protocal1_list;
    public static final int plat_activity_register_lockpattern;
    public static final int plat_activity_register_main;
    public static final int plat_activity_register_mobilenum;
    public static final int plat_activity_register_password;
    public static final int plat_activity_zyt_setpassword;
    public static final int plat_image_dialog;
    public static final int plat_item_bluetooth_device;
    public static final int plat_layout_loginpwd_input;
    public static final int plat_layout_pay_select_item;
    public static final int plat_layout_pay_switch;
    public static final int plat_layout_paypwd_input;
    public static final int ui_picker_selector_layout;
    public static final int view_pop_ad_plugin_item;
    public static final int view_pop_ad_view_plugin_two;

    static {
        // Assignments follow declaration order, and each value lands in a hole left by the
        // declared fields. For example, 2130903078 sits between abc_simple_dropdown_hint
        // (2130903064) and activity_scan_camera (2130903141), so no value here repeats one above.
        activity_choose_bluetooth_device = 2130903078;
        activity_common_webview = 2130903089;
        activity_uptoken_test = 2130903163;
        common_webview_more_popup = 2130903168;
        layout_photo_source_option = 2130903269;
        // plat_activity_base gets 2130903291, between pickerview_time (2130903290) and
        // plat_activity_phonegap_main (2130903294). The following assignments fill 2130903292,
        // 2130903293 and 2130903295 through 2130903300, skipping the declared 2130903294.
        plat_activity_base = 2130903291;
        plat_activity_debug_settings = 2130903292;
        plat_activity_login = 2130903293;
        plat_activity_protocal1_list = 2130903295;
        plat_activity_register_lockpattern = 2130903296;
        plat_activity_register_main = 2130903297;
        plat_activity_register_mobilenum = 2130903298;
        plat_activity_register_password = 2130903299;
        plat_activity_zyt_setpassword = 2130903300;
        // Values 2130903302 to 2130903308 interleave with declared values the same way. 2130903304
        // belongs to plat_item_select_watch_device, so plat_item_bluetooth_device stops at
        // 2130903303 and the pay and password layouts resume at 2130903305.
        plat_image_dialog = 2130903302;
        plat_item_bluetooth_device = 2130903303;
        plat_layout_loginpwd_input = 2130903305;
        plat_layout_pay_select_item = 2130903306;
        plat_layout_pay_switch = 2130903307;
        plat_layout_paypwd_input = 2130903308;
        // ui_picker_selector_layout takes 2130903342, the one number missing between
        // ui_muti_select_item (2130903341) and ui_progress_dialog_layout (2130903343).
        ui_picker_selector_layout = 2130903342;
        // The last two assignments, 2130903357 and 2130903358, sit between view_pop_ad_plugin
        // (2130903356) and view_preview (2130903359).
        view_pop_ad_plugin_item = 2130903357;
        view_pop_ad_view_plugin_two = 2130903358;
    }

    /**
     * Public no-argument constructor with an empty body; an instance exposes nothing beyond the
     * static fields.
     */
    public R$layout() {
    }
}
