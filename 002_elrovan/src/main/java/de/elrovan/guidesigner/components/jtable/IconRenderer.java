/*
 * Renders table cells as an icon, as text or as both: an Icon value shows only the icon, a
 * TextWithIcon shows both left-aligned, and any other value shows its toString text.
 */
package de.elrovan.guidesigner.components.jtable;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public final class IconRenderer extends DefaultTableCellRenderer {

	@Override
	public void setValue(final Object value) {
		if (value == null) {
			setText("");
			setIcon(null);
		} else if (value instanceof Icon) {
			setText("");
			setIcon((Icon) value);
		} else {
			setIcon(null);
			setText(value.toString());
		}
	}

	@Override
	public Component getTableCellRendererComponent(final JTable jTable, final Object value, final boolean isSelected,
			final boolean hasFocus, final int row, final int column) {
		Component renderer = super.getTableCellRendererComponent(jTable, value, isSelected, hasFocus, row, column);
		// The super call has already applied setValue; for a TextWithIcon, its own icon and text
		// replace that result.
		if (value instanceof TextWithIcon textWithIcon) {
			this.setIcon(textWithIcon.getIcon());
			this.setText(textWithIcon.getText());
			setHorizontalAlignment(SwingConstants.LEFT);	
		}
		return renderer;
	}
}
