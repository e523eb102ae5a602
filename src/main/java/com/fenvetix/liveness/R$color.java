/*
 * Holds a flat table of named int constants for colors, one public static final field per name, so
 * other code can refer to a color by a name instead of a raw number. No code runs here: the class
 * has no methods, no mutable state and no required call order, and every value is a literal. Each
 * field is a compile-time constant, so Java copies its number into every class that reads it. A
 * changed value only reaches classes that are compiled again afterward.
 */
package com.fenvetix.liveness;

/**
 * Final with only static members, so it is never subclassed and never needs an instance. A
 * reference such as R$color.live_white is replaced by its number where it is used, so reading a
 * field does not load or initialise this class at run time.
 */
public final class R$color {
    /**
     * Numbers do not follow name order. This entry is 2131558772, while
     * abc_input_method_navigation_guard, two lines down, is 2131558400, so no value can be
     * inferred from a name's position. Dark and light variants of one name usually take
     * neighbouring numbers, as 2131558772 and 2131558773 do here.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131558772;
    public static final int abc_background_cache_hint_selector_material_light = 2131558773;
    public static final int abc_input_method_navigation_guard = 2131558400;
    public static final int abc_primary_text_disable_only_material_dark = 2131558774;
    public static final int abc_primary_text_disable_only_material_light = 2131558775;
    public static final int abc_primary_text_material_dark = 2131558776;
    public static final int abc_primary_text_material_light = 2131558777;
    public static final int abc_search_url_text = 2131558778;
    public static final int abc_search_url_text_normal = 2131558401;
    public static final int abc_search_url_text_pressed = 2131558402;
    public static final int abc_search_url_text_selected = 2131558403;
    public static final int abc_secondary_text_material_dark = 2131558779;
    public static final int abc_secondary_text_material_light = 2131558780;
    /**
     * The accent and background pairs run from 2131558404 to 2131558410 but skip 2131558406, so
     * even nearby entries are not guaranteed to be contiguous.
     */
    public static final int accent_material_dark = 2131558404;
    public static final int accent_material_light = 2131558405;
    public static final int background_floating_material_dark = 2131558407;
    public static final int background_floating_material_light = 2131558408;
    public static final int background_material_dark = 2131558409;
    public static final int background_material_light = 2131558410;
    public static final int bright_foreground_disabled_material_dark = 2131558429;
    public static final int bright_foreground_disabled_material_light = 2131558430;
    public static final int bright_foreground_inverse_material_dark = 2131558431;
    public static final int bright_foreground_inverse_material_light = 2131558432;
    public static final int bright_foreground_material_dark = 2131558433;
    public static final int bright_foreground_material_light = 2131558434;
    public static final int button_material_dark = 2131558439;
    public static final int button_material_light = 2131558440;
    /**
     * colorAccent, colorPrimary and colorPrimaryDark are 2131558445, 2131558446 and 2131558447.
     * Because they are compile-time constants, they can serve as case labels in a switch over a
     * color value.
     */
    public static final int colorAccent = 2131558445;
    public static final int colorPrimary = 2131558446;
    public static final int colorPrimaryDark = 2131558447;
    public static final int dim_foreground_disabled_material_dark = 2131558588;
    public static final int dim_foreground_disabled_material_light = 2131558589;
    public static final int dim_foreground_material_dark = 2131558590;
    public static final int dim_foreground_material_light = 2131558591;
    public static final int highlighted_text_material_dark = 2131558635;
    public static final int highlighted_text_material_light = 2131558636;
    public static final int hint_foreground_material_dark = 2131558637;
    public static final int hint_foreground_material_light = 2131558638;
    public static final int link_text_material_dark = 2131558662;
    public static final int link_text_material_light = 2131558663;
    /**
     * The live_ entries form one consecutive run, from 2131558664 here up to live_white at
     * 2131558689. The one exception is live_ui_common_item_text_color_selector, which sits in a
     * higher run.
     */
    public static final int live_actionsheet_blue = 2131558664;
    public static final int live_alertdialog_line = 2131558665;
    public static final int live_black = 2131558666;
    public static final int live_black_color = 2131558667;
    public static final int live_blue_34abf0 = 2131558668;
    public static final int live_circle_background_color = 2131558669;
    public static final int live_color_blue_3b4a78 = 2131558670;
    /**
     * live_darkGray and live_darkgray differ only in letter case, and Java treats them as two
     * separate fields with different values, 2131558671 and 2131558672. Using the wrong spelling
     * still compiles but yields the other number.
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
     * Its value, 2131558782, puts this entry in the same run as
     * abc_background_cache_hint_selector_material_dark (2131558772) through
     * switch_thumb_material_light (2131558784), apart from the other live_ fields.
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
    public static final int primary_dark_material_dark = 2131558712;
    public static final int primary_dark_material_light = 2131558713;
    public static final int primary_material_dark = 2131558714;
    public static final int primary_material_light = 2131558715;
    public static final int primary_text_default_material_dark = 2131558716;
    public static final int primary_text_default_material_light = 2131558717;
    public static final int primary_text_disabled_material_dark = 2131558718;
    public static final int primary_text_disabled_material_light = 2131558719;
    public static final int ripple_material_dark = 2131558731;
    public static final int ripple_material_light = 2131558732;
    public static final int secondary_text_default_material_dark = 2131558733;
    public static final int secondary_text_default_material_light = 2131558734;
    public static final int secondary_text_disabled_material_dark = 2131558735;
    public static final int secondary_text_disabled_material_light = 2131558736;
    public static final int switch_thumb_disabled_material_dark = 2131558750;
    public static final int switch_thumb_disabled_material_light = 2131558751;
    /**
     * These two thumb entries, 2131558783 and 2131558784, belong to the higher run. The disabled
     * and normal thumb entries around them use 2131558750 to 2131558753.
     */
    public static final int switch_thumb_material_dark = 2131558783;
    public static final int switch_thumb_material_light = 2131558784;
    public static final int switch_thumb_normal_material_dark = 2131558752;
    public static final int switch_thumb_normal_material_light = 2131558753;
}
