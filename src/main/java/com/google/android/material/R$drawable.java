/*
 * Maps drawable names to fixed int identifiers of the kind Android resource lookups such as
 * Resources.getDrawable take, so code can name a drawable by field instead of by a raw number.
 * Most identifiers are constants written inline. Eight are blank finals that the static block at
 * the end fills in, so they are read from this class at run time rather than copied into calling
 * code. Every value shares the 0x7f07 prefix, and values rise in declaration order, so each name
 * has its own number.
 */
package com.google.android.material;

/**
 * Declared abstract, so it is never instantiated; all members are static and are read as
 * R$drawable.name. A new field needs a number no other field uses, because two names sharing a
 * number would resolve to the same drawable.
 */
public abstract class R$drawable {
    /**
     * Initialized with a literal, so this field and every other one written with "=" is a constant
     * variable under Java rules. The compiler copies the number into each class that reads it. If
     * the value here changes, those classes keep the old number until they are themselves
     * recompiled.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
    public static final int abc_cab_background_internal_bg = 0x7f070015;
    public static final int abc_cab_background_top_material = 0x7f070016;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
    public static final int abc_control_background_material = 0x7f070018;
    public static final int abc_dialog_material_background = 0x7f070019;
    public static final int abc_edit_text_material = 0x7f07001a;
    public static final int abc_ic_ab_back_material = 0x7f07001b;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
    public static final int abc_ic_clear_material = 0x7f07001d;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
    public static final int abc_ic_go_search_api_material = 0x7f07001f;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_menu_overflow_material = 0x7f070022;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_search_api_material = 0x7f070026;
    public static final int abc_ic_voice_search_api_material = 0x7f070027;
    public static final int abc_item_background_holo_dark = 0x7f070028;
    public static final int abc_item_background_holo_light = 0x7f070029;
    public static final int abc_list_divider_material = 0x7f07002a;
    public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
    public static final int abc_list_focused_holo = 0x7f07002c;
    public static final int abc_list_longpressed_holo = 0x7f07002d;
    public static final int abc_list_pressed_holo_dark = 0x7f07002e;
    public static final int abc_list_pressed_holo_light = 0x7f07002f;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
    public static final int abc_list_selector_holo_dark = 0x7f070034;
    public static final int abc_list_selector_holo_light = 0x7f070035;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
    public static final int abc_popup_background_mtrl_mult = 0x7f070037;
    public static final int abc_ratingbar_indicator_material = 0x7f070038;
    public static final int abc_ratingbar_material = 0x7f070039;
    public static final int abc_ratingbar_small_material = 0x7f07003a;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
    public static final int abc_seekbar_thumb_material = 0x7f070040;
    public static final int abc_seekbar_tick_mark_material = 0x7f070041;
    public static final int abc_seekbar_track_material = 0x7f070042;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
    public static final int abc_spinner_textfield_background_material = 0x7f070044;
    /**
     * Values jump here from 0x7f070044 to 0x7f070047, and again later from 0x7f07004b to
     * 0x7f07004f and from 0x7f070054 to 0x7f070065. No field in this class holds the skipped
     * numbers, so looking one of them up here finds no name.
     */
    public static final int abc_switch_thumb_material = 0x7f070047;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
    public static final int abc_tab_indicator_material = 0x7f070049;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
    public static final int abc_text_cursor_material = 0x7f07004b;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_material = 0x7f070053;
    public static final int abc_vector_test = 0x7f070054;
    public static final int avd_hide_password = 0x7f070065;
    public static final int avd_show_password = 0x7f070066;
    public static final int btn_checkbox_checked_mtrl = 0x7f07007b;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07007c;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f07007d;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07007e;
    public static final int btn_radio_off_mtrl = 0x7f07007f;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070080;
    public static final int btn_radio_on_mtrl = 0x7f070081;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070082;
    public static final int design_fab_background = 0x7f0700ae;
    public static final int design_ic_visibility = 0x7f0700af;
    public static final int design_ic_visibility_off = 0x7f0700b0;
    /**
     * Has no initializer, so it is a blank final that the static block sets to 0x7f0700b1. Because
     * it is not a constant variable, readers load it from this class at run time, which makes this
     * class initialize first. It also can't be used as a switch case label, since a label needs a
     * constant.
     */
    public static final int design_password_eye;
    public static final int design_snackbar_background = 0x7f0700b2;
    public static final int ic_clock_black_24dp = 0x7f0700ed;
    public static final int ic_keyboard_black_24dp = 0x7f070110;
    public static final int ic_m3_chip_check = 0x7f070112;
    public static final int ic_m3_chip_checked_circle = 0x7f070113;
    public static final int ic_m3_chip_close = 0x7f070114;
    public static final int ic_mtrl_checked_circle = 0x7f07019c;
    public static final int ic_mtrl_chip_checked_black = 0x7f07019d;
    public static final int ic_mtrl_chip_checked_circle = 0x7f07019e;
    public static final int ic_mtrl_chip_close_circle = 0x7f07019f;
    public static final int m3_appbar_background = 0x7f0701dc;
    public static final int m3_popupmenu_background_overlay = 0x7f0701dd;
    public static final int m3_radiobutton_ripple = 0x7f0701de;
    public static final int m3_selection_control_ripple = 0x7f0701df;
    public static final int m3_tabs_background = 0x7f0701e0;
    public static final int m3_tabs_line_indicator = 0x7f0701e1;
    public static final int m3_tabs_rounded_line_indicator = 0x7f0701e2;
    public static final int m3_tabs_transparent_background = 0x7f0701e3;
    public static final int material_cursor_drawable = 0x7f0701e6;
    /**
     * A blank final like design_password_eye. Its value 0x7f0701e7 falls between
     * material_cursor_drawable and material_ic_clear_black_24dp, which keeps the ascending order
     * even though the static block assigns it later.
     */
    public static final int material_ic_calendar_black_24dp;
    public static final int material_ic_clear_black_24dp = 0x7f0701e8;
    public static final int material_ic_edit_black_24dp;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f0701ea;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f0701eb;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0701ec;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f0701ed;
    public static final int material_ic_menu_arrow_down_black_24dp = 0x7f0701ee;
    public static final int material_ic_menu_arrow_up_black_24dp = 0x7f0701ef;
    public static final int mtrl_dialog_background = 0x7f07021c;
    /**
     * Left blank together with the next field. The static block gives them 0x7f07021d and
     * 0x7f07021e, the two numbers between mtrl_dialog_background and mtrl_ic_arrow_drop_up.
     */
    public static final int mtrl_dropdown_arrow;
    public static final int mtrl_ic_arrow_drop_down;
    public static final int mtrl_ic_arrow_drop_up = 0x7f07021f;
    public static final int mtrl_ic_cancel;
    public static final int mtrl_ic_error = 0x7f070221;
    public static final int mtrl_navigation_bar_item_background;
    public static final int mtrl_popupmenu_background = 0x7f070223;
    public static final int mtrl_popupmenu_background_overlay = 0x7f070224;
    public static final int mtrl_tabs_default_indicator = 0x7f070225;
    /**
     * A blank final set to 0x7f07022d. Nothing here uses the numbers between it and 0x7f070225
     * before it, or between it and 0x7f070236 after it.
     */
    public static final int navigation_empty_icon;
    public static final int notification_action_background = 0x7f070236;
    public static final int notification_bg = 0x7f070237;
    public static final int notification_bg_low = 0x7f070238;
    public static final int notification_bg_low_normal = 0x7f070239;
    public static final int notification_bg_low_pressed = 0x7f07023a;
    public static final int notification_bg_normal = 0x7f07023b;
    public static final int notification_bg_normal_pressed = 0x7f07023c;
    public static final int notification_icon_background = 0x7f07023d;
    public static final int notification_template_icon_bg = 0x7f07023e;
    public static final int notification_template_icon_low_bg = 0x7f07023f;
    public static final int notification_tile_bg = 0x7f070240;
    public static final int notify_panel_notification_icon_bg = 0x7f070241;
    public static final int test_custom_background = 0x7f070276;
    public static final int tooltip_frame_dark = 0x7f070281;
    /**
     * Holds the highest value in the class, 0x7f070282. The compiler checks only that field names
     * are unique, not that numbers are distinct or ordered. A field added after this one keeps the
     * ascending pattern only if its number is larger.
     */
    public static final int tooltip_frame_light = 0x7f070282;

    static {
        // Java requires this block to assign each of the eight blank finals exactly once; leaving
        // one out or assigning one twice is a compile error. The block runs once, when the class
        // is first initialized, before any read of these fields returns a value.
        design_password_eye = 0x7f0700b1;
        material_ic_calendar_black_24dp = 0x7f0701e7;
        material_ic_edit_black_24dp = 0x7f0701e9;
        mtrl_dropdown_arrow = 0x7f07021d;
        mtrl_ic_arrow_drop_down = 0x7f07021e;
        mtrl_ic_cancel = 0x7f070220;
        mtrl_navigation_bar_item_background = 0x7f070222;
        // No assignment here reads another field, so these eight lines can be reordered without
        // changing any value.
        navigation_empty_icon = 0x7f07022d;
    }
}
