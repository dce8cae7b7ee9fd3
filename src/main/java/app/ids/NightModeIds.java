/*
 * Re-exports the four generated night-mode item ids, so code in other packages can match a
 * selected menu item against them.
 */
package app.ids;

import eu.lanlazo.slownikanagramatorliteraki.R;

/**
 * Ids of the night-mode items of the menu MenuIds.menu.
 */
public final class NightModeIds {
    public static final int action_night_mode_no = R.id.action_night_mode_no;
    public static final int action_night_mode_yes = R.id.action_night_mode_yes;
    public static final int action_night_mode_auto_battery = R.id.action_night_mode_auto_battery;
    public static final int action_night_mode_follow_system = R.id.action_night_mode_follow_system;
}
