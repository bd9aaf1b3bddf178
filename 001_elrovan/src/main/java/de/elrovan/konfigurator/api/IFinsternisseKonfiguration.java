/*
 * Adds read-only access to two eclipse values, both returned as strings.
 */
package de.elrovan.konfigurator.api;

/**
 * Konfiguration der Finsternisse.
 */
public interface IFinsternisseKonfiguration extends IMindestKonfiguration {

    String getNaechsteMondfinsternis();

    String getNaechsteSonnenfinsternis();

}
