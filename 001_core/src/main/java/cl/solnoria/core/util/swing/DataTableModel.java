/*
 * Read-only Swing table model that holds rows as Object arrays in a list and builds column headers
 * from the names it is given. addRow and removeRow notify listening tables of each change. Every
 * column reports String and no cell is editable through the table, though setValueAt still writes
 * the value and fires an update.
 */
package cl.solnoria.core.util.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class DataTableModel extends AbstractTableModel {
    private static final int INITIAL_CAPACITY = 30;
    private List records;
    private String[] headerNames;
    /**
     * Leaves the row list and headers unset, and the other methods read them without a null check.
     */
    public DataTableModel() {
        super();
    }
    public DataTableModel(String[] columnNames) {
        this(columnNames, INITIAL_CAPACITY);
    }
    public DataTableModel(String[] columnNames, int initialCapacity) {
        super();
        records = new ArrayList(initialCapacity);
        headerNames = new String[columnNames.length];
        for(int i=0; i<columnNames.length; i++) {
            StringBuffer headerName = new StringBuffer();
            // Capitalises the first letter, so "name" becomes "Name"; an empty name makes
            // substring throw StringIndexOutOfBoundsException.
            headerName.append(columnNames[i].substring(0, 1).toUpperCase());
            headerName.append(columnNames[i].substring(1));
            headerNames[i] = headerName.toString();
        }
    }
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }
    public int getColumnCount() {
        return headerNames.length;
    }
    public String getColumnName(int column) {
        return headerNames[column];
    }
    public boolean isCellEditable(int row, int column) {
        return false;
    }
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        Object[] record = (Object[])records.get(rowIndex);
        // Stores into the caller's own array.
        record[columnIndex] = aValue;
        fireTableCellUpdated(rowIndex, columnIndex);
    }
    public int getRowCount() {
        return records.size();
    }
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object[] record = (Object[])records.get(rowIndex);
        return record[columnIndex];
    }
    public void addRow(Object[] rowData) {
        // The array is kept as given, and its length is not checked.
        records.add(rowData);
        // The new row is always last, so the first and last inserted index are both size - 1.
        fireTableRowsInserted(records.size() - 1, records.size() - 1);
    }
    public Object[] getRow(int rowIndex) {
        return (Object[])records.get(rowIndex);
    }
    public void removeRow(int rowIndex) {
        records.remove(rowIndex);
        // Rows after rowIndex move up by one index.
        fireTableRowsDeleted(rowIndex, rowIndex);
    }
}
