/*
 * Decides whether two planet or brown-dwarf records describe the same body. Equal data ids match
 * at once; otherwise the host must agree and the orbital periods must lie close together. The
 * period window is centred on the first object, so swapping the arguments can change the result:
 * 1.0 accepts 0.905, but 0.905 rejects 1.0.
 */
package de.elrovan.datenbank.importierer.merge;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;

public class ExoplanetMatcher implements ElrovanObjectMatcher {

    /**
     * Caps the tolerance: 10% of the period applies until it reaches 0.2 days, which happens at a
     * period of 2 days.
     */
    private static final double PERIOD_UPPER_BOUND_IN_DAYS = 0.2;

    @Override
    public boolean isTheSame(IElrovanObjekt planet1, IElrovanObjekt planet2) {
        if (!ObjektKategorie.PLANETEN.equals(planet1.getCategory()) && !ObjektKategorie.BR_ZWERGE.equals(planet1.getCategory())) {
            throw new IllegalArgumentException("object 'planet1' " + planet1.getObjektNamen() + " is not a planet! category: "+ planet1.getCategory());
        }

        if (!ObjektKategorie.PLANETEN.equals(planet2.getCategory()) && !ObjektKategorie.BR_ZWERGE.equals(planet2.getCategory())) {
            throw new IllegalArgumentException("object 'planet2' " + planet2.getObjektNamen() + " is not a planet! category: "+ planet2.getCategory());
        }

        if(planet1.getDatenid() != null && planet2.getDatenid() != null
                && planet1.getDatenid().intValue() == planet2.getDatenid().intValue()) {
            return true;
        }
        // Host ids are compared only when both are set; if either is missing, the host objects are
        // compared with equals.
        if(planet1.getUmkreistDatenId() != null && planet2.getUmkreistDatenId() != null) {
            if(planet1.getUmkreistDatenId().intValue() != planet2.getUmkreistDatenId().intValue()) {return false;}
        }else if(!planet1.getUmkreistObjekt().equals(planet2.getUmkreistObjekt())) {return false;}
        // An unknown period on either side means no match, even when the hosts are identical.
        if(planet1.isUmlaufszeitUnbekannt() || planet2.isUmlaufszeitUnbekannt()) {return false;}
        // Example: a period of 1.5 gives a diff of 0.15 and an open window of (1.35, 1.65); a
        // period of 10 gives 1.0, capped to 0.2, so the window is (9.8, 10.2).
        double diff = 0.1*planet1.getUmlaufszeit();
        if(diff>PERIOD_UPPER_BOUND_IN_DAYS) {
            diff=PERIOD_UPPER_BOUND_IN_DAYS;
        }
        final double UPPER_BOUND = planet1.getUmlaufszeit()-diff;
        final double LOWER_BOUND = planet1.getUmlaufszeit()+diff;
        // Both bounds are strict, so a period exactly at the window's edge does not match.
        return planet2.getUmlaufszeit() > UPPER_BOUND &&  planet2.getUmlaufszeit() < LOWER_BOUND;
    }

}
