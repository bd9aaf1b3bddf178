package de.elrovan.bugreport.main;

import com.google.common.io.Files;

import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.TimerTask;

import javax.swing.JTextArea;

/**
 * Wird vom Timer fortlaufend ausgeführt und prüft, ob bei der angegebenen
 * eingelesenen Datei neue Informationen hinzugekommen sind. Falls ja, werden
 * die neuen Zeilen an die GUI angehängt.
 */
public final class AktualisierenThread extends TimerTask {

	private final ISprachcontainer	sprache;
	private final ILogging			logger;
	private final BugreportDialog	gui;
	private final File				datei;

	/**
	 * C'tor AktualisierenThread
	 *
	 * @param gui
	 *            Die GUI auf welchem die Informationen angezeigt werden
	 * @param dateiPfad
	 *            Der vollständige Pfad der Datei, dessen Informationen
	 *            ausgelesen werden will. Diese muss existieren sonst macht
	 *            run() keine Aktion
	 * @param sprache
	 *            Die Sprachklasse
	 */
	public AktualisierenThread(BugreportDialog gui, final String dateiPfad, ISprachcontainer sprache) {
		this.gui = gui;
		this.datei = new File(dateiPfad);
		this.sprache = sprache;
		logger = LoggingFactory.getLoggerForClass(getClass());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// A missing file is skipped without stopping the timer, so a file created later is picked
		// up on a later tick.
		if (!datei.exists()) {
			return;
		}

		try {
			// New lines are collected here first, so the dialog gets one append and only when
			// something was added.
			final JTextArea box = new JTextArea();
			int aktuelleZeile = 0, neuesteZeile = 0;
			box.setText("\n---------------------" + sprache.getString("bug_m13") + "---------------------"
					+ "\n\n");
			boolean neueInfos = false;
			for (final String z : Files.readLines(datei, StandardCharsets.UTF_8)) {
				if (aktuelleZeile++ >= gui.getZeilenBereitsEingelesen()) {
					box.append(z + "\n");
					// After the increment this is the count of lines seen so far, so the stored
					// value is the file's line count.
					neuesteZeile = aktuelleZeile;
					neueInfos = true;
				}
			}
			if (neueInfos) {
				gui.appendText(box);
				gui.setZeilenBereitsEingelesen(neuesteZeile);
			}
		} catch (IOException e) {
			// Only logged; the next tick reads the file again.
			logger.error(e);
		}
	}
}
