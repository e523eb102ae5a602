/*
 * Maps layout resource names to int IDs that Android code can hand to layout inflation. The class
 * holds only static final int constants, so there is no shared state and no call order to respect.
 */
package com.fenvetix.liveness;

public final class R$layout
{
    /**
     * The abc_ entries run one apart, from 2130903040 to 2130903064, in name order. These are
     * compile-time constants, so Java inlines them into any class that reads them, and a changed
     * value only takes effect there after that class is recompiled.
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
     * Numbering jumps from 2130903064 to 2130903270 here, so IDs are not contiguous across groups.
     * Each value must stay unique, or two names would select the same layout.
     */
    public static final int linkface_fragment_camera_overlap = 2130903270;
    public static final int linkface_liveness_activity = 2130903271;
    public static final int linkface_liveness_activity_bottom_run = 2130903272;
    public static final int linkface_liveness_activity_bottom_start = 2130903273;
    public static final int linkface_ui_aler_dialog_layout = 2130903274;
    /**
     * Values rise with the alphabetical order of names, which is why select_ entries follow the
     * linkface_ ones.
     */
    public static final int select_dialog_item_material = 2130903314;
    public static final int select_dialog_multichoice_material = 2130903315;
    public static final int select_dialog_singlechoice_material = 2130903316;
    public static final int support_simple_spinner_dropdown_item = 2130903324;
    
    /**
     * Exists only as the default no-arg constructor, because an instance has no fields of its own.
     */
    public R$layout() {
        super();
    }
}
