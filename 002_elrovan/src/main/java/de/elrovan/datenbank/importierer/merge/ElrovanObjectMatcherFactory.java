/*
 * Chooses the matcher for a category: stars get coordinate matching, while planets and brown
 * dwarfs share period-based matching. Any other category, null included, raises
 * UnsupportedOperationException.
 */
package de.elrovan.datenbank.importierer.merge;

import de.elrovan.datamodel.api.ObjektKategorie;

public final class ElrovanObjectMatcherFactory {

    private ElrovanObjectMatcherFactory() {}

    public static ElrovanObjectMatcher get(final ObjektKategorie category) {
        if(ObjektKategorie.STERNE.equals(category)) {
            return new StarMatcher();
        }else if(ObjektKategorie.PLANETEN.equals(category) || ObjektKategorie.BR_ZWERGE.equals(category)) {
            return new ExoplanetMatcher();
        }
        throw new UnsupportedOperationException("no matcher found for object category " + category);
    }
}
