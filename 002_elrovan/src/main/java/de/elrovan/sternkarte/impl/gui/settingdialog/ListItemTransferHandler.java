/*
 * Moves or copies the selected entries of a JList by drag and drop as newline-joined text.
 * createTransferable stores the selected row indices in a shared field. importData inserts or
 * overwrites the dropped lines in the target's DefaultListModel and shifts the stored indices past
 * the insert point. exportDone then removes the original rows on MOVE and clears the field, so a
 * drag must run export, import and cleanup in that order.
 */
package de.elrovan.sternkarte.impl.gui.settingdialog;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Transferhandler für Listeneinträge.
 */
@SuppressWarnings("rawtypes")
public class ListItemTransferHandler extends TransferHandler {

	/** Logger */
	private final ILogging logger;

	/**
	 * Rows selected when the drag starts, in ascending order, or null when no drag is active.
	 */
	private int[] indices = null;

	/**
	 * Konstruktor.
	 */
	public ListItemTransferHandler() {
		super(null);
		logger = LoggingFactory.getLoggerForClass(this.getClass());
	}

	@Override
	public boolean canImport(TransferSupport support) {
		if (!support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			logger.error("nicht importierbar", null);
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Transferable createTransferable(JComponent c) {

		JList<Object> list = (JList<Object>) c;
		indices = list.getSelectedIndices();

		// Null entries become empty strings. Because importData splits on newline, an entry with a
		// line break arrives as several rows.
		String transfer = list.getSelectedValuesList().stream()
				.map(o -> o == null ? "" : o.toString()).collect(Collectors.joining("\n"));

		return new StringSelection(transfer);
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	@Override
	public boolean importData(TransferSupport support) {

		if (!support.isDrop()) {
			logger.warn("kein drop!");
			return false;
		}

		try {
			@SuppressWarnings("unchecked")
			DefaultListModel<String> listModel = (DefaultListModel<String>) ((JList) support
					.getComponent()).getModel();

			DropLocation dl = support.getDropLocation();

			// A ClassCastException from these casts is caught below as a RuntimeException and
			// yields false.
			JList.DropLocation dropLocation = (JList.DropLocation) dl;
			int index = dropLocation.getIndex();

			boolean insert = dropLocation.isInsert();
			Transferable t = support.getTransferable();

			String data;
			try {
				data = (String) t.getTransferData(DataFlavor.stringFlavor);
			} catch (Exception e) {
				logger.error(e);
				return false;
			}

			for (String s : data.split("\n")) {
				if (insert) {
					// Moving within the same list: rows at or after the insert point shift down,
					// so exportDone must remove them one index further on.
					for (int i = 0; indices != null && i < indices.length; i++) {
						if (indices[i] >= index) {
							indices[i]++;
						}
					}
					// Example: dropping two lines at index 2 inserts them at 2 and 3 and keeps
					// their order.
					listModel.add(index++, s);
				} else {
					// Vorhandene Einträge überschreiben, dahinter anhängen
					if (index < listModel.getSize()) {
						// Example: two lines dropped on row 4 of a five-row model set row 4 and
						// append row 5.
						listModel.set(index++, s);
					} else {
						listModel.add(index++, s);
					}
				}
			}
		} catch (RuntimeException e) {
			logger.error(e);
			return false;
		}

		return true;
	}

	@Override
	protected void exportDone(JComponent c, Transferable data, int action) {
		DefaultListModel listModel = (DefaultListModel) ((JList) c).getModel();
		if ((action == TransferHandler.MOVE) && (indices != null)) {

			// Removing from the highest index down keeps the lower indices valid.
			for (int i = indices.length - 1; i >= 0; i--) {
				listModel.remove(indices[i]);
			}

		}
		// Cleared after every export, including COPY, so stale indices do not carry into the next
		// drag.
		indices = null;
	}

}
