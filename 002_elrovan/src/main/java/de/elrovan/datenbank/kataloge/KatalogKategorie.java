/*
 * Maps each catalog category name, as given in text input, to an object category of the data
 * model, and parse turns such a name back into its constant. Several catalog categories share one
 * object category, and ALLES has none.
 */
package de.elrovan.datenbank.kataloge;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.ObjektKategorie;

public enum KatalogKategorie {

    EXOPLANETEN("exoplaneten", ObjektKategorie.PLANETEN),
    BRAUNE_ZWERGE("braune_zwerge", ObjektKategorie.BR_ZWERGE),
    STERNE("sterne", ObjektKategorie.STERNE),
    DOPPELSTERNE("doppelsterne", ObjektKategorie.STERNE),
    VERAENDERLICHE("veraenderliche", ObjektKategorie.STERNE),
    GALAXIEN("galaxien", ObjektKategorie.GALAXIE_NEBEL),
    NEBEL("nebel", ObjektKategorie.GALAXIE_NEBEL),
    DEEP_SKY("deep_sky", ObjektKategorie.GALAXIE_NEBEL),
    STERNHAUFEN("sternhaufen", ObjektKategorie.STERNHAUFEN),
    GALAXIENHAUFEN("galaxienhaufen", ObjektKategorie.GALAXIENHAUFEN),
    DUNKELNEBEL("dunkelnebel", ObjektKategorie.SONSTIGES),
    ASTEROIDEN("asteroiden", ObjektKategorie.ASTEROIDEN),
    ALLES("alles", null);

    private final String kategorieName;
    /**
     * Null only for ALLES.
     */
    private final ObjektKategorie objektKategorie;

    private KatalogKategorie(final String kategorieName, final ObjektKategorie objektKategorie) {
        this.kategorieName = kategorieName;
        this.objektKategorie = objektKategorie;
    }

    /**
     * Finds the constant by scanning values() for an exact, case-sensitive name match: "sterne"
     * yields STERNE, while "Sterne" throws IllegalArgumentException.
     */
    public static KatalogKategorie parse(final String kategorie) {
        // Input that Check.isEmpty reports as empty is rejected up front with its own message,
        // before the search.
        if (Check.isEmpty(kategorie)) {
            throw new IllegalArgumentException("kategorie is null");
        }
        for (final KatalogKategorie katKategorie : values()) {
            if (katKategorie.getKategorieName().equals(kategorie)) {
                return katKategorie;
            }
        }
        throw new IllegalArgumentException("the category '" + kategorie + "' is unknown");
    }

    /**
     * Returns null for ALLES, so callers have to handle that case; DOPPELSTERNE and VERAENDERLICHE
     * both give STERNE.
     */
    public ObjektKategorie getObjektKategorie() {
        return objektKategorie;
    }

    public String getKategorieName() {
        return this.kategorieName;
    }

}
