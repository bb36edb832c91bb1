/*
 * Submenu wrapper over the pair of JMenu objects that CommonMenuItem builds, one for the menu bar
 * and one for a popup. Each add, remove, separator and listener call is applied to both copies, so
 * the two menus keep the same contents.
 */
package cl.solnoria.core.util.swing;

import javax.swing.JMenu;
import javax.swing.event.MenuListener;

public class CommonMenu extends CommonMenuItem {
    public CommonMenu(String prompt) {
        super(prompt, prompt, true);
    }
    public JMenu getMenu() {
        return (JMenu)super.getMenuItem();
    }
    public JMenu getPopMenu() {
        return (JMenu)super.getPopupItem();
    }
    public void add(CommonMenuItem item) {
        // Copy goes to copy, menu bar to menu bar and popup to popup, because a Swing component
        // can have only one parent.
        getMenuItem().add(item.getMenuItem());
        getPopupItem().add(item.getPopupItem());
    }
    public void remove(CommonMenuItem item) {
        getMenu().remove(item.getMenuItem());
        getPopupItem().remove(item.getPopupItem());
    }
    public void addSeparator() {
        getMenu().addSeparator();
        getPopMenu().addSeparator();
    }
    public void addMenuListener(MenuListener listener) {
        getMenu().addMenuListener(listener);
        getPopMenu().addMenuListener(listener);
    }
    /**
     * Detaches the listener from both menus.
     */
    public void addRemoveMenuListener(MenuListener listener) {
        getMenu().removeMenuListener(listener);
        getPopMenu().removeMenuListener(listener);
    }
}
