package de.elrovan.guidesigner.statusfenster;

import java.awt.Cursor;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

/**
 * Thread, um eine Statusnachricht ausführen zu können, ohne das Programm anzuhalten
 *
 */
public class Statusthread extends Thread {

    /**
     * Frame des Thread (Fallback, wenn Status-Fenster)
     */
    private StatusGui statusGui;

    /**
     * Timer für einen Timeout und Mausaktionen
     */
    private Timer timer;

    /**
     * Referenz auf das Fenster bzw. Dialog, das fürs Darstellen des Statusfensters genutzt werden soll
     */
    private final JFrame dialog;

    /**
     * Die glasspane in welcher sich der Fortschrittsdialog befindet
     */
    private WaitDialogFx waitDialogFx;

    /**
     * Timeout in ms. Nachdem diese Zeitspanne vergangen ist, wird der Wartedialog automatisch geschlossen
     */
    private final int timeoutInMs;

    /**
     * Callback, das beim ESC-Drücken ausgeführt wird (um Abbruch zu signalisieren)
     */
    private Runnable onEscapeHandler;

    /**
     * Erzeugt Thread zur Wiedergabe der Meldung im Dialog
     *
     * @param dialog Zielfenster in dem der Wartedialog benutzt werden soll
     * @param meldung Meldung, welch angezeigt werden soll
     */
    Statusthread(JFrame dialog, String meldung) {
        // Defaults to 20000 ms.
        this.dialog = dialog;
        // standard auf 20 sekunden setzen
        timeoutInMs = 20000;
    }

    /**
     * Erzeugt Thread zur Wiedergabe der Meldung im Dialog
     *
     * @param dialog Zielfenster in dem der Wartedialog benutzt werden soll
     * @param meldung Meldung, welch angezeigt werden soll
     * @param timeoutInMs Die Zeit in Millisekunden, nach der der Dialog wieder ausgeblendet werden soll
     */
    Statusthread(JFrame dialog, String meldung, int timeoutInMs) {
        this.dialog = dialog;
        this.timeoutInMs = timeoutInMs;
    }

    /**
     * Setzt den Handler, der beim ESC-Drücken ausgeführt wird.
     *
     * @param handler das Handler-Runnable
     */
    public void setOnEscapeHandler(Runnable handler) {
        this.onEscapeHandler = handler;
    }

    /**
     * Setzt den Fortschritt (0-100).
     *
     * @param percent der Fortschritt in Prozent
     */
    public void setProgress(int percent) {
        if (waitDialogFx != null) {
            waitDialogFx.setProgress(percent);
        }
    }

    /**
     * Liefert den aktuellen Fortschritt (0-100).
     *
     * @return der Fortschritt in Prozent, oder -1 wenn kein Dialog vorhanden
     */
    public int getProgress() {
        return waitDialogFx != null ? waitDialogFx.getProgress() : -1;
    }

    @Override
    public synchronized void run() {
        if (dialog == null) {
            // altes Verhalten: Standalone-Fenster
            statusGui = new StatusGui();
            statusGui.setVisible(true);
            statusGui.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // damit Timer sauber gelöscht wird, muss seine alte Instanz vorhanden sein
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            timer = new Timer();
            try {
                // The first tick comes after 100 ms, then one every 500 ms. This branch has no
                // timeout, so the window stays until closeGUI.
                timer.schedule(new Statustask(statusGui), 100, 500);
            } catch (IllegalStateException e) {
                timer.cancel();
                timer = null;
            }
        } else {
            // neues Verhalten: JavaFX Dialog im Glas-Fenster
            try {
                this.waitDialogFx = new WaitDialogFx();
                // The handler must be set before start(), otherwise the overlay never gets it.
                if (onEscapeHandler != null) {
                    waitDialogFx.setOnEscapeHandler(onEscapeHandler);
                }
                // The glass pane covers the frame's content and takes its input while visible.
                dialog.setGlassPane(waitDialogFx);
                this.waitDialogFx.setVisible(true);
            } catch (Throwable t) {
                // fallback
                waitDialogFx = null;
            }
            dialog.setCursor(new Cursor(Cursor.WAIT_CURSOR));

            // Timer schließt den Dialog nach Ablauf des Timeouts
            timer = new Timer();
            try {
                timer.schedule(
                        new TimerTask() {

                            @Override
                            public void run() {
                                Statusthread.this.closeGUI();
                            }
                        },
                        timeoutInMs);
            } catch (IllegalStateException e) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Schließt den Wartedialog bzw. das Statusfenster und unterbricht den Thread.
     */
    synchronized void closeGUI() {
        // Fields are nulled after cleanup, so repeated calls only reset the cursor and interrupt.
        if (dialog == null) {
            if (timer != null) {
                // damit Timer sauber gelöscht wird, muss seine alte Instanz vorhanden sein
                timer.cancel();
                timer.purge();
                timer = null;
            }

            if (statusGui != null) {
                statusGui.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                statusGui.setVisible(false);
                statusGui.dispose();
                statusGui = null;
            }
        } else {
            dialog.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            if (timer != null) {
                // damit Timer sauber gelöscht wird, muss seine alte Instanz vorhanden sein
                timer.cancel();
                timer.purge();
                timer = null;
            }
            if (waitDialogFx != null) {
                // The JavaFX scene is released before the panel is hidden and dropped.
                waitDialogFx.disposeFx();
                waitDialogFx.setVisible(false);
                waitDialogFx = null;
            }
        }
        // run has already returned after setup, so this only sets the thread's interrupt flag.
        interrupt();
    }
}
