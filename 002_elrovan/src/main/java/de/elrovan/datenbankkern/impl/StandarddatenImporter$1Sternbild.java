/*
 * Immutable record with an int id, five strings, and double bounds raStart–raEnd and
 * decStart–decEnd.
 */
package de.elrovan.datenbankkern.impl;

record StandarddatenImporter$1Sternbild(
    int id,
    String nameDe,
    String nameEn,
    String nameLat,
    String kuerzel,
    String genitiv,
    double raStart,
    double raEnd,
    double decStart,
    double decEnd) {
}
