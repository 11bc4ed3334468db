/*
 * Holds fixed int constants, one per named entry, running from 2131230772 to 2131231448 and rising
 * in declaration order with no value repeated. Fields given a literal at declaration are
 * compile-time constants, so the compiler copies their values into each class that reads them, and
 * such reads never start this class's initialization. The seven blank finals are filled in by the
 * static block instead, and code reading them gets the value at run time after that block has run.
 * The class is final, has no methods and keeps no other state.
 */
package app.resource;

/**
 * Drawables Resources.
 */
public final class DrawableResources {

	/**
	 * Lowest value in the class; because it is a compile-time constant, a change to this literal
	 * reaches other classes only once they are recompiled, since each holds its own copy.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 2131230772;

	public static final int abc_action_bar_item_background_material = 2131230773;

	public static final int abc_btn_borderless_material = 2131230774;

	public static final int abc_btn_check_material = 2131230775;

	public static final int abc_btn_check_material_anim = 2131230776;

	public static final int abc_btn_check_to_on_mtrl_000 = 2131230777;

	public static final int abc_btn_check_to_on_mtrl_015 = 2131230778;

	public static final int abc_btn_colored_material = 2131230779;

	public static final int abc_btn_default_mtrl_shape = 2131230780;

	public static final int abc_btn_radio_material = 2131230781;

	public static final int abc_btn_radio_material_anim = 2131230782;

	public static final int abc_btn_radio_to_on_mtrl_000 = 2131230783;

	public static final int abc_btn_radio_to_on_mtrl_015 = 2131230784;

	public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230785;

	public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230786;

	public static final int abc_cab_background_internal_bg = 2131230787;

	public static final int abc_cab_background_top_material = 2131230788;

	public static final int abc_cab_background_top_mtrl_alpha = 2131230789;

	public static final int abc_control_background_material = 2131230790;

	public static final int abc_dialog_material_background = 2131230791;

	public static final int abc_edit_text_material = 2131230792;

	public static final int abc_ic_ab_back_material = 2131230793;

	public static final int abc_ic_arrow_drop_right_black_24dp = 2131230794;

	public static final int abc_ic_clear_material = 2131230795;

	public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230796;

	public static final int abc_ic_go_search_api_material = 2131230797;

	public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230798;

	public static final int abc_ic_menu_cut_mtrl_alpha = 2131230799;

	public static final int abc_ic_menu_overflow_material = 2131230800;

	public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230801;

	public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230802;

	public static final int abc_ic_menu_share_mtrl_alpha = 2131230803;

	public static final int abc_ic_search_api_material = 2131230804;

	public static final int abc_ic_voice_search_api_material = 2131230805;

	public static final int abc_item_background_holo_dark = 2131230806;

	public static final int abc_item_background_holo_light = 2131230807;

	public static final int abc_list_divider_material = 2131230808;

	public static final int abc_list_divider_mtrl_alpha = 2131230809;

	public static final int abc_list_focused_holo = 2131230810;

	public static final int abc_list_longpressed_holo = 2131230811;

	public static final int abc_list_pressed_holo_dark = 2131230812;

	public static final int abc_list_pressed_holo_light = 2131230813;

	public static final int abc_list_selector_background_transition_holo_dark = 2131230814;

	public static final int abc_list_selector_background_transition_holo_light = 2131230815;

	public static final int abc_list_selector_disabled_holo_dark = 2131230816;

	public static final int abc_list_selector_disabled_holo_light = 2131230817;

	public static final int abc_list_selector_holo_dark = 2131230818;

	public static final int abc_list_selector_holo_light = 2131230819;

	public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230820;

	public static final int abc_popup_background_mtrl_mult = 2131230821;

	public static final int abc_ratingbar_indicator_material = 2131230822;

	public static final int abc_ratingbar_material = 2131230823;

	public static final int abc_ratingbar_small_material = 2131230824;

	public static final int abc_scrubber_control_off_mtrl_alpha = 2131230825;

	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230826;

	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230827;

	public static final int abc_scrubber_primary_mtrl_alpha = 2131230828;

	public static final int abc_scrubber_track_mtrl_alpha = 2131230829;

	public static final int abc_seekbar_thumb_material = 2131230830;

	public static final int abc_seekbar_tick_mark_material = 2131230831;

	public static final int abc_seekbar_track_material = 2131230832;

	public static final int abc_spinner_mtrl_am_alpha = 2131230833;

	public static final int abc_spinner_textfield_background_material = 2131230834;

	/**
	 * Values skip here from 2131230834 to 2131230837, so an id cannot be derived from a neighbour
	 * by adding 1: abc_spinner_textfield_background_material + 1 gives 2131230835, which no field
	 * holds.
	 */
	public static final int abc_switch_thumb_material = 2131230837;

	public static final int abc_switch_track_mtrl_alpha = 2131230838;

	public static final int abc_tab_indicator_material = 2131230839;

	public static final int abc_tab_indicator_mtrl_alpha = 2131230840;

	public static final int abc_text_cursor_material = 2131230841;

	/**
	 * Another skip, from 2131230841 to 2131230845; code that walks a range of these values must
	 * expect numbers that match no field.
	 */
	public static final int abc_textfield_activated_mtrl_alpha = 2131230845;

	public static final int abc_textfield_default_mtrl_alpha = 2131230846;

	public static final int abc_textfield_search_activated_mtrl_alpha = 2131230847;

	public static final int abc_textfield_search_default_mtrl_alpha = 2131230848;

	public static final int abc_textfield_search_material = 2131230849;

	public static final int abc_vector_test = 2131230850;

	/**
	 * Here the values jump by 54, from 2131230850 to 2131230904.
	 */
	public static final int avd_hide_password = 2131230904;

	public static final int avd_show_password = 2131230905;

	public static final int btn_checkbox_checked_mtrl = 2131230941;

	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230942;

	public static final int btn_checkbox_unchecked_mtrl = 2131230943;

	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230944;

	public static final int btn_radio_off_mtrl = 2131230945;

	public static final int btn_radio_off_to_on_mtrl_animation = 2131230946;

	public static final int btn_radio_on_mtrl = 2131230947;

	public static final int btn_radio_on_to_off_mtrl_animation = 2131230948;

	/**
	 * Values jump by 114 here, from 2131230948 to 2131231062.
	 */
	public static final int design_fab_background = 2131231062;

	public static final int design_ic_visibility = 2131231063;

	public static final int design_ic_visibility_off = 2131231064;

	/**
	 * Blank final: the static block sets it to 2131231065, between design_ic_visibility_off
	 * (2131231064) and design_snackbar_background (2131231066), so ascending order holds even
	 * though its value is not written here. It cannot be used as a switch case label or in an
	 * annotation, which both need constant expressions.
	 */
	public static final int design_password_eye;

	public static final int design_snackbar_background = 2131231066;

	public static final int ic_clock_black_24dp = 2131231174;

	public static final int ic_keyboard_black_24dp = 2131231183;

	public static final int ic_m3_chip_check = 2131231189;

	public static final int ic_m3_chip_checked_circle = 2131231190;

	public static final int ic_m3_chip_close = 2131231191;

	public static final int ic_mtrl_checked_circle = 2131231192;

	public static final int ic_mtrl_chip_checked_black = 2131231193;

	public static final int ic_mtrl_chip_checked_circle = 2131231194;

	public static final int ic_mtrl_chip_close_circle = 2131231195;

	public static final int m3_appbar_background = 2131231248;

	public static final int m3_popupmenu_background_overlay = 2131231249;

	public static final int m3_radiobutton_ripple = 2131231250;

	public static final int m3_selection_control_ripple = 2131231251;

	public static final int m3_tabs_background = 2131231252;

	public static final int m3_tabs_line_indicator = 2131231253;

	public static final int m3_tabs_rounded_line_indicator = 2131231254;

	public static final int m3_tabs_transparent_background = 2131231255;

	public static final int material_cursor_drawable = 2131231257;

	/**
	 * Blank final set to 2131231258 in the static block; it and material_ic_edit_black_24dp
	 * (2131231260) interleave with neighbours that take literals, 2131231257, 2131231259 and
	 * 2131231261, so a value chosen for a new field here must be checked against both places.
	 */
	public static final int material_ic_calendar_black_24dp;

	public static final int material_ic_clear_black_24dp = 2131231259;

	public static final int material_ic_edit_black_24dp;

	public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231261;

	public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231262;

	public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231263;

	public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231264;

	public static final int material_ic_menu_arrow_down_black_24dp = 2131231265;

	public static final int material_ic_menu_arrow_up_black_24dp = 2131231266;

	public static final int mtrl_dialog_background = 2131231280;

	/**
	 * The blank finals mtrl_dropdown_arrow, mtrl_ic_cancel and mtrl_navigation_bar_item_background
	 * take 2131231281, 2131231284 and 2131231286 from the static block, alternating with the
	 * literals 2131231282, 2131231283 and 2131231285 declared between them.
	 */
	public static final int mtrl_dropdown_arrow;

	public static final int mtrl_ic_arrow_drop_down = 2131231282;

	public static final int mtrl_ic_arrow_drop_up = 2131231283;

	public static final int mtrl_ic_cancel;

	public static final int mtrl_ic_error = 2131231285;

	public static final int mtrl_navigation_bar_item_background;

	public static final int mtrl_popupmenu_background = 2131231287;

	public static final int mtrl_popupmenu_background_overlay = 2131231288;

	public static final int mtrl_tabs_default_indicator = 2131231289;

	/**
	 * Blank final set to 2131231293, four above the 2131231289 of mtrl_tabs_default_indicator; the
	 * next field jumps to 2131231354.
	 */
	public static final int navigation_empty_icon;

	public static final int notification_action_background = 2131231354;

	public static final int notification_bg = 2131231355;

	public static final int notification_bg_low = 2131231356;

	public static final int notification_bg_low_normal = 2131231357;

	public static final int notification_bg_low_pressed = 2131231358;

	public static final int notification_bg_normal = 2131231359;

	public static final int notification_bg_normal_pressed = 2131231360;

	public static final int notification_icon_background = 2131231361;

	public static final int notification_template_icon_bg = 2131231362;

	public static final int notification_template_icon_low_bg = 2131231363;

	public static final int notification_tile_bg = 2131231364;

	public static final int notify_panel_notification_icon_bg = 2131231365;

	/**
	 * Value 2131231443 follows 2131231365 on the field above, a gap of 78.
	 */
	public static final int test_custom_background = 2131231443;

	public static final int tooltip_frame_dark = 2131231447;

	/**
	 * Highest value in the class; every value here lies between 2131230772 and this 2131231448, a
	 * span of 676.
	 */
	public static final int tooltip_frame_light = 2131231448;

	// Assigned at class initialization, so these are not compile-time constants.
	static {
		// Each of the seven blank finals above must be assigned exactly once in this block;
		// omitting or repeating a line does not compile. The block runs once, on the first access
		// that needs class initialization, such as a read of one of these blank finals, but not on
		// a read of a compile-time constant field.
		design_password_eye = 2131231065;
		material_ic_calendar_black_24dp = 2131231258;
		material_ic_edit_black_24dp = 2131231260;
		mtrl_dropdown_arrow = 2131231281;
		mtrl_ic_cancel = 2131231284;
		mtrl_navigation_bar_item_background = 2131231286;
		// Last of the seven assignments; each stores a literal, so the block does no other work.
		navigation_empty_icon = 2131231293;
	}
}
