/*
 * Holds a flat table of named int constants for drawables, such as icons, button shapes, selectors
 * and numbered animation frames, with one public static final field per name. The class has no
 * behaviour, state or call order. Each field is a compile-time constant that Java writes into
 * every class using it, so a changed number is only seen by classes compiled after the change.
 */
package com.fenvetix.liveness;

/**
 * Final and fully static, used only through its fields. Reading a field does not initialise this
 * class, because the compiler substitutes the literal value at the point of use.
 */
public final class R$drawable {
    /**
     * The abc_ entries form one consecutive run, from 2130837504 here to
     * abc_textfield_search_material at 2130837562. That is fifty-nine names in name order with no
     * gaps, unlike the color and dimension tables.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837504;
    public static final int abc_btn_borderless_material = 2130837505;
    public static final int abc_btn_check_material = 2130837506;
    /**
     * Paired frames, such as abc_btn_check_to_on_mtrl_000 and _015, take adjacent numbers, here
     * 2130837507 and 2130837508. They are still separate constants and must be named individually.
     */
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
     * The linkface_ entries form a second unbroken run, from 2130837894 here to linkface_yaw5 at
     * 2130837927, which is thirty-four names with consecutive numbers in the order listed.
     */
    public static final int linkface_alert_btn_left_pressed = 2130837894;
    public static final int linkface_alert_btn_right_pressed = 2130837895;
    public static final int linkface_alert_btn_single_pressed = 2130837896;
    public static final int linkface_alertdialog_left_selector = 2130837897;
    public static final int linkface_alertdialog_right_selector = 2130837898;
    public static final int linkface_alertdialog_single_selector = 2130837899;
    /**
     * The two blink frames are 2130837900 and 2130837901, and the two mouth frames are 2130837905
     * and 2130837906. Adjacent numbers follow only from the current order of these fields; nothing
     * in the class enforces them.
     */
    public static final int linkface_blink1 = 2130837900;
    public static final int linkface_blink2 = 2130837901;
    public static final int linkface_close = 2130837902;
    public static final int linkface_dialog_bg_img = 2130837903;
    public static final int linkface_mask = 2130837904;
    public static final int linkface_mouth1 = 2130837905;
    public static final int linkface_mouth2 = 2130837906;
    public static final int linkface_nod = 2130837907;
    public static final int linkface_openmouth = 2130837908;
    /**
     * The five pitch frames hold 2130837909 to 2130837913, so pitch3 equals pitch1 plus 2. Any
     * lookup that adds an index to the first frame depends on this order being kept, whereas
     * naming each field does not.
     */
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
    /**
     * linkface_ui_dialog_middle_button_bg_drawble is spelled as shown. A reference must use
     * exactly this spelling, and it maps to 2130837919, between the left and right button entries.
     */
    public static final int linkface_ui_dialog_middle_button_bg_drawble = 2130837919;
    public static final int linkface_ui_dialog_right_button_bg_drawable = 2130837920;
    public static final int linkface_ui_dialog_single_button_bg_drawable = 2130837921;
    public static final int linkface_wink = 2130837922;
    /**
     * The five yaw frames hold 2130837923 to 2130837927, matching the pitch frames in layout, so
     * yaw1 plus 4 gives yaw5's value.
     */
    public static final int linkface_yaw1 = 2130837923;
    public static final int linkface_yaw2 = 2130837924;
    public static final int linkface_yaw3 = 2130837925;
    public static final int linkface_yaw4 = 2130837926;
    public static final int linkface_yaw5 = 2130837927;
    /**
     * live_ui_common_item_selector is 2130837929, one past a gap after linkface_yaw5 at
     * 2130837927. microphone_bg, at 2130837957, lies further out, so neither continues the
     * linkface_ run.
     */
    public static final int live_ui_common_item_selector = 2130837929;
    public static final int microphone_bg = 2130837957;
}
