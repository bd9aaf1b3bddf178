/*
 * Walks a star's names in the collection's iteration order and asks the Katalogerkenner for each
 * name's catalog and that catalog's category. The first name whose category is DOPPELSTERNE wins,
 * and the search stops there.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.datenbank.kataloge.KatalogKategorie;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.util.Collection;
import java.util.Optional;

/**
 * Sucht unter den Namen eines Sterns einen Namen aus einem Doppelsternkatalog (Kategorie
 * "doppelsterne" der Katalogdatei, z.B. WDS, CCDM, ADS).
 */
public class DoubleStarCatalogService {

    private final Katalogerkenner katalogerkenner;

    public DoubleStarCatalogService(final Katalogerkenner katalogerkenner) {
        this.katalogerkenner = katalogerkenner;
    }

    /**
     * @param names Namen des Sterns
     * @return der erste Name aus einem Doppelsternkatalog mit grüner Ampel, sonst ein leerer Name
     *         mit roter Ampel
     */
    public DoubleStarDto getDoubleStarCatalog(final Collection<String> names) {
        final DoubleStarDto dto = new DoubleStarDto();
        if (names != null) {
            for (final String name : names) {
                // A name is skipped if it has no recognised catalog, or if its catalog has no
                // category or a different one. orElse(null) lets a missing category simply compare
                // unequal.
                final Optional<String> katalog = katalogerkenner.ermittleKatalog(name);
                if (katalog.isPresent()
                        && katalogerkenner.getKatalogKategorie(katalog.get()).orElse(null) == KatalogKategorie.DOPPELSTERNE) {
                    dto.setStarName(name.trim());
                    dto.setDoubleStarStatus(IconPoolCustom.AMPEL_GRUEN);
                    return dto;
                }
            }
        }
        // Also reached for a null or empty collection, so callers always get a DTO with a non-null
        // name and status.
        dto.setStarName("");
        dto.setDoubleStarStatus(IconPoolCustom.AMPEL_ROT);
        return dto;
    }
}
