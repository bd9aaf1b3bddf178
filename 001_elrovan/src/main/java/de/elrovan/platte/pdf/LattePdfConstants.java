/*
 * Page margins in PDF user-space units, which the renderers use for left text offsets and bottom
 * page-break checks.
 */
package de.elrovan.platte.pdf;

public final class LattePdfConstants {

    public static final float MARGIN_X = 40.0f;
    public static final float MARGIN_TOP = 40.0f;
    public static final float MARGIN_BOTTOM = 40.0f;

    private LattePdfConstants() {}
}
