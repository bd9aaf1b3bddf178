package de.elrovan.simulationen.dbmodel.kategorien.api;

import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.simulationen.dbmodel.api.ErgebnisXYDto;

import java.util.List;

/**
 * Abfragen zu Planeten, die von Weltraumteleskopen entdeckt wurden.
 */
public interface IPlanetenTeleskopeDAO {

	/**
	 * Liefert Umlaufzeit (x, in Tagen) und Radius (y, in Erdradien) der bestätigten Planeten, die
	 * das Weltraumteleskop entdeckt hat. Planeten ohne Umlaufzeit oder Durchmesser fehlen.
	 *
	 * @param weltraumteleskop das entdeckende Weltraumteleskop
	 * @return die Wertepaare, kann leer sein
	 */
	List<ErgebnisXYDto> findPlanetRadiusBySpaceTelescope(EntdeckerWeltraumteleskope weltraumteleskop);

}
