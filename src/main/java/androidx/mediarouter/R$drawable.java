/*
 * Holds a fixed table of public int constants named after drawables of the androidx.mediarouter
 * package, and does nothing beyond assigning them. Callers read the fields statically, because the
 * class has no other members. All values share the upper half 0x7f07 and strictly increase in the
 * order the names are listed, which is alphabetical. Four of them are left blank here and set in
 * the static block at the end. Those four are not compile-time constants, so reading one triggers
 * class initialization, while the rest are copied as numbers into any class that reads them when
 * that class is compiled.
 */
package androidx.mediarouter;

/**
 * Declared abstract and given only static fields, so it works purely as a namespace and nothing
 * needs an instance. Every field is public static final int, so no caller can change a value at
 * runtime. The only write to any field happens during this class's own initialization, when the
 * static block sets the four blank finals.
 */
public abstract class R$drawable {
    /**
     * Each inline value here is a compile-time constant expression, so javac copies the number
     * into every class that reads it. If a value in this file changes, a class that read the old
     * value keeps it until that class is recompiled too.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
    public static final int abc_action_bar_item_background_material = 0x7f070007;
    public static final int abc_btn_borderless_material = 0x7f070008;
    public static final int abc_btn_check_material = 0x7f070009;
    /**
     * The _anim entry comes right after its base name, at 0x7f07000a against 0x7f070009 for
     * abc_btn_check_material, because the values follow sorted name order, not any grouping by
     * kind.
     */
    public static final int abc_btn_check_material_anim = 0x7f07000a;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
    public static final int abc_btn_colored_material = 0x7f07000d;
    public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
    public static final int abc_btn_radio_material = 0x7f07000f;
    public static final int abc_btn_radio_material_anim = 0x7f070010;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
    /**
     * The suffixes 00001 and 00012 on these two switch entries do not map to value distances: the
     * values are adjacent, 0x7f070013 and 0x7f070014.
     */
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
     * The run jumps from 0x7f070044 on the line above to 0x7f070047 here, and no field in this
     * class holds 0x7f070045 or 0x7f070046. Deriving one field by adding an offset to another
     * across such a jump would give a value no field has.
     */
    public static final int abc_switch_thumb_material = 0x7f070047;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
    public static final int abc_tab_indicator_material = 0x7f070049;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
    public static final int abc_text_cursor_material = 0x7f07004b;
    /**
     * Another jump: from 0x7f07004b for abc_text_cursor_material to 0x7f07004f here. Contiguity
     * holds only inside each unbroken run.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
    public static final int abc_textfield_search_material = 0x7f070053;
    public static final int abc_vector_test = 0x7f070054;
    /**
     * The values skip from 0x7f070054 to 0x7f07007b here. The btn_checkbox and btn_radio entries
     * then run without a break up to 0x7f070082.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f07007b;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f07007c;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f07007d;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07007e;
    public static final int btn_radio_off_mtrl = 0x7f07007f;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070080;
    public static final int btn_radio_on_mtrl = 0x7f070081;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070082;
    /**
     * After a jump from 0x7f070082, the ic_ entries begin at 0x7f0700ea. Each _dark name here is
     * directly followed by its _light name at one higher.
     */
    public static final int ic_audiotrack_dark = 0x7f0700ea;
    public static final int ic_audiotrack_light = 0x7f0700eb;
    public static final int ic_checked_checkbox = 0x7f0700ec;
    /**
     * 0x7f0700ed is skipped between ic_checked_checkbox and this field, so the close pair sits at
     * 0x7f0700ee and 0x7f0700ef.
     */
    public static final int ic_dialog_close_dark = 0x7f0700ee;
    public static final int ic_dialog_close_light = 0x7f0700ef;
    /**
     * ic_group_collapse_00 through _15 take sixteen consecutive values, 0x7f0700f0 to 0x7f0700ff,
     * so frame n equals 0x7f0700f0 plus n. For example, n = 10 gives 0x7f0700fa, the value of
     * ic_group_collapse_10.
     */
    public static final int ic_group_collapse_00 = 0x7f0700f0;
    public static final int ic_group_collapse_01 = 0x7f0700f1;
    public static final int ic_group_collapse_02 = 0x7f0700f2;
    public static final int ic_group_collapse_03 = 0x7f0700f3;
    public static final int ic_group_collapse_04 = 0x7f0700f4;
    public static final int ic_group_collapse_05 = 0x7f0700f5;
    public static final int ic_group_collapse_06 = 0x7f0700f6;
    public static final int ic_group_collapse_07 = 0x7f0700f7;
    public static final int ic_group_collapse_08 = 0x7f0700f8;
    public static final int ic_group_collapse_09 = 0x7f0700f9;
    public static final int ic_group_collapse_10 = 0x7f0700fa;
    public static final int ic_group_collapse_11 = 0x7f0700fb;
    public static final int ic_group_collapse_12 = 0x7f0700fc;
    public static final int ic_group_collapse_13 = 0x7f0700fd;
    public static final int ic_group_collapse_14 = 0x7f0700fe;
    public static final int ic_group_collapse_15 = 0x7f0700ff;
    /**
     * ic_group_expand_00 follows directly at 0x7f070100, one past ic_group_collapse_15. Its
     * sixteen frames end at 0x7f07010f, so the same plus-n rule holds from 0x7f070100.
     */
    public static final int ic_group_expand_00 = 0x7f070100;
    public static final int ic_group_expand_01 = 0x7f070101;
    public static final int ic_group_expand_02 = 0x7f070102;
    public static final int ic_group_expand_03 = 0x7f070103;
    public static final int ic_group_expand_04 = 0x7f070104;
    public static final int ic_group_expand_05 = 0x7f070105;
    public static final int ic_group_expand_06 = 0x7f070106;
    public static final int ic_group_expand_07 = 0x7f070107;
    public static final int ic_group_expand_08 = 0x7f070108;
    public static final int ic_group_expand_09 = 0x7f070109;
    public static final int ic_group_expand_10 = 0x7f07010a;
    public static final int ic_group_expand_11 = 0x7f07010b;
    public static final int ic_group_expand_12 = 0x7f07010c;
    public static final int ic_group_expand_13 = 0x7f07010d;
    public static final int ic_group_expand_14 = 0x7f07010e;
    public static final int ic_group_expand_15 = 0x7f07010f;
    /**
     * The values jump from 0x7f07010f to 0x7f070115. The three media pairs then alternate dark and
     * light: pause, play and stop, each light value one above its dark.
     */
    public static final int ic_media_pause_dark = 0x7f070115;
    public static final int ic_media_pause_light = 0x7f070116;
    public static final int ic_media_play_dark = 0x7f070117;
    public static final int ic_media_play_light = 0x7f070118;
    public static final int ic_media_stop_dark = 0x7f070119;
    public static final int ic_media_stop_light = 0x7f07011a;
    /**
     * Connected frames 00 to 30 alternate dark and light, so frame n dark is 0x7f07011b plus 2n
     * and its light twin is one more. For n = 30 that is 0x7f07011b plus 60, or 0x7f070157, the
     * value on ic_mr_button_connected_30_dark, with light at 0x7f070158.
     */
    public static final int ic_mr_button_connected_00_dark = 0x7f07011b;
    public static final int ic_mr_button_connected_00_light = 0x7f07011c;
    public static final int ic_mr_button_connected_01_dark = 0x7f07011d;
    public static final int ic_mr_button_connected_01_light = 0x7f07011e;
    public static final int ic_mr_button_connected_02_dark = 0x7f07011f;
    public static final int ic_mr_button_connected_02_light = 0x7f070120;
    public static final int ic_mr_button_connected_03_dark = 0x7f070121;
    public static final int ic_mr_button_connected_03_light = 0x7f070122;
    public static final int ic_mr_button_connected_04_dark = 0x7f070123;
    public static final int ic_mr_button_connected_04_light = 0x7f070124;
    public static final int ic_mr_button_connected_05_dark = 0x7f070125;
    public static final int ic_mr_button_connected_05_light = 0x7f070126;
    public static final int ic_mr_button_connected_06_dark = 0x7f070127;
    public static final int ic_mr_button_connected_06_light = 0x7f070128;
    public static final int ic_mr_button_connected_07_dark = 0x7f070129;
    public static final int ic_mr_button_connected_07_light = 0x7f07012a;
    public static final int ic_mr_button_connected_08_dark = 0x7f07012b;
    public static final int ic_mr_button_connected_08_light = 0x7f07012c;
    public static final int ic_mr_button_connected_09_dark = 0x7f07012d;
    public static final int ic_mr_button_connected_09_light = 0x7f07012e;
    public static final int ic_mr_button_connected_10_dark = 0x7f07012f;
    public static final int ic_mr_button_connected_10_light = 0x7f070130;
    public static final int ic_mr_button_connected_11_dark = 0x7f070131;
    public static final int ic_mr_button_connected_11_light = 0x7f070132;
    public static final int ic_mr_button_connected_12_dark = 0x7f070133;
    public static final int ic_mr_button_connected_12_light = 0x7f070134;
    public static final int ic_mr_button_connected_13_dark = 0x7f070135;
    public static final int ic_mr_button_connected_13_light = 0x7f070136;
    public static final int ic_mr_button_connected_14_dark = 0x7f070137;
    public static final int ic_mr_button_connected_14_light = 0x7f070138;
    public static final int ic_mr_button_connected_15_dark = 0x7f070139;
    public static final int ic_mr_button_connected_15_light = 0x7f07013a;
    public static final int ic_mr_button_connected_16_dark = 0x7f07013b;
    public static final int ic_mr_button_connected_16_light = 0x7f07013c;
    public static final int ic_mr_button_connected_17_dark = 0x7f07013d;
    public static final int ic_mr_button_connected_17_light = 0x7f07013e;
    public static final int ic_mr_button_connected_18_dark = 0x7f07013f;
    public static final int ic_mr_button_connected_18_light = 0x7f070140;
    public static final int ic_mr_button_connected_19_dark = 0x7f070141;
    public static final int ic_mr_button_connected_19_light = 0x7f070142;
    public static final int ic_mr_button_connected_20_dark = 0x7f070143;
    public static final int ic_mr_button_connected_20_light = 0x7f070144;
    public static final int ic_mr_button_connected_21_dark = 0x7f070145;
    public static final int ic_mr_button_connected_21_light = 0x7f070146;
    public static final int ic_mr_button_connected_22_dark = 0x7f070147;
    public static final int ic_mr_button_connected_22_light = 0x7f070148;
    public static final int ic_mr_button_connected_23_dark = 0x7f070149;
    public static final int ic_mr_button_connected_23_light = 0x7f07014a;
    public static final int ic_mr_button_connected_24_dark = 0x7f07014b;
    public static final int ic_mr_button_connected_24_light = 0x7f07014c;
    public static final int ic_mr_button_connected_25_dark = 0x7f07014d;
    public static final int ic_mr_button_connected_25_light = 0x7f07014e;
    public static final int ic_mr_button_connected_26_dark = 0x7f07014f;
    public static final int ic_mr_button_connected_26_light = 0x7f070150;
    public static final int ic_mr_button_connected_27_dark = 0x7f070151;
    public static final int ic_mr_button_connected_27_light = 0x7f070152;
    public static final int ic_mr_button_connected_28_dark = 0x7f070153;
    public static final int ic_mr_button_connected_28_light = 0x7f070154;
    public static final int ic_mr_button_connected_29_dark = 0x7f070155;
    public static final int ic_mr_button_connected_29_light = 0x7f070156;
    public static final int ic_mr_button_connected_30_dark = 0x7f070157;
    public static final int ic_mr_button_connected_30_light = 0x7f070158;
    /**
     * Connecting frames start one past ic_mr_button_connected_30_light, at 0x7f070159, with the
     * same two-per-frame layout. Frame 30 dark is 0x7f070159 plus 60, or 0x7f070195, and its light
     * is 0x7f070196. All 31 frames of each kind exist in both variants, 124 fields across the two
     * sets.
     */
    public static final int ic_mr_button_connecting_00_dark = 0x7f070159;
    public static final int ic_mr_button_connecting_00_light = 0x7f07015a;
    public static final int ic_mr_button_connecting_01_dark = 0x7f07015b;
    public static final int ic_mr_button_connecting_01_light = 0x7f07015c;
    public static final int ic_mr_button_connecting_02_dark = 0x7f07015d;
    public static final int ic_mr_button_connecting_02_light = 0x7f07015e;
    public static final int ic_mr_button_connecting_03_dark = 0x7f07015f;
    public static final int ic_mr_button_connecting_03_light = 0x7f070160;
    public static final int ic_mr_button_connecting_04_dark = 0x7f070161;
    public static final int ic_mr_button_connecting_04_light = 0x7f070162;
    public static final int ic_mr_button_connecting_05_dark = 0x7f070163;
    public static final int ic_mr_button_connecting_05_light = 0x7f070164;
    public static final int ic_mr_button_connecting_06_dark = 0x7f070165;
    public static final int ic_mr_button_connecting_06_light = 0x7f070166;
    public static final int ic_mr_button_connecting_07_dark = 0x7f070167;
    public static final int ic_mr_button_connecting_07_light = 0x7f070168;
    public static final int ic_mr_button_connecting_08_dark = 0x7f070169;
    public static final int ic_mr_button_connecting_08_light = 0x7f07016a;
    public static final int ic_mr_button_connecting_09_dark = 0x7f07016b;
    public static final int ic_mr_button_connecting_09_light = 0x7f07016c;
    public static final int ic_mr_button_connecting_10_dark = 0x7f07016d;
    public static final int ic_mr_button_connecting_10_light = 0x7f07016e;
    public static final int ic_mr_button_connecting_11_dark = 0x7f07016f;
    public static final int ic_mr_button_connecting_11_light = 0x7f070170;
    public static final int ic_mr_button_connecting_12_dark = 0x7f070171;
    public static final int ic_mr_button_connecting_12_light = 0x7f070172;
    public static final int ic_mr_button_connecting_13_dark = 0x7f070173;
    public static final int ic_mr_button_connecting_13_light = 0x7f070174;
    public static final int ic_mr_button_connecting_14_dark = 0x7f070175;
    public static final int ic_mr_button_connecting_14_light = 0x7f070176;
    public static final int ic_mr_button_connecting_15_dark = 0x7f070177;
    public static final int ic_mr_button_connecting_15_light = 0x7f070178;
    public static final int ic_mr_button_connecting_16_dark = 0x7f070179;
    public static final int ic_mr_button_connecting_16_light = 0x7f07017a;
    public static final int ic_mr_button_connecting_17_dark = 0x7f07017b;
    public static final int ic_mr_button_connecting_17_light = 0x7f07017c;
    public static final int ic_mr_button_connecting_18_dark = 0x7f07017d;
    public static final int ic_mr_button_connecting_18_light = 0x7f07017e;
    public static final int ic_mr_button_connecting_19_dark = 0x7f07017f;
    public static final int ic_mr_button_connecting_19_light = 0x7f070180;
    public static final int ic_mr_button_connecting_20_dark = 0x7f070181;
    public static final int ic_mr_button_connecting_20_light = 0x7f070182;
    public static final int ic_mr_button_connecting_21_dark = 0x7f070183;
    public static final int ic_mr_button_connecting_21_light = 0x7f070184;
    public static final int ic_mr_button_connecting_22_dark = 0x7f070185;
    public static final int ic_mr_button_connecting_22_light = 0x7f070186;
    public static final int ic_mr_button_connecting_23_dark = 0x7f070187;
    public static final int ic_mr_button_connecting_23_light = 0x7f070188;
    public static final int ic_mr_button_connecting_24_dark = 0x7f070189;
    public static final int ic_mr_button_connecting_24_light = 0x7f07018a;
    public static final int ic_mr_button_connecting_25_dark = 0x7f07018b;
    public static final int ic_mr_button_connecting_25_light = 0x7f07018c;
    public static final int ic_mr_button_connecting_26_dark = 0x7f07018d;
    public static final int ic_mr_button_connecting_26_light = 0x7f07018e;
    public static final int ic_mr_button_connecting_27_dark = 0x7f07018f;
    public static final int ic_mr_button_connecting_27_light = 0x7f070190;
    public static final int ic_mr_button_connecting_28_dark = 0x7f070191;
    public static final int ic_mr_button_connecting_28_light = 0x7f070192;
    public static final int ic_mr_button_connecting_29_dark = 0x7f070193;
    public static final int ic_mr_button_connecting_29_light = 0x7f070194;
    public static final int ic_mr_button_connecting_30_dark = 0x7f070195;
    public static final int ic_mr_button_connecting_30_light = 0x7f070196;
    /**
     * The disabled and disconnected pairs carry on the same run at 0x7f070197 to 0x7f07019a, dark
     * before light each time, with ic_mr_button_grey next at 0x7f07019b.
     */
    public static final int ic_mr_button_disabled_dark = 0x7f070197;
    public static final int ic_mr_button_disabled_light = 0x7f070198;
    public static final int ic_mr_button_disconnected_dark = 0x7f070199;
    public static final int ic_mr_button_disconnected_light = 0x7f07019a;
    public static final int ic_mr_button_grey = 0x7f07019b;
    /**
     * The values jump from 0x7f07019b to 0x7f0701a0 here, and the ic_vol_ entries then run
     * unbroken to 0x7f0701a8.
     */
    public static final int ic_unchecked_checkbox = 0x7f0701a0;
    public static final int ic_vol_mute = 0x7f0701a1;
    /**
     * Alphabetical order splits this pair: ic_vol_type_speaker_dark is 0x7f0701a2 but
     * ic_vol_type_speaker_light is 0x7f0701a5, with the two speaker_group entries between them. So
     * a _light value is not always its _dark value plus one.
     */
    public static final int ic_vol_type_speaker_dark = 0x7f0701a2;
    public static final int ic_vol_type_speaker_group_dark = 0x7f0701a3;
    public static final int ic_vol_type_speaker_group_light = 0x7f0701a4;
    public static final int ic_vol_type_speaker_light = 0x7f0701a5;
    public static final int ic_vol_type_tv_dark = 0x7f0701a6;
    public static final int ic_vol_type_tv_light = 0x7f0701a7;
    public static final int ic_vol_unmute = 0x7f0701a8;
    /**
     * After a jump from 0x7f0701a8, the mr_ entries start at 0x7f0701fe. From here through
     * 0x7f070219 no value is skipped, once the four set in the static block are counted in their
     * sorted places.
     */
    public static final int mr_button_connected_dark = 0x7f0701fe;
    public static final int mr_button_connected_light = 0x7f0701ff;
    public static final int mr_button_connecting_dark = 0x7f070200;
    public static final int mr_button_connecting_light = 0x7f070201;
    public static final int mr_button_dark = 0x7f070202;
    public static final int mr_button_dark_static = 0x7f070203;
    public static final int mr_button_light = 0x7f070204;
    public static final int mr_button_light_static = 0x7f070205;
    /**
     * Declared blank final with no initializer, so Java requires the static block to assign it
     * exactly once. Unlike the inline fields, it is not a compile-time constant. Callers read it
     * at runtime, reading it triggers this class's initialization, and it cannot be used as a case
     * label in a switch.
     */
    public static final int mr_cast_checkbox;
    public static final int mr_cast_group_seekbar_track = 0x7f070207;
    /**
     * Also blank final and set in the static block, to 0x7f070208. That value falls between
     * mr_cast_group_seekbar_track at 0x7f070207 and mr_cast_route_seekbar_track at 0x7f070209,
     * keeping the sorted sequence unbroken.
     */
    public static final int mr_cast_mute_button;
    public static final int mr_cast_route_seekbar_track = 0x7f070209;
    public static final int mr_cast_stop = 0x7f07020a;
    public static final int mr_cast_thumb = 0x7f07020b;
    public static final int mr_dialog_close_dark = 0x7f07020c;
    public static final int mr_dialog_close_light = 0x7f07020d;
    public static final int mr_dialog_material_background_dark = 0x7f07020e;
    public static final int mr_dialog_material_background_light = 0x7f07020f;
    /**
     * mr_group_collapse and mr_group_expand are the last two blank finals. The static block gives
     * them 0x7f070210 and 0x7f070211, right after mr_dialog_material_background_light at
     * 0x7f07020f and just before mr_media_pause_dark at 0x7f070212.
     */
    public static final int mr_group_collapse;
    public static final int mr_group_expand;
    /**
     * Inline values resume here at 0x7f070212. The media and vol_type pairs run dark then light up
     * to 0x7f070219.
     */
    public static final int mr_media_pause_dark = 0x7f070212;
    public static final int mr_media_pause_light = 0x7f070213;
    public static final int mr_media_play_dark = 0x7f070214;
    public static final int mr_media_play_light = 0x7f070215;
    public static final int mr_media_stop_dark = 0x7f070216;
    public static final int mr_media_stop_light = 0x7f070217;
    public static final int mr_vol_type_audiotrack_dark = 0x7f070218;
    public static final int mr_vol_type_audiotrack_light = 0x7f070219;
    /**
     * The notification entries start after a jump from 0x7f070219 to 0x7f070236 and run without a
     * break to 0x7f070241. The plain sorted order puts notification_bg_low before its _normal and
     * _pressed variants.
     */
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
    /**
     * The last run jumps from 0x7f070241 to 0x7f070281. tooltip_frame_light, at 0x7f070282, holds
     * the highest value in the class.
     */
    public static final int tooltip_frame_dark = 0x7f070281;
    public static final int tooltip_frame_light = 0x7f070282;

    static {
        // Runs once, when the class is initialized, which reading any of these four fields
        // triggers; reading an inline field does not, because its number is already in the caller.
        // Each value fills its field's place in the sorted sequence. For example, 0x7f070206 lies
        // between mr_button_light_static at 0x7f070205 and mr_cast_group_seekbar_track at
        // 0x7f070207.
        mr_cast_checkbox = 0x7f070206;
        // The mute button value 0x7f070208 is the only number absent from the inline run between
        // 0x7f070207 and 0x7f070209.
        mr_cast_mute_button = 0x7f070208;
        // Dropping any of these four assignments is a compile error, because a blank final static
        // must be definitely assigned by the end of the static initializers. Assigning one a
        // second time is rejected as well.
        mr_group_collapse = 0x7f070210;
        // The last assignment, 0x7f070211, is one above mr_group_collapse's 0x7f070210, matching
        // the alphabetical placement of expand after collapse.
        mr_group_expand = 0x7f070211;
    }
}
