/*
 * Holds a flat table of named int constants for identifiers, one public static final field per
 * name, so code can tell apart and look up elements such as dialog buttons, text views and camera
 * surfaces by a name rather than a number. Nothing executes here and there is no state. The values
 * are compile-time constants, inlined wherever they are used, so classes that are not recompiled
 * keep the old numbers after an edit.
 */
package com.fenvetix.liveness;

/**
 * Final and fully static, never instantiated. Because its fields are compile-time constants, they
 * are valid case labels when code uses a switch to decide which element an id belongs to.
 */
public final class R$id {
    /**
     * Numbers are not in name order. action_bar is 2131624068 while the next entry is 2131623936,
     * so two names next to each other in this list can be far apart in value.
     */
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
    /**
     * The alert_dialog_ and alter_dialog_ names, altert_dialog_title_textview and
     * ui_alert_dialog_top_title_divider together fill every number from 2131625121 to 2131625136.
     * Their name order differs from their value order.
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
    public static final int alter_dialog_bottom_horizontal_line = 2131625127;
    public static final int alter_dialog_left_button_linear = 2131625129;
    public static final int altert_dialog_title_textview = 2131625123;
    /**
     * always, beginning, end, middle, never and ifRoom are ordinary int fields like the rest.
     * Their numbers, such as 2131624018 for always, carry no meaning beyond identity.
     */
    public static final int always = 2131624018;
    public static final int beginning = 2131624012;
    public static final int buttonPanel = 2131624058;
    public static final int checkbox = 2131624060;
    public static final int collapseActionView = 2131624019;
    public static final int contentPanel = 2131624053;
    public static final int custom = 2131624057;
    public static final int customPanel = 2131624056;
    public static final int decor_content_parent = 2131624066;
    public static final int default_activity_button = 2131624045;
    public static final int dialog = 2131624032;
    public static final int disableHome = 2131623951;
    public static final int dropdown = 2131624033;
    public static final int edit_query = 2131624070;
    public static final int end = 2131624013;
    public static final int expand_activities_button = 2131624043;
    public static final int expanded_menu = 2131624059;
    public static final int home = 2131623941;
    public static final int homeAsUp = 2131623952;
    public static final int icon = 2131624047;
    public static final int ifRoom = 2131624020;
    public static final int image = 2131624044;
    /**
     * link_liveness_activity_viewstub, link_liveness_activity_top_fragement and
     * link_liveness_activity_close_image take 2131625114, 2131625115 and 2131625116. The names are
     * spelled as shown and must be referenced exactly that way.
     */
    public static final int link_liveness_activity_close_image = 2131625116;
    public static final int link_liveness_activity_top_fragement = 2131625115;
    public static final int link_liveness_activity_viewstub = 2131625114;
    /**
     * linkface_noteText, linkface_bottom_textview and linkface_time_view are 2131625117,
     * 2131625118 and 2131625119, followed by start_button at 2131625120, just below the dialog
     * run.
     */
    public static final int linkface_bottom_textview = 2131625118;
    public static final int linkface_noteText = 2131625117;
    public static final int linkface_time_view = 2131625119;
    public static final int listMode = 2131623948;
    public static final int list_item = 2131624046;
    public static final int middle = 2131624014;
    public static final int multiply = 2131624034;
    public static final int never = 2131624021;
    public static final int none = 2131623953;
    public static final int normal = 2131623949;
    public static final int parentPanel = 2131624049;
    public static final int progress_circular = 2131623943;
    public static final int progress_horizontal = 2131623944;
    public static final int radio = 2131624062;
    public static final int screen = 2131624035;
    public static final int scrollView = 2131624054;
    public static final int search_badge = 2131624072;
    public static final int search_bar = 2131624071;
    public static final int search_button = 2131624073;
    public static final int search_close_btn = 2131624078;
    public static final int search_edit_frame = 2131624074;
    public static final int search_go_btn = 2131624080;
    public static final int search_mag_icon = 2131624075;
    public static final int search_plate = 2131624076;
    public static final int search_src_text = 2131624077;
    public static final int search_voice_btn = 2131624081;
    public static final int select_dialog_listview = 2131624082;
    public static final int shortcut = 2131624061;
    public static final int showCustom = 2131623954;
    public static final int showHome = 2131623955;
    public static final int showTitle = 2131623956;
    public static final int split_action_bar = 2131623946;
    public static final int src_atop = 2131624036;
    public static final int src_in = 2131624037;
    public static final int src_over = 2131624038;
    public static final int start_button = 2131625120;
    public static final int submit_area = 2131624079;
    /**
     * surfaceViewCamera and surfaceViewOverlap, 2131625112 and 2131625113, open the highest run in
     * this table. From them through alert_dialog_right_button at 2131625136, every number is used
     * exactly once.
     */
    public static final int surfaceViewCamera = 2131625112;
    public static final int surfaceViewOverlap = 2131625113;
    public static final int tabMode = 2131623950;
    public static final int textSpacerNoButtons = 2131624055;
    public static final int title = 2131624048;
    public static final int title_template = 2131624051;
    public static final int topPanel = 2131624050;
    public static final int ui_alert_dialog_top_title_divider = 2131625124;
    public static final int up = 2131623947;
    public static final int useLogo = 2131623957;
    public static final int withText = 2131624022;
    /**
     * wrap_content, at 2131623967, is an identifier constant like every other field here. It is
     * not a size and should not be mixed with the dimension table's values.
     */
    public static final int wrap_content = 2131623967;
}
