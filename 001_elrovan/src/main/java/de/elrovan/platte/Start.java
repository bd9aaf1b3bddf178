/*
 * Module entry point that keeps one LatteDialogController across showDialog calls. It builds a new
 * controller only on the first call, or once the current controller's dialog is no longer
 * displayable.
 */
package de.elrovan.platte;

import de.elrovan.guidesigner.IElrovanModul;
import de.elrovan.konfigurator.api.KonfigurationDTO;

public final class Start implements IElrovanModul {

    private final KonfigurationDTO konfigurationsdaten;
    private LatteDialogController controller;

    public Start() {
        this(null);
    }

    public Start(KonfigurationDTO konfigurationsdaten) {
        this.konfigurationsdaten = konfigurationsdaten;
    }

    @Override
    public void showDialog() {
        if (controller == null || !controller.getDialog().isDisplayable()) {
            controller = new LatteDialogController();
        }
        controller.showDialog();
    }
}
