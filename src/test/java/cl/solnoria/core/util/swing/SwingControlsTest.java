/*
 * Exercises the Swing helpers on a real display: a properties dialog, error and warning messages,
 * a table model with its header renderer, and menu items shared between a menu-bar menu and a
 * popup. Modal windows are closed by clickWhenShown, which polls from a Swing timer for a showing
 * dialog holding a button with the given text and clicks that button. The timer must be started
 * before the blocking show call, and the dialog title it records is read after that call returns.
 */
package cl.solnoria.core.util.swing;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

/** Runs on a display (Xvfb in CI). */
public class SwingControlsTest {

    /** Clicks the button with the given text in the first dialog shown, and returns its title. */
    private static String[] clickWhenShown(final String text) {
        final String[] title = new String[1];
        // A javax.swing.Timer fires on the event thread, which keeps dispatching events while a
        // modal dialog is open, so polling continues during the blocking show.
        final javax.swing.Timer timer = new javax.swing.Timer(100, null);
        timer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    AbstractButton b = windows[i] instanceof JDialog && windows[i].isShowing()
                            ? find((Container) windows[i], text) : null;
                    if (b != null) {
                        title[0] = ((JDialog) windows[i]).getTitle();
                        // The timer is stopped before the click so that each call clicks only one
                        // dialog.
                        timer.stop();
                        b.doClick();
                    }
                }
            }
        });
        timer.start();
        return title;
    }

    /**
     * Searches the component tree depth-first and returns the first button whose text exactly
     * equals the given text, or null if none does.
     */
    private static AbstractButton find(Container c, String text) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof AbstractButton && text.equals(((AbstractButton) cs[i]).getText()))
                return (AbstractButton) cs[i];
            AbstractButton b = cs[i] instanceof Container ? find((Container) cs[i], text) : null;
            if (b != null) return b;
        }
        return null;
    }

    @Test
    public void propertiesDialogShowsAndTellsWhichButtonClosedIt() {
        JPropertiesDialog dialog = new JPropertiesDialog(null, "Client");
        dialog.addProperty("name", "Ana", true);
        dialog.addProperty("days", 30);
        dialog.addProperty("active", true);
        dialog.addProperty("roles", new String[] {"admin", "user"});
        // The timer is started before show, because show does not return until a button closes the
        // dialog.
        clickWhenShown("OK");
        dialog.show();
        assertTrue(dialog.wasOkActioned());
        // The text field for name holds the value padded with one space on each side, and there is
        // one left component for each added property.
        assertEquals(" Ana ", ((JTextField) dialog.getRightComponents().get(0)).getText());
        assertEquals(4, dialog.getLeftComponents().size());
        clickWhenShown("Cancel");
        dialog.show();
        assertTrue(dialog.wasCancelActioned());
    }

    @Test
    public void messagesShowOverAnyComponent() throws Exception {
        JFrame frame = new JFrame("f");
        JPanel panel = new JPanel();
        frame.add(panel);
        frame.setSize(300, 200);
        frame.setVisible(true);
        try {
            String[] title = clickWhenShown("OK");
            GUIUtilities.showErrorMessage(panel, "bad");
            // The title is read right after the call, so this relies on the message dialog being
            // modal; note the two spaces in the error title.
            assertEquals("Error  Message", title[0]);
            title = clickWhenShown("OK");
            GUIUtilities.showWarningMessage(frame, "careful");
            assertEquals("Warning Message", title[0]);
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void dataTableModelTellsTheTableOfEachChange() {
        DataTableModel model = new DataTableModel(new String[] {"rut", "name"});
        JTable table = new JTable(model);
        table.getTableHeader().setDefaultRenderer(new AlignedTableHeaderRenderer());
        final List events = new ArrayList();
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                events.add(e.getType() + ":" + e.getFirstRow() + ":" + e.getColumn());
            }
        });
        model.addRow(new Object[] {"1-9", "Ana"});
        model.addRow(new Object[] {"2-7", "Luis"});
        model.setValueAt("Eva", 1, 1);
        model.removeRow(0);
        // Each event reads type:firstRow:column, where TableModelEvent uses INSERT 1, UPDATE 0,
        // DELETE -1 and -1 for all columns. The sequence is two inserts, an update of row 1 column
        // 1, then a delete of row 0.
        assertEquals("[1:0:-1, 1:1:-1, 0:1:1, -1:0:-1]", events.toString());
        assertEquals("Eva", table.getValueAt(0, 1));
        // The column id name is shown in the header as Name.
        assertEquals("Name", table.getColumnName(1));
        table.moveColumn(0, 1);
        // After the move, view column 0 holds the name column, so the header renderer must show
        // its capitalised text.
        Component header = table.getTableHeader().getDefaultRenderer()
                .getTableCellRendererComponent(table, table.getColumnModel().getColumn(0).getHeaderValue(),
                        false, false, -1, 0);
        assertEquals("Name", ((JLabel) header).getText());
    }

    @Test
    public void menusShareTheirItemsWithThePopup() {
        final List commands = new ArrayList();
        CommonMenuItem open = new CommonMenuItem("open", "Open");
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commands.add(e.getActionCommand());
            }
        });
        CommonMenu common = new CommonMenu("File");
        common.add(open);
        UnifiedMenu unified = new UnifiedMenu("Edit");
        CommonMenuItem copy = new CommonMenuItem("copy", "Copy");
        unified.add(copy);
        unified.addSeparator();
        assertSame(open.getMenuItem(), common.getMenu().getItem(0));
        assertSame(open.getPopupItem(), common.getPopMenu().getItem(0));
        assertSame(copy.getPopupItem(), unified.getPopupMenu().getComponent(0));
        // The copy item and the separator make two entries in the unified menu.
        assertEquals(2, unified.getMenu().getItemCount());
        open.getMenuItem().doClick();
        open.getPopupItem().doClick();
        open.setEnabled(false);
        // A click on a disabled item fires no action, so only the two earlier clicks are recorded.
        open.getPopupItem().doClick();
        assertEquals("[open, open]", commands.toString());
        common.remove(open);
        // Removing the item from the common menu also takes it out of the popup.
        assertEquals(0, common.getPopMenu().getItemCount());
    }
}
