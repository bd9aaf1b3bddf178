/*
 * Contract for saving a new observation place given as a DTO, which may fail with IOException.
 */
package de.elrovan.hauptprogramm.konfiguration.neuerOrt;

import de.elrovan.hauptprogramm.konfiguration.api.BeobachtungsortDto;

import java.io.IOException;

public interface IBeobachtungsortService {
	public void save(BeobachtungsortDto dto) throws IOException;
}
