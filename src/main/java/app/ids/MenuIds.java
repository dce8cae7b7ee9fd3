/*
 * Exposes one int id for the menu, assigned once when the class initializes.
 */
package app.ids;

public final class MenuIds {
    public static final int menu;

    static {
        menu = 2131492864;
    }
}
