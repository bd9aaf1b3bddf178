/*
 * Immutable record holding an int id and three strings: vorname, nachname, beschreibung.
 */
package de.elrovan.datenbankkern.impl;

record StandarddatenImporter$1Entdecker(int id, String vorname, String nachname, String beschreibung) {
}
