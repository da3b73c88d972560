/*
 * Keeps int identifiers as public static final fields with no behavior. Fields with in-place
 * values are compile-time constants copied into callers at build time, while the blank finals are
 * filled in by the static block when this class initializes. Values ascend from 2131755016 to
 * 2131755586 without repeats and sit above those in the layout and drawable tables.
 */
package app.ui.resources;

public final class StringIds {
	public static final int abc_action_bar_home_description = 2131755016;
	public static final int abc_action_bar_up_description;
	public static final int abc_action_menu_overflow_description = 2131755018;
	public static final int abc_action_mode_done = 2131755019;
	public static final int abc_activity_chooser_view_see_all = 2131755020;
	public static final int abc_activitychooserview_choose_application = 2131755021;
	public static final int abc_capital_off = 2131755022;
	public static final int abc_capital_on = 2131755023;
	/**
	 * The ten blank finals from here through abc_prepend_shortcut_label take the consecutive
	 * values 2131755024 to 2131755033, all assigned in the static block.
	 */
	public static final int abc_menu_alt_shortcut_label;
	public static final int abc_menu_ctrl_shortcut_label;
	public static final int abc_menu_delete_shortcut_label;
	public static final int abc_menu_enter_shortcut_label;
	public static final int abc_menu_function_shortcut_label;
	public static final int abc_menu_meta_shortcut_label;
	public static final int abc_menu_shift_shortcut_label;
	public static final int abc_menu_space_shortcut_label;
	public static final int abc_menu_sym_shortcut_label;
	public static final int abc_prepend_shortcut_label;
	public static final int abc_search_hint = 2131755034;
	public static final int abc_searchview_description_clear = 2131755035;
	public static final int abc_searchview_description_query = 2131755036;
	public static final int abc_searchview_description_search;
	public static final int abc_searchview_description_submit = 2131755038;
	public static final int abc_searchview_description_voice = 2131755039;
	public static final int abc_shareactionprovider_share_with = 2131755040;
	public static final int abc_shareactionprovider_share_with_application = 2131755041;
	public static final int abc_toolbar_collapse_description = 2131755042;
	/**
	 * Values jump from 2131755042 to 2131755522 and then to 2131755586, so the entries are not
	 * evenly spaced.
	 */
	public static final int search_menu_title = 2131755522;
	public static final int status_bar_notification_info_overflow = 2131755586;

	static {
		// These fields are not constant variables, so they cannot label a switch case, while
		// in-place fields such as abc_search_hint can.
		abc_action_bar_up_description = 2131755017;
		abc_menu_alt_shortcut_label = 2131755024;
		abc_menu_ctrl_shortcut_label = 2131755025;
		abc_menu_delete_shortcut_label = 2131755026;
		abc_menu_enter_shortcut_label = 2131755027;
		abc_menu_function_shortcut_label = 2131755028;
		abc_menu_meta_shortcut_label = 2131755029;
		abc_menu_shift_shortcut_label = 2131755030;
		abc_menu_space_shortcut_label = 2131755031;
		abc_menu_sym_shortcut_label = 2131755032;
		abc_prepend_shortcut_label = 2131755033;
		abc_searchview_description_search = 2131755037;
	}
}
