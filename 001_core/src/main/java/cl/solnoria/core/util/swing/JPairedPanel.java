/*
 * Two-column form panel on a white background: each add call stacks a left component into one
 * vertical column and its right partner into another, each wrapped in a small left-aligned panel.
 */
package cl.solnoria.core.util.swing;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class JPairedPanel extends JPanel {
    private JPanel leftPanel = new JPanel();
    private JPanel rightPanel = new JPanel();
    public JPairedPanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        leftPanel.setBackground(Color.WHITE);
        rightPanel.setBackground(Color.WHITE);
        setBackground(Color.WHITE);
        add(leftPanel);
        add(rightPanel);
    }
    public void add(JComponent leftComponent, JComponent rightComponent) {
        // Both parts of a pair are appended at the same position in their columns, so pairs line
        // up by order.
        leftPanel.add(getWrapperPanel(leftComponent));
        rightPanel.add(getWrapperPanel(rightComponent));
        // Caps the right component at its preferred size, so BoxLayout does not stretch it to the
        // column width.
        rightComponent.setMaximumSize(rightComponent.getPreferredSize());
        GUIUtilities.mateHeight(leftComponent, rightComponent);
    }
    private JPanel getWrapperPanel(JComponent component) {
        JPanel wrapper = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        wrapper.setBackground(Color.WHITE);
        wrapper.add(component);
        return wrapper;
    }
}
