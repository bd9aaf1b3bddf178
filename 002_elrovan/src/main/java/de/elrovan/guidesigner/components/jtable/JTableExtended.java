/*
 * JTable subclass with two one-way switches. One stops the user from reordering columns through
 * the header, and the other makes every cell read-only regardless of the model.
 */
package de.elrovan.guidesigner.components.jtable;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Tabelle, deren Spalten fest stehen können und deren Zellen sich schreibschützen lassen.
 */
public class JTableExtended extends JTable {

	private boolean editierbar = true;

	public JTableExtended() {
		super();
	}

	public JTableExtended(final TableModel model) {
		super(model);
	}

	/**
	 * Die Spalten können nicht mehr mit der Maus verschoben werden.
	 */
	public void disableDragColumns() {
		getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * Die Zellen können nicht mehr direkt bearbeitet werden.
	 */
	public void disableEditMode() {
		editierbar = false;
	}

	@Override
	public boolean isCellEditable(final int row, final int column) {
		// Once disabled, editing stays off. While enabled, the superclass and the model still
		// decide cell by cell.
		return editierbar && super.isCellEditable(row, column);
	}
}
