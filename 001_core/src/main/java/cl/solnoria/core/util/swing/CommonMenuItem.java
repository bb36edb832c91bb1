/*
 * Pairs two Swing menu entries built from the same prompt, one for a menu bar and one for a popup
 * menu, so that one command can appear in both. Setters and listener methods forward to both
 * copies, so a listener added once fires from either place.
 */
package cl.solnoria.core.util.swing;

import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class CommonMenuItem {
    public static final int MENU_ITEM = 0;
    public static final int POPUP_ITEM = 1;
    /**
     * Indexed by MENU_ITEM and POPUP_ITEM; only the constructor fills the slots, and it fills
     * both.
     */
    private JMenuItem[] items = new JMenuItem[2];
    public CommonMenuItem(String prompt) {
        this(null, prompt, false);
    }
    public CommonMenuItem(String command, String prompt) {
        this(command, prompt, false);
    }
    /**
     * When isMenu is true both copies are JMenu and command is ignored; otherwise a null command
     * leaves the action command unset, so Swing reports the item text instead.
     */
    public CommonMenuItem(String command, String prompt, boolean isMenu) {
        if(isMenu) {
            items[MENU_ITEM] = new JMenu(prompt);
            items[POPUP_ITEM] = new JMenu(prompt);
        }
        else {
            items[MENU_ITEM] = new JMenuItem(prompt);
            items[POPUP_ITEM] = new JMenuItem(prompt);
            if(command != null) {
                items[MENU_ITEM].setActionCommand(command);
                items[POPUP_ITEM].setActionCommand(command);
            }
        }
    }
    public JMenuItem getMenuItem() {
        return items[MENU_ITEM];
    }
    public JMenuItem getPopupItem() {
        return items[POPUP_ITEM];
    }
    public void setMnemonic(int key) {
        items[MENU_ITEM].setMnemonic(key);
        items[POPUP_ITEM].setMnemonic(key);
    }
    public void setAccelerator(String keyStroke) {
        // KeyStroke.getKeyStroke returns null for a string it cannot parse.
        setAccelerator(KeyStroke.getKeyStroke(keyStroke));
    }
    public void setAccelerator(KeyStroke keyStroke) {
        // Only the menu-bar copy gets the accelerator; the popup copy keeps none.
        items[MENU_ITEM].setAccelerator(keyStroke);
    }
    public void setEnabled(boolean enabled) {
        getMenuItem().setEnabled(enabled);
        getPopupItem().setEnabled(enabled);
    }
    public void addActionListener(ActionListener listener) {
        getMenuItem().addActionListener(listener);
        getPopupItem().addActionListener(listener);
    }
    public void removeActionListener(ActionListener listener) {
        getMenuItem().removeActionListener(listener);
        getPopupItem().removeActionListener(listener);
    }
}
