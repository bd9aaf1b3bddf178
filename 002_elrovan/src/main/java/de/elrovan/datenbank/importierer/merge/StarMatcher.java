/*
 * Decides whether two star records describe the same star. Equal data ids match at once; otherwise
 * both need known coordinates, and the second star's RA and DECL must each lie strictly within 0.1
 * of the first star's values. Either argument outside the star category raises
 * IllegalArgumentException.
 */
package de.elrovan.datenbank.importierer.merge;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

public class StarMatcher implements ElrovanObjectMatcher {

    /**
     * The same tolerance applies to RA and DECL, so the accepted region is a square around the
     * first star, open at its edges.
     */
    private static final double COORDINATES_UPPER_LOWER_BOUND = 0.1;

    @Override
    public boolean isTheSame(final IElrovanObjekt star1, final IElrovanObjekt star2) {
        if(!ObjektKategorie.STERNE.equals(star1.getCategory())) {
            throw new IllegalArgumentException("object 'star1' " + star1.getObjektNamen() + " is not a star! category: "+ star1.getCategory());
        }
        if(!ObjektKategorie.STERNE.equals(star2.getCategory())) {
            throw new IllegalArgumentException("object 'star2' " + star2.getObjektNamen() + " is not a star! category: "+ star2.getCategory());
        }
        if(star1.getDatenid() != null && star2.getDatenid() != null
                && star1.getDatenid().intValue() == star2.getDatenid().intValue()) {
            return true;
        }
        // An unknown position on either side means no match.
        if(star1.isKoordinatenUnbekannt() || star2.isKoordinatenUnbekannt()) {return false;}
        final double raUpperBound = star1.getRA() - COORDINATES_UPPER_LOWER_BOUND;
        final double raLowerBound = star1.getRA() + COORDINATES_UPPER_LOWER_BOUND;
        // Example: star1 at RA 10.0 and DECL 20.0 accepts star2 only with RA in (9.9, 10.1) and
        // DECL in (19.9, 20.1); DECL is checked only after RA fits.
        if(star2.getRA() > raUpperBound && star2.getRA() <raLowerBound) {
            final double declUpperBound = star1.getDECL() - COORDINATES_UPPER_LOWER_BOUND;
            final double declLowerBound = star1.getDECL() + COORDINATES_UPPER_LOWER_BOUND;
            return star2.getDECL() > declUpperBound && star2.getDECL() < declLowerBound;
        }
        return false;
    }
}
