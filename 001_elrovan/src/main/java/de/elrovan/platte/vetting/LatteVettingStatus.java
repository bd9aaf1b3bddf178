/*
 * Defines four vetting outcomes, each carrying a display label identical to its constant name and
 * a badge colour for rendering; the is* predicates compare by identity, which is sufficient
 * because enum constants are singletons.
 */
package de.elrovan.platte.vetting;

import java.awt.Color;

/**
 * Statusangabe für Vetting-Diagnostics.
 */
public enum LatteVettingStatus {
    PASSED("PASSED", new Color(25, 135, 60)),
    WARNING("WARNING", new Color(210, 130, 20)),
    FAILED("FAILED",  new Color(210, 40, 40)),
    SKIPPED("SKIPPED", new Color(130, 140, 150));

    private final String label;
    private final Color badgeColor;

    private LatteVettingStatus(String label, Color badgeColor) {
        this.label = label;
        this.badgeColor = badgeColor;
    }

    public String getLabel() {
        return label;
    }

    public Color getBadgeColor() {
        return badgeColor;
    }

    /** Alias für getBadgeColor() */
    public Color getColor() {
        // Returns the very same Color object as getBadgeColor, so both accessors are
        // interchangeable.
        return badgeColor;
    }

    public boolean isPassed() {
        return this == PASSED;
    }

    public boolean isWarning() {
        return this == WARNING;
    }

    public boolean isFailed() {
        return this == FAILED;
    }

    public boolean isSkipped() {
        return this == SKIPPED;
    }
}
