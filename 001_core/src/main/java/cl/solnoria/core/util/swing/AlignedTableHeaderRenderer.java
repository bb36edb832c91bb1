package cl.solnoria.core.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Generador de encabezados alineados de una tabla.
 */
public class AlignedTableHeaderRenderer implements TableCellRenderer {

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(
		JTable table,Object value,
		boolean isSelected,boolean hasFocus,
		int row,int column) {
		// The header text comes from the table model by the view column converted to its model
		// index, and the value argument is ignored.
		String headerName = table.getColumnName(column);
		JLabel label = new JLabel(headerName);
		// A new label is built on every call, with no border or header background.
		label.setForeground(Color.BLACK);
		return label;
	}

}
