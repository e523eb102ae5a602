/*
 * Maps string resource names to int IDs that Android code can pass to string lookups to fetch
 * localized text for dialogs, buttons and prompts. The class holds only static final int
 * constants, so reading any of them needs no setup and touches no shared state.
 */
package com.fenvetix.liveness;

public final class R$string
{
    /**
     * Fields are not listed in value order. This one is 2131165184,
     * abc_action_bar_home_description_format is 2131165250, and abc_action_bar_up_description is
     * 2131165185. The abc_ strings therefore fall into two runs, 2131165184 to 2131165196 and
     * 2131165250 to 2131165253.
     */
    public static final int abc_action_bar_home_description = 2131165184;
    public static final int abc_action_bar_home_description_format = 2131165250;
    public static final int abc_action_bar_home_subtitle_description_format = 2131165251;
    public static final int abc_action_bar_up_description = 2131165185;
    public static final int abc_action_menu_overflow_description = 2131165186;
    public static final int abc_action_mode_done = 2131165187;
    public static final int abc_activity_chooser_view_see_all = 2131165188;
    public static final int abc_activitychooserview_choose_application = 2131165189;
    public static final int abc_search_hint = 2131165252;
    public static final int abc_searchview_description_clear = 2131165190;
    public static final int abc_searchview_description_query = 2131165191;
    public static final int abc_searchview_description_search = 2131165192;
    public static final int abc_searchview_description_submit = 2131165193;
    public static final int abc_searchview_description_voice = 2131165194;
    public static final int abc_shareactionprovider_share_with = 2131165195;
    public static final int abc_shareactionprovider_share_with_application = 2131165196;
    public static final int abc_toolbar_collapse_description = 2131165253;
    public static final int app_name = 2131165280;
    /**
     * Within the liveness_ group, values follow alphabetical order of the names, not the order
     * written here. liveness_blink is 2131165711 and this entry is 2131165712, even though blink
     * is declared after it. Likewise liveness_close at 2131165714 sits below liveness_dialog_msg
     * at 2131165715.
     */
    public static final int liveness_bottom_reminder = 2131165712;
    public static final int liveness_blink = 2131165711;
    public static final int liveness_cancel = 2131165713;
    public static final int liveness_dialog_msg = 2131165715;
    public static final int liveness_close = 2131165714;
    public static final int liveness_fullVideo = 2131165716;
    public static final int liveness_ialog_title = 2131165717;
    public static final int liveness_linote_mouth = 2131165718;
    public static final int liveness_liveDetect = 2131165719;
    public static final int liveness_livevoice = 2131165721;
    public static final int liveness_liveface = 2131165720;
    public static final int liveness_mouth = 2131165722;
    public static final int liveness_multiImg = 2131165723;
    public static final int liveness_nod = 2131165724;
    public static final int liveness_note_01 = 2131165725;
    public static final int liveness_note_nod = 2131165727;
    public static final int liveness_note_wink = 2131165729;
    public static final int liveness_note_shakehead = 2131165728;
    /**
     * The same name ordering puts note_5 at 2131165726, just below note_nod at 2131165727, because
     * the digit 5 sorts before letters.
     */
    public static final int liveness_note_5 = 2131165726;
    public static final int liveness_restart_preview = 2131165730;
    public static final int liveness_result_note = 2131165731;
    public static final int liveness_singleImg = 2131165732;
    public static final int liveness_start_button = 2131165733;
    public static final int liveness_start_note = 2131165734;
    public static final int liveness_takepicture_no_camera_reminder = 2131165735;
    public static final int liveness_takepicture_sdcard_no_exist_reminder = 2131165736;
    public static final int liveness_ui_alert_dialog_default_message = 2131165737;
    public static final int liveness_ui_cancel = 2131165738;
    public static final int liveness_ui_certain = 2131165739;
    public static final int liveness_video = 2131165740;
    public static final int liveness_yaw = 2131165741;
    
    /**
     * Exists only as the default no-arg constructor, because every field is static and an instance
     * carries no data.
     */
    public R$string() {
        super();
    }
}
