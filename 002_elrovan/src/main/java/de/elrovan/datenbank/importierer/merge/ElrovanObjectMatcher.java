/*
 * Strategy interface deciding whether two objects describe the same celestial object.
 */
package de.elrovan.datenbank.importierer.merge;

import de.elrovan.datamodel.api.IElrovanObjekt;

/**
 * Prueft, ob zwei Objekte dasselbe Himmelsobjekt beschreiben.
 */
public interface ElrovanObjectMatcher {

    boolean isTheSame(IElrovanObjekt objekt1, IElrovanObjekt objekt2);
}
