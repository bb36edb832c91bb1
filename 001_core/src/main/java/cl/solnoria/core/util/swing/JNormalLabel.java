/*
 * Label whose default font is switched to plain style; a null font is left unchanged.
 */
package cl.solnoria.core.util.swing;

import java.awt.Font;

import javax.swing.JLabel;

public class JNormalLabel extends JLabel {
    public JNormalLabel() {
        this("");
    }
    public JNormalLabel(String text) {
        super(text);
        Font font = getFont();
        if(font != null) {
            setFont(font.deriveFont(Font.PLAIN));
        }
    }
}
