/*
 * Overrides the same hooks as the candidate page with confirmed set to true, its own file name and
 * its own title key. The public method shares the candidate class's name and only calls the
 * inherited generiereWebseite.
 */
package de.elrovan.datenbank.webseite;

/**
 * Erzeugt die Seiten mit den bestätigten Exoplaneten der Datenbank
 * (temp/confirmed_exoplanets_de.html und _en.html).
 */
public class ConfirmedExoplanetsWebsiteGenerator extends ExoplanetenListeWebseitengenerator {

    /**
     * Der Name folgt dem der Kandidatenseite.
     */
    public void generiereKandidatenWebseite() {
        generiereWebseite();
    }

    @Override
    boolean isBestaetigt() {
        return true;
    }

    @Override
    String getAusgabeDateiName() {
        return "confirmed_exoplanets";
    }

    @Override
    String getTitelKey() {
        return "webseite_m21";
    }
}
