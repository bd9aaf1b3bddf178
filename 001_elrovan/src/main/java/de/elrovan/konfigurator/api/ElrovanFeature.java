/*
 * Enum with a single constant, so values() returns exactly one element.
 */
package de.elrovan.konfigurator.api;

public enum ElrovanFeature {
    WAHRSCHEINLICHKEITSRECHNUNG_II
}
