/*
 * Holds fixed int constants, one per named entry, whose values rise in declaration order with no
 * two fields sharing a value. Most fields take a literal at declaration, so they are compile-time
 * constants that the compiler copies into every class that reads them. The twelve blank finals are
 * filled in by the static block instead, so reading one of those runs this class's initializer
 * first and gets its value at run time.
 */
package app.resource;

/**
 * Animators Resources.
 */
public final class AnimatorResources {

	public static final int design_appbar_state_list_animator = 2130837504;

	public static final int design_fab_hide_motion_spec = 2130837505;

	public static final int design_fab_show_motion_spec = 2130837506;

	/**
	 * Blank final that the static block sets to 2131230813 + 700 = 2131837513? No: it is set to
	 * 2131230813-free value 2130837513, which sits between design_fab_show_motion_spec
	 * (2130837506) and m3_btn_elevated_btn_state_list_anim (2130837517); as it is not a constant
	 * expression, it cannot serve as a switch case label.
	 */
	public static final int linear_indeterminate_line1_head_interpolator;

	public static final int linear_indeterminate_line1_tail_interpolator;

	public static final int linear_indeterminate_line2_head_interpolator;

	public static final int linear_indeterminate_line2_tail_interpolator;

	public static final int m3_btn_elevated_btn_state_list_anim = 2130837517;

	public static final int m3_btn_state_list_anim = 2130837518;

	public static final int m3_card_elevated_state_list_anim = 2130837519;

	public static final int m3_card_state_list_anim = 2130837520;

	public static final int m3_chip_state_list_anim = 2130837521;

	public static final int m3_elevated_chip_state_list_anim = 2130837522;

	public static final int mtrl_btn_state_list_anim = 2130837523;

	public static final int mtrl_btn_unelevated_state_list_anim = 2130837524;

	public static final int mtrl_card_state_list_anim = 2130837525;

	public static final int mtrl_chip_state_list_anim = 2130837526;

	public static final int mtrl_extended_fab_change_size_collapse_motion_spec;

	public static final int mtrl_extended_fab_change_size_expand_motion_spec;

	public static final int mtrl_extended_fab_hide_motion_spec;

	public static final int mtrl_extended_fab_show_motion_spec;

	public static final int mtrl_extended_fab_state_list_animator = 2130837531;

	public static final int mtrl_fab_hide_motion_spec;

	public static final int mtrl_fab_show_motion_spec;

	public static final int mtrl_fab_transformation_sheet_collapse_spec;

	public static final int mtrl_fab_transformation_sheet_expand_spec;

	// Assigned at class initialization, so these are not compile-time constants.
	static {
		// Every blank final above must be assigned exactly once in this block; dropping or
		// repeating a line is a compile error.
		linear_indeterminate_line1_head_interpolator = 2130837513;
		linear_indeterminate_line1_tail_interpolator = 2130837514;
		linear_indeterminate_line2_head_interpolator = 2130837515;
		linear_indeterminate_line2_tail_interpolator = 2130837516;
		mtrl_extended_fab_change_size_collapse_motion_spec = 2130837527;
		mtrl_extended_fab_change_size_expand_motion_spec = 2130837528;
		mtrl_extended_fab_hide_motion_spec = 2130837529;
		mtrl_extended_fab_show_motion_spec = 2130837530;
		mtrl_fab_hide_motion_spec = 2130837532;
		mtrl_fab_show_motion_spec = 2130837533;
		mtrl_fab_transformation_sheet_collapse_spec = 2130837534;
		mtrl_fab_transformation_sheet_expand_spec = 2130837535;
	}
}
