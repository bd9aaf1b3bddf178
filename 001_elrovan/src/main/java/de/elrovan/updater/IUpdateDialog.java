package de.elrovan.updater;

import java.awt.Component;

public interface IUpdateDialog {

    /**
     *
     * @return handle to the dialog
     */
    Component getDialog();

    /**
     *
     * @param line die ausgegeben werden sollte
     */
    void appendOutput(String line);

    /**
     * Called at the end of UpdateThread.run, after both the JRE and the Elrovan update
     * steps.
     */
    void updateDone();

    /**
     *
     * @param show the download speed
     */
    void showDownloadSpeed(final double show);

    /**
     *
     * @param show the enable/disable state of the update-cancel-button
     */
    void enableUpdateCancelButton(final boolean show);

}
