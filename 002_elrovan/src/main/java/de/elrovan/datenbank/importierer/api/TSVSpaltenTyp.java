/*
 * Lists the column kinds a TSV schema can assign to a column. Each constant carries the label that
 * toString returns in place of its constant name, and SPALTE_IGNORIEREN marks a column to skip.
 * KATALOG_NR's label equals its constant name, so appending a catalog name gives values such as
 * "KATALOG_NRHIP".
 */
package de.elrovan.datenbank.importierer.api;

/**
 * Die Spaltentypen einer TSV-Datei (z.B. aus VizieR oder SIMBAD), wie sie im TSV-Schema gewaehlt
 * werden. toString liefert den angezeigten Text; bei Katalognummern wird der Katalogname direkt
 * angehaengt (z.B. "KATALOG_NRHIP").
 */
public enum TSVSpaltenTyp {

    KATALOG_NR("KATALOG_NR"),
    OBJEKTNAME("Objektname"),
    RA("Rektaszension (h:m:s)"),
    DEKLINATION("Deklination (d:m:s)"),
    SCHEINBARE_HELLIGKEIT("scheinbare Helligkeit (mag)"),
    SPEKTRALTYP("Spektraltyp"),
    PARALLAXE("Parallaxe (mas)"),
    PARALLAXE_BOGENSEKUNDEN("Parallaxe (Bogensekunden)"),
    ENTFERNUNG_PC("Entfernung (pc)"),
    KATEGORIE("Kategorie"),
    SIMBAD_OBJEKTTYP("SIMBAD Objekttyp"),
    SPALTE_IGNORIEREN("Spalte ignorieren");

    private final String anzeigetext;

    TSVSpaltenTyp(final String anzeigetext) {
        this.anzeigetext = anzeigetext;
    }

    @Override
    public String toString() {
        return anzeigetext;
    }
}
