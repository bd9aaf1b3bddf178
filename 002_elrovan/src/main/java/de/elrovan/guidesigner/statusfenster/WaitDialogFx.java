package de.elrovan.guidesigner.statusfenster;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;

/**
 * Floating dialog implemented using JavaFX. It puts itself above JFrame and prevents access while operation is running.
 *
 */
public class WaitDialogFx extends JFXPanel {

    private ProgressIndicator progress;
    private final BorderPane rootPane = new BorderPane();
    private Runnable onEscapeHandler;

    public WaitDialogFx() {
        // Keeps the JavaFX runtime alive after the last JavaFX window closes, so later overlays
        // can still start.
        Platform.setImplicitExit(false);
        // init runs later on the FX thread. Until then progress is null and progress updates are
        // dropped.
        Platform.runLater(this::init);
    }

    /**
     * Setzt Escape-Handler, der beim Drücken der ESC-Taste ausgeführt wird.
     *
     * @param handler das Handler-Runnable
     */
    public void setOnEscapeHandler(Runnable handler) {
        this.onEscapeHandler = handler;
    }

    /**
     * Setzt den Fortschritt des Wartedialogs (0-100).
     *
     * @param percent der Fortschritt in Prozent (0-100)
     */
    public void setProgress(int percent) {
        Platform.runLater(() -> {
            if (progress != null) {
                // Percent is mapped to a fraction, for example 45 becomes 0.45.
                progress.setProgress(percent / 100.0);
            }
        });
    }

    /**
     * Liefert den aktuellen Fortschritt (0-100).
     *
     * @return der Fortschritt in Prozent (0-100)
     */
    public int getProgress() {
        // Truncates the value, for example 0.456 gives 45. Before init has run on the FX thread
        // there is no indicator yet, which counts as 0.
        return progress == null ? 0 : (int) (progress.getProgress() * 100);
    }

    private void init() {
        // Overall progress indicator for the live progress dialog
        progress = new ProgressIndicator();
        progress.setStyle("-fx-padding: 100");
        progress.setMaxSize(256, 256);

        // Root pane (border pane to keep progress centered)
        rootPane.setCenter(progress);
        rootPane.setStyle("-fx-background-color: white");
        // 0.8 opacity lets the frame show faintly through the white cover.
        rootPane.setOpacity(0.8);

        Scene scene = new Scene(rootPane, Color.TRANSPARENT);

        // ESC-Taste-Handling
        scene.setOnKeyPressed(event -> {
            // Reacts only while the JavaFX scene has keyboard focus.
            if (event.getCode() == KeyCode.ESCAPE && onEscapeHandler != null) {
                onEscapeHandler.run();
            }
        });

        setScene(scene);
    }

    /**
     * Dispose WaitDialogFX. Should be called to clean up JavaFX.
     */
    public void disposeFx() {
        // Runs on the FX thread, as scene changes must.
        Platform.runLater(() -> setScene(null));
    }
}
