/*
 * Immutable record pairing an int id and objekttypId with a name.
 */
package de.elrovan.datenbankkern.impl;

record StandarddatenImporter$1Form(int id, int objekttypId, String name) {
}
