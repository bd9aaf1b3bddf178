package de.elrovan.guidesigner.statusfenster;

import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;

/**
 * Führt beim Start ein {@link AsyncLoadingScreenCallback} in einem eigenen Thread aus und stellt dabei einen Wartedialog dar. Die Verwendung diese Klasse ist nach folgendem
 * Schema:<br/> <code><pre>
 *  // Listener-Methode, die ausgeführt werden soll
 *  public void actionPerformed(final ActionEvent event) {
 *      // Weitere Aktionen, die nicht asynchron ausgeführt werden sollen
 *      new AsyncLoadingScreenCallbackExecutor().execute(parentFrame, new AsyncLoadingScreenCallback() {
 *          public void run() {
 *              // Aktionen, die genau jetzt asynchron ausgeführt werden sollen
 *              // Hier kann jetzt Programmlogik ausgeführt werden,
 *              // sich auf andere Threads bezogen wird oder
 *              // sonstige Aktionen ausgeführt werden sollen, die
 *              // sich aufhängen könnten
 *              ...
 *          }
 *      });
 *      // Weitere Aktionen, die nicht asynchron ausgeführt werden sollen
 *  }
 * </pre></code>
 *
 */
public final class AsyncLoadingScreenCallbackExecutor {

    /**
     * Das Sprachmodul um Ausgaben in der gewünschten Sprache zu tätigen.
     */
    private final ISprachcontainer sprache;
    private Statusthread statusthread;
    /**
     * Null means the Statusthread default of 20000 ms is used.
     */
    private Integer timeoutInMs;

    /**
     * Aktuell laufender Executor für diese Instanz
     */
    private Executor currentExecutor;

    /**
     * Flag, ob der Lade-Vorgang abgebrochen wurde (z.B. durch ESC)
     */
    private volatile boolean cancelled = false;

    /**
     * KeyEventDispatcher für ESC-Handling
     */
    private KeyEventDispatcher escDispatcher;

    /**
     * Callback, das ausgeführt wird, wenn abgebrochen wurde
     */
    private Runnable onCancelCallback;

    /**
     * Default-Konstruktor mit Standard-Timeout (20 Sekunden)
     */
    public AsyncLoadingScreenCallbackExecutor() {
        sprache = SprachcontainerFabrik.getSprachcontainer();
    }

    /**
     * Konstruktor mit benutzerdefiniertem Timeout.
     *
     * @param timeoutInMs Der Timeout in Millisekunden.
     */
    public AsyncLoadingScreenCallbackExecutor(int timeoutInMs) {
        sprache = SprachcontainerFabrik.getSprachcontainer();

        this.timeoutInMs = timeoutInMs;
    }

    /**
     * Führt ein übergebenes {@link AsyncLoadingScreenCallback} in einem separaten Thread aus und hält solange einen Wartedialog an.
     *
     * @param dialog Das Fenster, in welchem der Wartedialog angezeigt werden soll
     * @param callback Das auszuführende AktionenInterface
     */
    public void execute(JFrame dialog, AsyncLoadingScreenCallback callback) {
        // Reset on every call so one instance can run several loads in turn.
        cancelled = false;
        // The dispatcher is registered with the global KeyboardFocusManager, so ESC in any window
        // of the application cancels while loading.
        installEscDispatcher();
        currentExecutor = new Executor(dialog, callback);
        currentExecutor.start();
    }

    /**
     * Installiert einen KeyEventDispatcher für ESC-Handling
     */
    private synchronized void installEscDispatcher() {
        if (escDispatcher == null) {
            escDispatcher = e -> {
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancel();
                    // Returning true consumes the ESC, so no component sees it while the
                    // dispatcher is installed.
                    return true;
                }
                return false;
            };
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .addKeyEventDispatcher(escDispatcher);
        }
    }

    /**
     * Entfernt den KeyEventDispatcher
     */
    private synchronized void removeEscDispatcher() {
        if (escDispatcher != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .removeKeyEventDispatcher(escDispatcher);
            // Cleared so the next execute installs a fresh dispatcher.
            escDispatcher = null;
        }
    }

    /**
     * Bricht den aktuellen Ladevorgang ab. Wird durch ESC aufgerufen.
     */
    public synchronized void cancel() {
        // The flag is set first so that isCancelled already reports true inside the cancel
        // callback.
        cancelled = true;
        removeEscDispatcher();
        if (currentExecutor != null) {
            // Interrupting only sets the thread's flag. The callback stops early only if it checks
            // interruption or isCancelled.
            currentExecutor.interrupt();
        }
        disableWaitingDialog();
        if (onCancelCallback != null) {
            onCancelCallback.run();
        }
    }

    /**
     * Prüft, ob der Ladevorgang abgebrochen wurde.
     *
     * @return true wenn abgebrochen, sonst false
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Setzt ein Callback, das beim Abbrechen ausgeführt wird.
     *
     * @param callback das Callback
     */
    public void setOnCancelCallback(Runnable callback) {
        this.onCancelCallback = callback;
    }

    /**
     * Deaktiviert den Wartedialog.
     */
    public void disableWaitingDialog() {
        // The statusthread is assigned on the executor thread. Before that happens, this and
        // setProgress do nothing.
        if (statusthread != null) {
            statusthread.closeGUI();
        }
    }

    /**
     * Setzt den Fortschritt im Wartedialog.
     *
     * @param progress Der Prozentwert (0-100).
     */
    public void setProgress(int progress) {
        if (statusthread != null) {
            statusthread.setProgress(progress);
        }
    }

    private class Executor extends Thread {

        private final JFrame dialog;
        private final AsyncLoadingScreenCallback asyncLoadingScreenCallback;

        Executor(JFrame dialog, AsyncLoadingScreenCallback asyncLoadingScreenCallback) {
            this.dialog = dialog;
            this.asyncLoadingScreenCallback = asyncLoadingScreenCallback;
        }

        @Override
        public void run() {
            try {
                // Status-Thread erstellen und starten
                if (timeoutInMs != null) {
                    statusthread = new Statusthread(dialog, sprache.getString("bitte_warten"), timeoutInMs);
                } else {
                    statusthread = new Statusthread(dialog, sprache.getString("bitte_warten"));
                }
                // ESC pressed inside the JavaFX overlay ends in the same cancel as the global
                // dispatcher.
                statusthread.setOnEscapeHandler(AsyncLoadingScreenCallbackExecutor.this::cancel);
                // The status thread runs alongside the callback, so the dialog appears while the
                // work is already under way.
                statusthread.start();

                try {
                    asyncLoadingScreenCallback.run();
                } catch (Exception ex) {
                    statusthread.closeGUI();
                    // Closed before rethrowing so the overlay does not stay up. Thread.run
                    // declares no checked exceptions, so only unchecked ones reach here. Errors
                    // are not caught and get only the finally.
                    throw ex;
                }

                // Erfolgreich beendet
                statusthread.closeGUI();
            } finally {
                // Runs on every exit path, so ESC is released even after an exception.
                removeEscDispatcher();
            }
        }
    }
}
