/*
 * Registered through AutoService as an IPlatteDialogProvider, and both overloads open a fresh
 * LatteDialogController. The second overload does not use its unterlageId or seitenNummer.
 */
package de.elrovan.platte;

import com.google.auto.service.AutoService;

import de.elrovan.datenbank.spi.IPlatteDialogProvider;

@AutoService(IPlatteDialogProvider.class)
public class PlatteDialogProviderImpl implements IPlatteDialogProvider {

    @Override
    public void showPlatteDialog() {
        new LatteDialogController().showDialog();
    }

    @Override
    public void showPlatteDialog(long unterlageId, int seitenNummer) {
        new LatteDialogController().showDialog();
    }
}
