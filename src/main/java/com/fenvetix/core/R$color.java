/*
 * Holds only named int constants for colour-style entries plus an empty constructor, so there is
 * no behaviour, shared mutable state or call order to respect. Every field is a static final int
 * set from a literal, which makes it a compile-time constant: code that names one gets the number
 * copied into its own compiled form, so a changed value here reaches callers only after they are
 * recompiled too. No two fields in the class share a value, so each can be told apart by number
 * alone.
 */
package com.fenvetix.core;

/**
 * Being final with only static members, the class is used by naming its fields, for example as
 * switch case labels, which accept constant variables like these.
 */
public final class R$color {
    /**
     * Field order does not follow numeric order: this field is 2131558772 while the one two lines
     * down is 2131558400, 372 lower, so code must never compute one constant from another by its
     * position in the list.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131558772;
    public static final int abc_background_cache_hint_selector_material_light = 2131558773;
    public static final int abc_input_method_navigation_guard = 2131558400;
    public static final int abc_primary_text_disable_only_material_dark = 2131558774;
    public static final int abc_primary_text_disable_only_material_light = 2131558775;
    public static final int abc_primary_text_material_dark = 2131558776;
    public static final int abc_primary_text_material_light = 2131558777;
    public static final int abc_search_url_text = 2131558778;
    /**
     * The three search URL text variants sit at 2131558401, 2131558402 and 2131558403,
     * consecutive, while the plain abc_search_url_text entry above them is 2131558778, so related
     * names do not imply nearby numbers.
     */
    public static final int abc_search_url_text_normal = 2131558401;
    public static final int abc_search_url_text_pressed = 2131558402;
    public static final int abc_search_url_text_selected = 2131558403;
    public static final int abc_secondary_text_material_dark = 2131558779;
    public static final int abc_secondary_text_material_light = 2131558780;
    /**
     * Most dark/light pairs from here on hold consecutive values with dark first: this field is
     * 2131558404 and its light partner is 2131558405.
     */
    public static final int accent_material_dark = 2131558404;
    public static final int accent_material_light = 2131558405;
    /**
     * The value 2131558406 is skipped between the accent and background pairs, and no field here
     * holds it, so looping by arithmetic over a range of these numbers would hit values with no
     * constant.
     */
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
    public static final int contents_text = 2131558584;
    public static final int core_possible_result_points = 2131558585;
    public static final int core_viewfinder_laser = 2131558586;
    public static final int core_viewfinder_mask = 2131558587;
    public static final int dim_foreground_disabled_material_dark = 2131558588;
    public static final int dim_foreground_disabled_material_light = 2131558589;
    public static final int dim_foreground_material_dark = 2131558590;
    public static final int dim_foreground_material_light = 2131558591;
    public static final int encode_view = 2131558594;
    public static final int font_color = 2131558599;
    public static final int highlighted_text_material_dark = 2131558635;
    public static final int highlighted_text_material_light = 2131558636;
    public static final int hint_foreground_material_dark = 2131558637;
    public static final int hint_foreground_material_light = 2131558638;
    public static final int link_text_material_dark = 2131558662;
    public static final int link_text_material_light = 2131558663;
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
    public static final int result_minor_text = 2131558728;
    public static final int result_points = 2131558729;
    public static final int result_text = 2131558730;
    public static final int ripple_material_dark = 2131558731;
    public static final int ripple_material_light = 2131558732;
    public static final int secondary_text_default_material_dark = 2131558733;
    public static final int secondary_text_default_material_light = 2131558734;
    public static final int secondary_text_disabled_material_dark = 2131558735;
    public static final int secondary_text_disabled_material_light = 2131558736;
    public static final int status_text = 2131558749;
    public static final int switch_thumb_disabled_material_dark = 2131558750;
    public static final int switch_thumb_disabled_material_light = 2131558751;
    /**
     * This pair is 2131558783 and 2131558784, out of step with the surrounding switch_thumb
     * entries at 2131558750 to 2131558753, another place where listing order and numeric order
     * differ.
     */
    public static final int switch_thumb_material_dark = 2131558783;
    public static final int switch_thumb_material_light = 2131558784;
    public static final int switch_thumb_normal_material_dark = 2131558752;
    public static final int switch_thumb_normal_material_light = 2131558753;
    public static final int transparent = 2131558757;

    /**
     * Takes no arguments and sets nothing; an instance would carry no state because every field is
     * static.
     */
    public R$color() {
    }
}
