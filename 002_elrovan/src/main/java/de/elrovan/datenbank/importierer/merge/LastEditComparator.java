/*
 * Orders objects by edit timestamp, newest first, and puts objects without a timestamp after all
 * timestamped ones.
 */
package de.elrovan.datenbank.importierer.merge;

import de.elrovan.datamodel.api.IElrovanObjekt;

import java.sql.Timestamp;
import java.util.Comparator;

/**
 * Sortiert das zuletzt bearbeitete Objekt nach vorne; Objekte ohne Zeitstempel kommen ans Ende.
 */
public class LastEditComparator implements Comparator<IElrovanObjekt> {

    @Override
    public int compare(final IElrovanObjekt objekt1, final IElrovanObjekt objekt2) {
        final Timestamp stamp1 = objekt1.getStamp();
        final Timestamp stamp2 = objekt2.getStamp();
        if (stamp1 == null && stamp2 == null) {
            return 0;
        }
        if (stamp1 == null) {
            return 1;
        }
        if (stamp2 == null) {
            return -1;
        }
        // The arguments are swapped to reverse the natural order, so stamps of 10:00 and 12:00 put
        // the 12:00 object first.
        return stamp2.compareTo(stamp1);
    }
}
