/*
 * Adds a new observation place to the place configuration, then makes it the current observation
 * location through the given dialog object. For Land.ANDERE it passes the free country name, and
 * for any other Land the constant itself. setBeobachtungsstandort is called with the same DTO only
 * after the add call has returned without throwing.
 */
package de.elrovan.hauptprogramm.konfiguration.neuerOrt;

import de.elrovan.hauptprogramm.konfiguration.api.BeobachtungsortDto;
import de.elrovan.hauptprogramm.konfiguration.api.KonfigDialogFachlich;
import de.elrovan.konfigurator.api.IBeobachtungsortkonfiguration;
import de.elrovan.konfigurator.api.Land;

import java.io.IOException;

public final class BeobachtungsortService implements IBeobachtungsortService {

	private final IBeobachtungsortkonfiguration beobachtungskonfig;
	private final KonfigDialogFachlich fachDialog;

	public BeobachtungsortService(IBeobachtungsortkonfiguration beobachtungskonfig, KonfigDialogFachlich fachDialog) {
		this.beobachtungskonfig = beobachtungskonfig;
		this.fachDialog = fachDialog;
	}

	/**
	 * Fuegt den neuen Beobachtungsort der Beobachtungsortkonfiguration hinzu
	 */
	public void save(BeobachtungsortDto dto) throws IOException {

		// The DTO's land must be set; a null land throws NullPointerException here before anything
		// is stored.
		if (dto.getLand().equals(Land.ANDERE)) {
			beobachtungskonfig.addNeuenBeobachtungsort(dto.getLandName(), dto.getOrtsname(), dto.getKoordinate());
		}
		else {
			beobachtungskonfig.addNeuenBeobachtungsort(dto.getLand(), dto.getOrtsname(), dto.getKoordinate());
		}

		// Setze diesen neuen Beobachtungsort auch gleich als
		// Beobachtungsstandort ein
		fachDialog.setBeobachtungsstandort(dto);
	}
}
