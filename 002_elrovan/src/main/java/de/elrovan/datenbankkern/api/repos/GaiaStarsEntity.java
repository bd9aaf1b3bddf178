/*
 * Adds to the Gaia star row a conversion of its stored text into a GaiaNonSingleStar constant.
 */
package de.elrovan.datenbankkern.api.repos;

import de.elrovan.datamodel.api.GaiaNonSingleStar;
import de.elrovan.datenbankkern.querydsl5.GaiaStars;

/**
 * Gaia-Daten eines Sterns mit der Einstufung als Aufzählungswert.
 */
public class GaiaStarsEntity extends GaiaStars {

	/**
	 * @return die gespeicherte Einstufung, {@link GaiaNonSingleStar#UNKNOWN} wenn keine gespeichert ist
	 */
	public GaiaNonSingleStar getNonSingleEnum() {
		if (getNonSingle() == null || getNonSingle().isEmpty()) {
			return GaiaNonSingleStar.UNKNOWN;
		}
		// valueOf needs the exact constant name and throws IllegalArgumentException for any other
		// text.
		return GaiaNonSingleStar.valueOf(getNonSingle());
	}

}
