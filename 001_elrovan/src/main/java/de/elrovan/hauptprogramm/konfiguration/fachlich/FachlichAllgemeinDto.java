/*
 * Carries the values of the general settings page between KonfigurationsServiceFachlich and
 * KonfigurationssubdialogFachlich. The service's read fills every field, and setzeDaten shows them
 * in the panel. holeDaten fills every field except oerterFuerLand. The service's write stores
 * them, ignoring oerterFuerLand, so the city list only travels towards the panel. The class holds
 * plain fields without checks, so any of them can be null or left at false.
 */
package de.elrovan.hauptprogramm.konfiguration.fachlich;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.konfigurator.api.Land;

import java.util.List;

/**
 * DTO mit den Daten der Kofigurationsseite
 */
public final class FachlichAllgemeinDto {
    private boolean zahlenRunden;
    /**
     * The panel maps STUNDEN_DEZIMAL to format entry 0; read back, index 0 gives STUNDEN_DEZIMAL
     * and any other index gives STUNDEN_MINUTEN_SEKUNDEN.
     */
    private KoordinatenFormat koordinatenFormat;
    /**
     * Holds the text of a zone entry such as "GMT +01:00h"; setzeDaten can select it only if it
     * equals one of the panel's fixed entries.
     */
    private String zeitzone;
    private Land land;
    /**
     * Only the place name; holeDaten takes the entry text before " (", so "Aachen (6°5'2.0)"
     * yields "Aachen".
     */
    private String ort;
    /**
     * holeDaten parses this from the whole selected entry text, not from a separate field.
     */
    private IKoordinate koordinate;
    /**
     * Besides the configuration, the service's write also passes this value to the database
     * service.
     */
    private SternbildSprache sternbildSprache;
    /**
     * alle Orte für das im diesem DTO hinterlegte Land
     */
    private List<String> oerterFuerLand;
    /**
     * auf true setzen, wenn die Voting Funktion aktiv sein soll
     */
    private boolean votingActive;

    /**
     * auf true setzen, wenn Flickr genutzt werden soll
     */
    private boolean useFlickr;

    public void setUseFlickr(boolean useFlickr) {
        this.useFlickr = useFlickr;
    }

    public boolean isUseFlickr() {

        return useFlickr;
    }

    public boolean isVotingActive() {

        return votingActive;
    }

    public void setVotingActive(boolean votingActive) {
        this.votingActive = votingActive;
    }

    public KoordinatenFormat getKoordinatenFormat() {
        return koordinatenFormat;
    }

    public void setKoordinatenFormat(KoordinatenFormat koordinatenFormat) {
        this.koordinatenFormat = koordinatenFormat;
    }

    public Land getLand() {
        return land;
    }

    public void setLand(Land land) {
        this.land = land;
    }

    public String getOrt() {
        return ort;
    }

    public void setOrt(String ort) {
        this.ort = ort;
    }

    public boolean isZahlenRunden() {
        return zahlenRunden;
    }

    public void setZahlenRunden(boolean zahlenRunden) {
        this.zahlenRunden = zahlenRunden;
    }

    /**
     * Returns the stored list itself; setzeDaten iterates it without a null check, so it must be
     * set before the DTO reaches the panel.
     */
    public List<String> getOerterFuerLand() {
        return oerterFuerLand;
    }

    public String getZeitzone() {
        return zeitzone;
    }

    public void setZeitzone(String zeitzone) {
        this.zeitzone = zeitzone;
    }

    public IKoordinate getKoordinate() {
        return koordinate;
    }

    public void setKoordinate(IKoordinate koordinate) {
        this.koordinate = koordinate;
    }

    public SternbildSprache getSternbildSprache() {
        return sternbildSprache;
    }

    public void setSternbildSprache(SternbildSprache sternbildSprache) {
        this.sternbildSprache = sternbildSprache;
    }

    public void setOerterFuerLand(List<String> oerterFuerLand) {
        this.oerterFuerLand = oerterFuerLand;
    }
}
