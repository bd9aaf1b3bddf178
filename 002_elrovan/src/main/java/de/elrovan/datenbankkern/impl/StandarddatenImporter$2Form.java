/*
 * Same components as StandarddatenImporter$1Form: int id, int objekttypId, name.
 */
package de.elrovan.datenbankkern.impl;

record StandarddatenImporter$2Form(int id, int objekttypId, String name) {
}
