package de.elrovan.simulationen.dbmodel.kategorien.api;

import de.elrovan.datenbankkern.querydsl5.Entdecker;

/**
 * Ein Entdecker mit der Anzahl seiner Entdeckungen.
 *
 * @param entdecker der Entdecker
 * @param anzahl Anzahl der entdeckten Objekte
 */
public record EntdeckerResult(Entdecker entdecker, Long anzahl) {
}
