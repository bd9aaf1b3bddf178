/*
 * Carries the Gaia DR3 indicators for one source together with a traffic-light icon for several of
 * them. Everything except the source id is an object wrapper, so null means the value was missing
 * or unreadable. GaiaDoubleStarIndicatorService.erzeugeDto fills an instance from one archive row,
 * setting each status only when its underlying value exists. The class has plain getter and setter
 * pairs with no checks or derived values.
 */
package de.elrovan.datenbank.gaia.doublestar;

import de.elrovan.datamodel.api.GaiaNonSingleStar;
import de.elrovan.guidesigner.icons.IconPoolCustom;

/**
 * Astrometrische und spektroskopische Hinweise von Gaia DR3 auf einen Doppelstern. Die Ampeln
 * stehen auf grün, wenn der Wert auf einen Begleiter hinweist.
 */
public class GaiaAstrometricDto {

    /** Gaia-DR3-Quellen-ID */
    private long gaiaDr3Id;

    /** true, wenn Gaia DR3 keine Doppelsternlösung hat (non_single_star = 0) */
    private Boolean isSingleStar;

    /** Art der Doppelsternlösung */
    private GaiaNonSingleStar nonSingleStarType;

    /** Ampel zur Doppelsternlösung */
    private IconPoolCustom nonSingleStarStatus;

    /** renormalised unit weight error */
    private Double ruwe;

    /** Ampel zum RUWE */
    private IconPoolCustom ruweStatus;

    /** astrometrisches Zusatzrauschen in mas */
    private Double astrometricExcessNoise;

    /** Signifikanz des astrometrischen Zusatzrauschens */
    private Double astrometricExcessNoiseSignificance;

    /** Ampel zum astrometrischen Zusatzrauschen */
    private IconPoolCustom astrometricStatus;

    /** Anteil der Scans mit mehreren Maxima in Prozent */
    private Integer ipdFracMultiPeak;

    /** Amplitude der Güte der Bildanpassung über den Scanwinkel */
    private Double ipdGofHarmonicAmplitude;

    /** BP/RP-Flussüberschuss */
    private Double photBpRpExcessFactor;

    /** Radialgeschwindigkeit in m/s */
    private Double rvInMeterPerSeconds;

    /** Fehler der Radialgeschwindigkeit in m/s */
    private Double rvErrorInMeterPerSeconds;

    /** Ampel zum Fehler der Radialgeschwindigkeit */
    private IconPoolCustom rvErrorStatus;

    /**
     * Stays 0 until set; erzeugeDto always sets it from source_id.
     */
    public long getGaiaDr3Id() {
        return gaiaDr3Id;
    }

    public void setGaiaDr3Id(final long gaiaDr3Id) {
        this.gaiaDr3Id = gaiaDr3Id;
    }

    /**
     * Three states: true for non_single_star 0, false for any other value, and null when the
     * archive gave no value.
     */
    public Boolean getIsSingleStar() {
        return isSingleStar;
    }

    public void setIsSingleStar(final Boolean isSingleStar) {
        this.isSingleStar = isSingleStar;
    }

    /**
     * Stays null both for single stars and for a missing value, so it cannot tell these apart; use
     * getIsSingleStar for that.
     */
    public GaiaNonSingleStar getNonSingleStarType() {
        return nonSingleStarType;
    }

    public void setNonSingleStarType(final GaiaNonSingleStar nonSingleStarType) {
        this.nonSingleStarType = nonSingleStarType;
    }

    /**
     * As set by erzeugeDto this is red when non_single_star is 0 and green for any other value,
     * with green meaning a companion is indicated.
     */
    public IconPoolCustom getNonSingleStarStatus() {
        return nonSingleStarStatus;
    }

    public void setNonSingleStarStatus(final IconPoolCustom nonSingleStarStatus) {
        this.nonSingleStarStatus = nonSingleStarStatus;
    }

    public Double getRuwe() {
        return ruwe;
    }

    public void setRuwe(final Double ruwe) {
        this.ruwe = ruwe;
    }

    /**
     * As set by erzeugeDto this is green only when RUWE is strictly above 1.4: a RUWE of exactly
     * 1.4 gives red, and a missing RUWE leaves it null.
     */
    public IconPoolCustom getRuweStatus() {
        return ruweStatus;
    }

    public void setRuweStatus(final IconPoolCustom ruweStatus) {
        this.ruweStatus = ruweStatus;
    }

    public Double getAstrometricExcessNoise() {
        return astrometricExcessNoise;
    }

    public void setAstrometricExcessNoise(final Double astrometricExcessNoise) {
        this.astrometricExcessNoise = astrometricExcessNoise;
    }

    public Double getAstrometricExcessNoiseSignificance() {
        return astrometricExcessNoiseSignificance;
    }

    public void setAstrometricExcessNoiseSignificance(final Double astrometricExcessNoiseSignificance) {
        this.astrometricExcessNoiseSignificance = astrometricExcessNoiseSignificance;
    }

    /**
     * As set by erzeugeDto this is green when the significance is above 2 and the noise above 0.5
     * mas, yellow when only the significance passes and red otherwise. It stays null whenever the
     * significance is missing, even if the noise is present.
     */
    public IconPoolCustom getAstrometricStatus() {
        return astrometricStatus;
    }

    public void setAstrometricStatus(final IconPoolCustom astrometricStatus) {
        this.astrometricStatus = astrometricStatus;
    }

    /**
     * Filled from the archive number by truncation toward zero, so 12.7 is stored as 12.
     */
    public Integer getIpdFracMultiPeak() {
        return ipdFracMultiPeak;
    }

    public void setIpdFracMultiPeak(final Integer ipdFracMultiPeak) {
        this.ipdFracMultiPeak = ipdFracMultiPeak;
    }

    public Double getIpdGofHarmonicAmplitude() {
        return ipdGofHarmonicAmplitude;
    }

    public void setIpdGofHarmonicAmplitude(final Double ipdGofHarmonicAmplitude) {
        this.ipdGofHarmonicAmplitude = ipdGofHarmonicAmplitude;
    }

    public Double getPhotBpRpExcessFactor() {
        return photBpRpExcessFactor;
    }

    public void setPhotBpRpExcessFactor(final Double photBpRpExcessFactor) {
        this.photBpRpExcessFactor = photBpRpExcessFactor;
    }

    /**
     * As set by erzeugeDto the archive value in km/s is multiplied by 1000, so 12.3 km/s is stored
     * as 12300 m/s.
     */
    public Double getRvInMeterPerSeconds() {
        return rvInMeterPerSeconds;
    }

    public void setRvInMeterPerSeconds(final Double rvInMeterPerSeconds) {
        this.rvInMeterPerSeconds = rvInMeterPerSeconds;
    }

    public Double getRvErrorInMeterPerSeconds() {
        return rvErrorInMeterPerSeconds;
    }

    public void setRvErrorInMeterPerSeconds(final Double rvErrorInMeterPerSeconds) {
        this.rvErrorInMeterPerSeconds = rvErrorInMeterPerSeconds;
    }

    /**
     * As set by erzeugeDto the status is decided on the km/s error before conversion: 6.2 km/s
     * (6200 m/s here) is green, and exactly 5 km/s is red. It is set even when the radial velocity
     * itself is missing.
     */
    public IconPoolCustom getRvErrorStatus() {
        return rvErrorStatus;
    }

    public void setRvErrorStatus(final IconPoolCustom rvErrorStatus) {
        this.rvErrorStatus = rvErrorStatus;
    }
}
