/*
 * Contract for tree nodes that supply their own display icon.
 */
package cl.solnoria.core.util.swing;

import javax.swing.Icon;

public interface CommonTreeNode {
    public Icon getIcon();
}
