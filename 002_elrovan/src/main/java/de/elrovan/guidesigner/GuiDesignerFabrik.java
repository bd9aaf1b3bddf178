/*
 * Holds one lazily created GuiDesigner for the whole program. The first call to either public
 * method creates it at 12 pixels. init only changes the size of that one instance, so components
 * registered earlier are updated rather than lost.
 */
package de.elrovan.guidesigner;

/**
 * Liefert den einen {@link IGuiDesigner} des Programms.
 */
public final class GuiDesignerFabrik {

	/**
	 * Schriftgröße, bis {@link #init(int)} aufgerufen wird (Vorgabe der Hauptkonfiguration).
	 */
	private static final int STANDARD_SCHRIFTGROESSE_IN_PIXEL = 12;

	private static GuiDesigner guiDesigner;

	private GuiDesignerFabrik() {
		/* verhindert Instanzierung des Konstruktors nach außen */
	}

	/**
	 * Setzt die Schriftgröße aus den Einstellungen. Bereits angemeldete Komponenten erhalten sie
	 * sofort.
	 *
	 * @param schriftgroesseInPixel Die Schriftgröße in Pixel
	 */
	public static synchronized void init(final int schriftgroesseInPixel) {
		getDesigner().setSchriftgroesseInPixel(schriftgroesseInPixel);
	}

	/**
	 * @return Der GuiDesigner (nie null)
	 */
	public static synchronized IGuiDesigner getInstance() {
		return getDesigner();
	}

	/**
	 * Not synchronized itself, because it is only called from the two synchronized methods, and
	 * they guard the lazy creation.
	 */
	private static GuiDesigner getDesigner() {
		if (guiDesigner == null) {
			guiDesigner = new GuiDesigner(STANDARD_SCHRIFTGROESSE_IN_PIXEL);
		}
		return guiDesigner;
	}
}
