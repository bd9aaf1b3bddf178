/*
 * Exposes one static entry point per image type and forwards each call, with its arguments
 * unchanged and in the same order, to one of five other factories. Those are
 * LatteApertureImageFactory, LatteDifferenceFluxImageFactory, LatteTargetFieldImageFactory,
 * LattePerPixelChartImageFactory and LatteTransitGeometryChartFactory. Callers can depend on this
 * class alone while the rendering code lives in those delegates. The class holds no state and adds
 * no checks of its own, so null data, odd sizes and failures behave exactly as in whichever
 * delegate is called.
 */
package de.elrovan.platte.charts;

import de.elrovan.platte.dto.LatteApertureImageData;
import de.elrovan.platte.dto.LattePerPixelLightcurveData;
import de.elrovan.platte.dto.LattePotentialPlanet;
import de.elrovan.platte.dto.LatteTransitPixelFluxData;

import java.awt.image.BufferedImage;

/**
 * Facade for rendering image assets.
 */
public final class LatteImageFactory {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private LatteImageFactory() {
        // utility class
    }

    /**
     * The aperture data and the output size go straight to LatteApertureImageFactory.
     */
    public static BufferedImage createAperturePixelImage(LatteApertureImageData data, int width, int height) {
        return LatteApertureImageFactory.createAperturePixelImage(data, width, height);
    }

    /**
     * normalizationMax is forwarded untouched; how it scales the flux is decided by
     * LatteDifferenceFluxImageFactory.
     */
    public static BufferedImage createTransitPixelFluxImage(LatteTransitPixelFluxData data, double normalizationMax, int width, int height) {
        return LatteDifferenceFluxImageFactory.createTransitPixelFluxImage(data, normalizationMax, width, height);
    }

    /**
     * This overload has no vmin or vmax, so the delegate's matching overload chooses the colour
     * limits itself.
     */
    public static BufferedImage createDifferenceFluxWithStarsImage(LatteTransitPixelFluxData data,
                                                                    LatteApertureImageData apertureData,
                                                                    double normalizationMax,
                                                                    int width, int height) {
        return LatteDifferenceFluxImageFactory.createDifferenceFluxWithStarsImage(data, apertureData, normalizationMax, width, height);
    }

    /**
     * Same as the previous overload, but the caller supplies explicit vmin and vmax.
     */
    public static BufferedImage createDifferenceFluxWithStarsImage(LatteTransitPixelFluxData data,
                                                                    LatteApertureImageData apertureData,
                                                                    double normalizationMax,
                                                                    double vmin,
                                                                    double vmax,
                                                                    int width, int height) {
        return LatteDifferenceFluxImageFactory.createDifferenceFluxWithStarsImage(data, apertureData, normalizationMax, vmin, vmax, width, height);
    }
    
    /**
     * targetTic is a boxed Long, so callers can pass null; it is forwarded as is together with tcX
     * and tcY.
     */
    public static BufferedImage createDifferenceFluxWithNebHighlightImage(LatteTransitPixelFluxData data,
                                                                            LatteApertureImageData apertureData,
                                                                            double normalizationMax,
                                                                            double vmin,
                                                                            double vmax,
                                                                            Long targetTic,
                                                                            double tcX,
                                                                            double tcY,
                                                                            int width, int height) {
        return LatteDifferenceFluxImageFactory.createDifferenceFluxWithNebHighlightImage(
                data, apertureData, normalizationMax, vmin, vmax, targetTic, tcX, tcY, width, height);
    }

    /**
     * The simplest target-field overload, taking only the aperture data and the layout sizes
     * width, height and pad.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureImage,
                                                       int width, int height, int pad) {
        return LatteTargetFieldImageFactory.createTargetFieldImage(apertureImage, width, height, pad);
    }

    /**
     * Adds a preview image and a difference image to the aperture data.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureImage,
                                                       BufferedImage previewImage,
                                                       BufferedImage differenceImage,
                                                       int width, int height, int pad) {
        return LatteTargetFieldImageFactory.createTargetFieldImage(apertureImage, previewImage, differenceImage, width, height, pad);
    }

    /**
     * The parameter order is width, crossX, crossY, height, with the cross coordinates between
     * width and height as in the delegate, so positional calls must follow it.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureImage,
                                                       BufferedImage previewImage,
                                                       BufferedImage differenceImage,
                                                       int width, double crossX, double crossY,
                                                       int height, int pad) {
        return LatteTargetFieldImageFactory.createTargetFieldImage(apertureImage, previewImage, differenceImage, width, crossX, crossY, height, pad);
    }

    /**
     * Adds originalImage and processedImage, which come before differenceImage.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureImage,
                                                       BufferedImage previewImage,
                                                       BufferedImage originalImage,
                                                       BufferedImage processedImage,
                                                       BufferedImage differenceImage,
                                                       int width, double crossX, double crossY,
                                                       int height, int pad) {
        return LatteTargetFieldImageFactory.createTargetFieldImage(apertureImage, previewImage, originalImage, processedImage, differenceImage, width, crossX, crossY, height, pad);
    }

    /**
     * Adds nebulaDifferenceImage between processedImage and differenceImage. All five images share
     * the type BufferedImage, so the compiler cannot catch two of them being swapped.
     */
    public static BufferedImage createTargetFieldImage(LatteApertureImageData apertureImage,
                                                       BufferedImage previewImage,
                                                       BufferedImage originalImage,
                                                       BufferedImage processedImage,
                                                       BufferedImage nebulaDifferenceImage,
                                                       BufferedImage differenceImage,
                                                       int width, double crossX, double crossY,
                                                       int height, int pad) {
        return LatteTargetFieldImageFactory.createTargetFieldImage(apertureImage, previewImage, originalImage, processedImage, nebulaDifferenceImage, differenceImage, width, crossX, crossY, height, pad);
    }

    /**
     * The per-pixel lightcurve data goes directly to LattePerPixelChartImageFactory.
     */
    public static BufferedImage createPerPixelLightcurveImage(LattePerPixelLightcurveData data, int width, int height) {
        return LattePerPixelChartImageFactory.createPerPixelLightcurveImage(data, width, height);
    }

    /**
     * The planet and the output size go directly to LatteTransitGeometryChartFactory.
     */
    public static BufferedImage createTransitGeometryImage(LattePotentialPlanet planet, int width, int height) {
        return LatteTransitGeometryChartFactory.createTransitGeometryImage(planet, width, height);
    }
}
