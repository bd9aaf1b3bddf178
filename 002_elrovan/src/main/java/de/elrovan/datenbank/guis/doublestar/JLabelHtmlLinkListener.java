/*
 * Opens in a browser the link embedded in a clicked JLabel's HTML text. On a click, mouseClicked
 * cuts the href value out of the label text and passes it to openLink. openLink picks the system
 * default browser or a configured browser executable, based on KonfigurationDTO. Every other mouse
 * event is ignored.
 */
package de.elrovan.datenbank.guis.doublestar;

import de.elrovan.core.Check;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;

/**
 * Mouse-Listener auf ein {@link JLabel}, das einen HTML-Link enthält. Beim Drücken wird dieser Link herausgelöst und anschließend im Browser gestartet.
 */
public class JLabelHtmlLinkListener implements MouseListener {

	private final ILogging logger;
	private final KonfigurationDTO konfiguration;

	public JLabelHtmlLinkListener(KonfigurationDTO konfiguration) {
		this.konfiguration = konfiguration;
		logger = LoggingFactory.getLoggerForClass(getClass());
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		Object src = e.getSource();
		// Only labels are handled, and empty text is skipped, so clicks on other sources do
		// nothing.
		if (src instanceof JLabel) {
			String text = ((JLabel) src).getText();
			if (Check.isFilled(text)) {
				extractLinkAndOpenIt(text);
			}
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// unbenutzt
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// unbenutzt
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// unbenutzt
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// unbenutzt
	}

	private void extractLinkAndOpenIt(String text) {
		// The 9 skips the length of the opening quote prefix. For the text <a href="x">link</a>,
		// the first cut leaves x">link</a> and the second leaves x. The link text must start with
		// "link" right after the closing quote.
		String link = text.substring(text.indexOf("<a href=\"") + 9);
		link = link.substring(0, link.indexOf("\">link"));
		openLink(link);
	}

	private void openLink(String url) {
		try {
			// When the default browser is configured but Desktop is unsupported, neither branch
			// runs and the click has no effect.
			if (konfiguration.isStandardBrowser() && Desktop.isDesktopSupported()) {
				Desktop.getDesktop().browse(new URI(url));
			} else if (!konfiguration.isStandardBrowser()) {
				// The URL is passed as its own argument, not through a shell. The started process
				// is not awaited.
				ProcessBuilder pb = new ProcessBuilder(konfiguration.getBrowserpfad(), url);
				pb.inheritIO();
				pb.start();
			}
		} catch (URISyntaxException | IOException | SecurityException | NullPointerException | IndexOutOfBoundsException
				| UnsupportedOperationException ex) {
			logger.error("URL=" + url, ex);
		}
	}
}
