/*
 * Base frame that fetches the language container and a logger for the concrete subclass when it is
 * built. When an id is given, it reports the window's first opening to a web service on a separate
 * daemon thread, so the event thread never waits for the network. The sizing helpers all read the
 * usable screen area, which is the screen minus taskbars or menu bars, and place the frame inside
 * it.
 */
package de.elrovan.guidesigner.components;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.GuiDesignerFabrik;
import de.elrovan.guidesigner.IGuiDesigner;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Basis aller Fenster von Elrovan. Stellt Sprachcontainer, Logger und GuiDesigner bereit und
 * meldet das Öffnen eines Fensters mit {@link BasisdialogId} an den Webservice.
 */
public abstract class Basisdialog extends JFrame {

	/**
	 * Sprachcontainer für alle Texte des Fensters.
	 */
	protected ISprachcontainer i18n;

	/**
	 * Logger der konkreten Fensterklasse.
	 */
	private final ILogging logger;

	/**
	 * Kennung des Fensters für die Fensterstatistik, null wenn das Fenster nicht gemeldet wird.
	 */
	private final BasisdialogId basisdialogId;

	/**
	 * Erzeugt ein Fenster, dessen Öffnen nicht gemeldet wird.
	 */
	public Basisdialog() {
		this(null);
	}

	/**
	 * Erzeugt ein Fenster, dessen Öffnen unter der Kennung an den Webservice gemeldet wird.
	 *
	 * @param basisdialogId Die Kennung des Fensters
	 */
	public Basisdialog(final BasisdialogId basisdialogId) {
		super();
		this.i18n = SprachcontainerFabrik.getSprachcontainer();
		// getClass() returns the runtime subclass, so log entries carry the name of the concrete
		// window, not Basisdialog.
		this.logger = LoggingFactory.getLoggerForClass(getClass());
		this.basisdialogId = basisdialogId;
		// Without an id no listener is added, so nothing is ever reported.
		if (basisdialogId != null) {
			addWindowListener(new WindowAdapter() {

				// AWT delivers windowOpened only the first time a window becomes visible, so
				// hiding the window and showing it again sends no further report.
				@Override
				public void windowOpened(final WindowEvent e) {
					meldeFensterzugriff();
				}
			});
		}
	}

	/**
	 * Meldet den Fensterzugriff in einem eigenen Thread, damit die Oberfläche nicht wartet.
	 */
	private void meldeFensterzugriff() {
		final Thread sender = new Thread(() -> new SendWindowAccessToWebService().sendAsyncWithoutException(basisdialogId),
				"WindowAccess-" + basisdialogId);
		// A daemon thread does not keep the JVM running if the program exits while the report is
		// still pending.
		sender.setDaemon(true);
		sender.start();
	}

	/**
	 * @return Der Sprachcontainer
	 */
	public ISprachcontainer getI18n() {
		return i18n;
	}

	/**
	 * @return Der Sprachcontainer (wie {@link #getI18n()})
	 */
	public ISprachcontainer getSprachcontainer() {
		return i18n;
	}

	/**
	 * @return Der Logger der konkreten Fensterklasse
	 */
	public ILogging getLogger() {
		return logger;
	}

	/**
	 * @return Der GuiDesigner, der die eingestellte Schriftgröße setzt
	 */
	public IGuiDesigner getGuiDesigner() {
		return GuiDesignerFabrik.getInstance();
	}

	/**
	 * Zeigt das Fenster an.
	 */
	public void showDialog() {
		setVisible(true);
		// toFront also brings forward a window that was already visible behind others.
		toFront();
	}

	/**
	 * Setzt die Größe des Fensters und zentriert es auf dem nutzbaren Bildschirmbereich.
	 *
	 * @param breite Breite in Pixel
	 * @param hoehe Höhe in Pixel
	 */
	public void resizeToCenter(final int breite, final int hoehe) {
		final Rectangle desktop = getDesktop();
		// Example: a usable area at 0,0 of 1920x1040 and a window of 800x600 give x 560 and y 220.
		// A window larger than the area is placed at the area's corner, and its size is not
		// reduced.
		final int x = desktop.x + Math.max(0, (desktop.width - breite) / 2);
		final int y = desktop.y + Math.max(0, (desktop.height - hoehe) / 2);
		setBounds(x, y, breite, hoehe);
	}

	/**
	 * Setzt das Fenster auf die Größe des nutzbaren Bildschirmbereichs (ohne Taskleiste).
	 */
	public void resizeToDesktopSize() {
		setBounds(getDesktop());
	}

	/**
	 * @return Breite des nutzbaren Bildschirmbereichs in Pixel
	 */
	public int getMaxDesktopWidth() {
		return getDesktop().width;
	}

	/**
	 * @return Höhe des nutzbaren Bildschirmbereichs in Pixel
	 */
	public int getMaxDesktopHeight() {
		return getDesktop().height;
	}

	/**
	 * @return Oberstes nutzbares Pixel des Bildschirms (z.B. unterhalb einer Menüleiste)
	 */
	public int getTopStartPixel() {
		return getDesktop().y;
	}

	private static Rectangle getDesktop() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}
}
