/*
 * Keeps a weak registry of Swing components, each with a heading flag, and gives every component a
 * font of the current size. When the size changes, the font is applied again to every component
 * that is still alive. Headings get the base size plus four pixels and bold style, so at 12 pixels
 * normal text is 12 and headings are 16. All entry points are synchronized on the instance because
 * the size and the registry are shared.
 */
package de.elrovan.guidesigner;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;

/**
 * Merkt sich die angemeldeten Komponenten (schwach, geschlossene Fenster werden nicht festgehalten)
 * und setzt ihnen die eingestellte Schriftgröße.
 */
final class GuiDesigner implements IGuiDesigner {

	/**
	 * Um so viele Pixel sind Überschriften größer als die normale Schrift.
	 */
	private static final int UEBERSCHRIFT_ZUSATZ_IN_PIXEL = 4;

	/**
	 * Komponente auf "ist Überschrift"
	 */
	private final Map<JComponent, Boolean> komponenten = new WeakHashMap<>();

	private int schriftgroesseInPixel;

	GuiDesigner(final int schriftgroesseInPixel) {
		this.schriftgroesseInPixel = schriftgroesseInPixel;
	}

	@Override
	public synchronized void addComponent(final JComponent komponente, final boolean ueberschrift) {
		if (komponente == null) {
			return;
		}
		// Registering the same component again only replaces its heading flag.
		komponenten.put(komponente, ueberschrift);
		setzeSchrift(komponente, ueberschrift);
	}

	@Override
	public synchronized Font getFont(final boolean ueberschrift) {
		return new Font(Font.SANS_SERIF, ueberschrift ? Font.BOLD : Font.PLAIN, getGroesse(ueberschrift));
	}

	/**
	 * Setzt eine neue Schriftgröße und wendet sie auf alle angemeldeten Komponenten an.
	 */
	synchronized void setSchriftgroesseInPixel(final int schriftgroesseInPixel) {
		this.schriftgroesseInPixel = schriftgroesseInPixel;
		// The loop works on a copy of the entries, and a component that was collected in the
		// meantime yields a null key, which setzeSchrift skips.
		final List<Map.Entry<JComponent, Boolean>> eintraege = new ArrayList<>(komponenten.entrySet());
		for (final Map.Entry<JComponent, Boolean> eintrag : eintraege) {
			setzeSchrift(eintrag.getKey(), eintrag.getValue());
		}
	}

	private int getGroesse(final boolean ueberschrift) {
		return ueberschrift ? schriftgroesseInPixel + UEBERSCHRIFT_ZUSATZ_IN_PIXEL : schriftgroesseInPixel;
	}

	private void setzeSchrift(final JComponent komponente, final boolean ueberschrift) {
		if (komponente == null) {
			return;
		}
		final Font alt = komponente.getFont();
		// An existing font keeps its family. Headings become bold, while normal components keep
		// their current style, so a component that was already bold stays bold.
		final Font neu = alt == null
				? getFont(ueberschrift)
				: alt.deriveFont(ueberschrift ? Font.BOLD : alt.getStyle(), (float) getGroesse(ueberschrift));
		komponente.setFont(neu);
	}
}
