/*
 * Mutable bean carrying the program's technical settings: a language, a font size in pixels,
 * several on/off switches, a heap limit in MB, a log file size in KB, a browser path, an image
 * zoom algorithm name and a GUI theme name. Callers fill it through the setters and read it back
 * through the getters. No value is validated, so any int or null reference is stored as given.
 * Equality and hashing cover every field except the GUI theme.
 */
package de.elrovan.hauptprogramm.konfiguration.technisch;

import de.elrovan.sprachcontainer.api.SupportedLanguage;

import java.util.Objects;

public final class TechnischDto {

    /**
     * May stay null; hashCode and equals go through Objects, so two instances with a null language
     * still match.
     */
    private SupportedLanguage sprache;

    private int schriftgroesseInPixel;

    private boolean updatesSuchen;

    private boolean anonymeBenutzerstatistik;

    private boolean introZeigen;

    private boolean filmFensterZeigen;

    /**
     * Stored without range checks; zero or negative values pass through unchanged, and zero is the
     * default until a setter runs.
     */
    private int xmxInMb;

    private int logDateiInKb;

    private String browserPfad;

    private String bildZoomAlgorithmus;

    /**
     * Only field left out of both hashCode and equals, so two objects differing just in theme
     * compare equal.
     */
    private String guiTheme;

    public void setGuiTheme(final String guiThemeName) {
        this.guiTheme = guiThemeName;
    }

    public String getGuiTheme() {
        return this.guiTheme;
    }

    public boolean isAnonymeBenutzerstatistik() {
        return this.anonymeBenutzerstatistik;
    }

    public void setAnonymeBenutzerstatistik(final boolean anonymeBenutzerstatistik) {
        this.anonymeBenutzerstatistik = anonymeBenutzerstatistik;
    }

    public String getBrowserPfad() {
        return this.browserPfad;
    }

    public void setBrowserPfad(final String browserPfad) {
        this.browserPfad = browserPfad;
    }

    public boolean isFilmFensterZeigen() {
        return this.filmFensterZeigen;
    }

    public void setFilmFensterZeigen(final boolean filmdialog) {
        this.filmFensterZeigen = filmdialog;
    }

    public boolean isIntroZeigen() {
        return this.introZeigen;
    }

    public void setIntroZeigen(final boolean introZeigen) {
        this.introZeigen = introZeigen;
    }

    public int getLogDateiInKb() {
        return this.logDateiInKb;
    }

    public void setLogDateiInKb(final int logDateiInKb) {
        this.logDateiInKb = logDateiInKb;
    }

    public int getSchriftgroesseInPixel() {
        return this.schriftgroesseInPixel;
    }

    public void setSchriftgroesseInPixel(final int schriftgroesseInPixel) {
        this.schriftgroesseInPixel = schriftgroesseInPixel;
    }

    public SupportedLanguage getSprache() {
        return this.sprache;
    }

    public void setSprache(final SupportedLanguage sprache) {
        this.sprache = sprache;
    }

    public boolean isUpdatesSuchen() {
        return this.updatesSuchen;
    }

    public void setUpdatesSuchen(final boolean updatesSuchen) {
        this.updatesSuchen = updatesSuchen;
    }

    public int getXmxInMb() {
        return this.xmxInMb;
    }

    public void setXmxInMb(final int xmxInMb) {
        this.xmxInMb = xmxInMb;
    }

    public String getBildZoomAlgorithmus() {
        return this.bildZoomAlgorithmus;
    }

    public void setBildZoomAlgorithmus(final String bildZoomAlgorithmus) {
        this.bildZoomAlgorithmus = bildZoomAlgorithmus;
    }

    @Override
    public int hashCode() {
        // Seed 7 and multiplier 23 fold the fields in the same order equals checks them; with
        // every field at its default the first steps give 7*23+0 = 161, then 161*23+0 = 3703, and
        // int overflow simply wraps.
        int hash = 7;
        hash = 23 * hash + Objects.hashCode(this.sprache);
        hash = 23 * hash + this.schriftgroesseInPixel;
        // Booleans contribute 1 for true and 0 for false.
        hash = 23 * hash + (this.updatesSuchen ? 1 : 0);
        hash = 23 * hash + (this.anonymeBenutzerstatistik ? 1 : 0);
        hash = 23 * hash + (this.introZeigen ? 1 : 0);
        hash = 23 * hash + (this.filmFensterZeigen ? 1 : 0);
        hash = 23 * hash + this.xmxInMb;
        hash = 23 * hash + this.logDateiInKb;
        hash = 23 * hash + Objects.hashCode(this.browserPfad);
        hash = 23 * hash + Objects.hashCode(this.bildZoomAlgorithmus);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        // getClass is compared rather than using instanceof; since the class is final, only other
        // TechnischDto instances can pass.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final TechnischDto other = (TechnischDto) obj;
        // Objects.equals is null-safe: two nulls are equal, one null against a value is not.
        if (!Objects.equals(this.sprache, other.sprache)) {
            return false;
        }
        if (this.schriftgroesseInPixel != other.schriftgroesseInPixel) {
            return false;
        }
        if (this.updatesSuchen != other.updatesSuchen) {
            return false;
        }
        if (this.anonymeBenutzerstatistik != other.anonymeBenutzerstatistik) {
            return false;
        }
        if (this.introZeigen != other.introZeigen) {
            return false;
        }
        if (this.filmFensterZeigen != other.filmFensterZeigen) {
            return false;
        }
        if (this.xmxInMb != other.xmxInMb) {
            return false;
        }
        if (this.logDateiInKb != other.logDateiInKb) {
            return false;
        }
        if (!Objects.equals(this.browserPfad, other.browserPfad)) {
            return false;
        }
        // Reached only when all earlier fields match; guiTheme is never compared.
        return Objects.equals(this.bildZoomAlgorithmus, other.bildZoomAlgorithmus);
    }
}
