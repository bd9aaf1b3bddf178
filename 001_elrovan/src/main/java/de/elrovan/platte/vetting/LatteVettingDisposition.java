package de.elrovan.platte.vetting;

import java.awt.Color;

/**
 * Dispositionsstatus eines Kandidaten als Qualitätsfilter.
 */
public enum LatteVettingDisposition {
    /** Grün: Signatur entspricht einem planetaren Transit und ist robust gegen Fehlalarme */
    PLANET_CANDIDATE("PLANET CANDIDATE (PC)", "PC", new Color(25, 135, 60), new Color(240, 253, 244)),
    
    /** Gelb: Starke Zweifel oder Vortäuschungen (Flags), menschliche Freigabe erforderlich */
    CAUTION("CAUTION", "CAUTION", new Color(195, 115, 10), new Color(254, 249, 195)),
    
    /** Rot: Verwerfen (Bias oder False Positive) */
    FALSE_POSITIVE("FALSE POSITIVE (FP)", "FP", new Color(210, 40, 40), new Color(254, 242, 242));

    /**
     * Full display text; for CAUTION it is identical to the short code.
     */
    private final String label;
    private final String shortCode;
    private final Color color;
    /**
     * Light tint drawn behind the text in `color`, so each pair must stay readable together.
     */
    private final Color backgroundColor;

    /**
     * Each constant passes the full label, badge code, foreground colour and background tint, in
     * that order.
     */
    LatteVettingDisposition(String label, String shortCode, Color color, Color backgroundColor) {
        this.label = label;
        this.shortCode = shortCode;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Liefert den vollständigen Anzeigelabel (z.B. "PLANET CANDIDATE (PC)").
     */
    public String getLabel() {
        return label;
    }
    
    /**
     * Liefert den gekürzten Badge-Code (z.B. "PC", "FP", "CAUTION").
     */
    public String getShortCode() {
        return shortCode;
    }

    public Color getColor() {
        return color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }
}
