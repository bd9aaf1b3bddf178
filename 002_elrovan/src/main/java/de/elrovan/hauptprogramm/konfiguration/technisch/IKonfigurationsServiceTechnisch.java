package de.elrovan.hauptprogramm.konfiguration.technisch;

import java.io.IOException;

/**
 * Liest und schreibt die technischen Programmeinstellungen.
 */
public interface IKonfigurationsServiceTechnisch {

	/**
	 * @return die technischen Einstellungen aus der Konfiguration
	 * @throws IOException wenn die Konfiguration nicht gelesen werden kann
	 */
	TechnischDto read() throws IOException;

	/**
	 * @param dto die zu speichernden technischen Einstellungen
	 * @throws IOException wenn die Konfiguration nicht geschrieben werden kann
	 */
	void write(TechnischDto dto) throws IOException;
}
