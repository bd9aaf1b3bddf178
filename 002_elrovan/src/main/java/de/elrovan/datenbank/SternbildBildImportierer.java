package de.elrovan.datenbank;

import com.google.common.io.Files;

import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.JOptionPane;

/**
 * Manuelles importieren der Bildzuweisungen für Sternbilder.
 *
 */
public final class SternbildBildImportierer {

    private SternbildBildImportierer() {
        //no instances
    }

    /**
     * In die Datei sollen die Zuweisungen von Sternbild zu Bild stehen, getrennt mit '::'.
     *
     * Die Datei heisst pics.txt oder pics-neu.txt. Die pics-neu wird zuerst verwendet.
     * Zeilen die mit '//' beginnen werden ignoriert.
     *
     * Im folgenden Beispiel ist 'Cat' der englische Sternbildname, das andere ist der Bildpfad.
     * Cat::images/sternbilder/Cat.gif
     *
     * @param repository Repository, in das die Zuweisungen geschrieben werden
     */
    public static void importiereDatei(final IZwischentabellenRepository repository) {
        final ILogging loggerForClass = LoggingFactory.getLoggerForClass(SternbildBildImportierer.class);
        try {
            // pics-neu.txt takes precedence. If neither file exists, reading fails and the error
            // is logged and shown.
            File f = new File("database" + File.separator + "pics-neu.txt");
            if (!f.exists()) {
                f = new File("database" + File.separator + "pics.txt");
            }
            for (String zeile : Files.readLines(f, StandardCharsets.UTF_8)) {
                // Only lines starting exactly with "//" count as comments; leading spaces make the
                // line data.
                if (!zeile.startsWith("//")) {
                    String[] teile = zeile.split("::");
                    // Lines with no "::" or more than one are skipped silently. Because split
                    // drops trailing empty parts, "Cat::" yields one part and is skipped too.
                    if (teile.length == 2) {
                        teile[0] = teile[0].trim();
                        teile[1] = teile[1].trim();
                        if (!teile[0].isEmpty() && !teile[1].isEmpty()) {
                            repository.addBildFuerSternbild(teile[0], teile[1]);
                            loggerForClass.info("Bild " + teile[1] + " eingefuegt.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop, and assignments written before it remain stored.
            loggerForClass.error(e);
            JOptionPane.showMessageDialog(null, e.toString());
        }
    }
}
