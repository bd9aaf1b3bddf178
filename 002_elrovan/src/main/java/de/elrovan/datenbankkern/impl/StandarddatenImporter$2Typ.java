/*
 * Same components as StandarddatenImporter$1Typ: int id, int kategorieId, name.
 */
package de.elrovan.datenbankkern.impl;

record StandarddatenImporter$2Typ(int id, int kategorieId, String name) {
}
