package de.elrovan.datenbank.ads;

/**
 * Entdecker eines Exoplaneten: eine Person (Vor- und Nachname) oder ein Projekt bzw. Teleskop
 * (leerer Vorname, Name im Nachnamen).
 */
public record ExoplanetenEntdecker(String vorname, String nachname) {
}
