/*
 * A window-less ImportDialog that a headless import can drive through the same calls as the real
 * dialog. Only text output is kept, written at info level to this class's logger. Status,
 * remaining time, start button and cursor calls do nothing.
 */
package de.elrovan.datenbank.importierer.csv;

import de.elrovan.datenbank.importierer.ImportDialog;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

/**
 * Stiller Importdialog fuer Importe ohne Fenster (z.B. -import_ctoi): er wird nie gezeigt, seine
 * Ausgaben gehen ins Protokoll.
 */
public final class DummyDialog extends ImportDialog {

    private static final long serialVersionUID = 1L;
    /**
     * transient keeps the logger out of the dialog's Java serialization, so after deserializing
     * this field would be null.
     */
    private final transient ILogging logging = LoggingFactory.getLoggerForClass(DummyDialog.class);

    public DummyDialog() {
        super();
    }

    @Override
    public void appendOutput(final String text) {
        logging.info(text);
    }

    @Override
    public void setStatus(final int prozent) {
        // kein Fenster
    }

    @Override
    public void setRestzeit(final long sekunden) {
        // kein Fenster
    }

    @Override
    public void setStartButtonEnabled(final boolean enabled) {
        // kein Fenster
    }

    @Override
    public void setCursurWait(final boolean warten) {
        // kein Fenster
    }
}
