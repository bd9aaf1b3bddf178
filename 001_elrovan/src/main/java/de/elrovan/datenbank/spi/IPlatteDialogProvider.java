package de.elrovan.datenbank.spi;

/**
 * Service provider interface for showing the disc dialog.
 */
public interface IPlatteDialogProvider {
    /**
     * Show the disc dialog.
     */
    void showPlatteDialog();

    /**
     * Overload with additional parameters. Default implementation ignores them and
     * delegates to {@link #showPlatteDialog()}.
     */
    default void showPlatteDialog(long isValidTimeoutMs, int maxRetries) {
        // Timeout and retry count are dropped here; only overriding implementations use them.
        showPlatteDialog();
    }
}
