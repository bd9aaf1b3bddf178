/*
 * Overrides the three package-private hooks with fixed values: not confirmed, the base file name
 * and the title key. The public method only calls the inherited generiereWebseite.
 */
package de.elrovan.datenbank.webseite;

/**
 * Erzeugt die Seiten mit den Exoplaneten-Kandidaten der Datenbank
 * (temp/candidate_exoplanets_de.html und _en.html).
 */
public class CandidateExoplanetsWebsiteGenerator extends ExoplanetenListeWebseitengenerator {

    public void generiereKandidatenWebseite() {
        generiereWebseite();
    }

    @Override
    boolean isBestaetigt() {
        return false;
    }

    @Override
    String getAusgabeDateiName() {
        return "candidate_exoplanets";
    }

    @Override
    String getTitelKey() {
        return "webseite_m20";
    }
}
