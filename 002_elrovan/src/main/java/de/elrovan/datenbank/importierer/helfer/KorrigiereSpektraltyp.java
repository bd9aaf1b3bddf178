/*
 * Parses free-form spectral types and writes the parts onto an object. speichereSptypCSVBeliebig
 * splits the text with one regex and chooses the longest matching spectral class from the DAO list
 * for the object's category. It rounds the subclass to a half step and keeps it only if the DAO
 * lists it, and it optionally sets the longest matching luminosity class. Unrecognised types are
 * reported through the import dialog, while unmatched subclasses and luminosity classes are
 * skipped silently.
 */
package de.elrovan.datenbank.importierer.helfer;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.importierer.api.IImportDialog;

import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Zerlegt Spektraltypen aus Importdateien, z.B. "G2 V" oder "K1.5IV", in Spektralklasse,
 * Unterklasse und Leuchtkraftklasse.
 */
public final class KorrigiereSpektraltyp {

    /** Klasse (Buchstaben), Unterklasse (Zahl) und Rest mit der Leuchtkraftklasse */
    private static final Pattern SPEKTRALTYP = Pattern.compile("^([A-Z]{1,2})\\s*(\\d+(?:\\.\\d+)?)?\\s*(.*)$");

    private final IImportDialog importDialog;
    private final ElrovanObjektPrueferDAO dao;

    public KorrigiereSpektraltyp(final IImportDialog importDialog, final ElrovanObjektPrueferDAO dao) {
        this.importDialog = importDialog;
        this.dao = dao;
    }

    /**
     * Setzt Spektralklasse, Unterklasse und (wenn gewuenscht) Leuchtkraftklasse aus einem frei
     * geschriebenen Spektraltyp. Unbekannte Teile werden uebergangen.
     *
     * @param objekt Objekt, das die Werte erhaelt
     * @param sptyp Spektraltyp, z.B. "G2 V"
     * @param mitLeuchtkraftklasse ob auch die Leuchtkraftklasse gesetzt wird
     * @throws SQLException SQLException
     */
    public void speichereSptypCSVBeliebig(final IElrovanObjekt objekt, final String sptyp, final boolean mitLeuchtkraftklasse)
            throws SQLException {
        // isBlank also stops whitespace-only input before the regex runs.
        if (Check.isEmpty(sptyp) || sptyp.isBlank()) {
            return;
        }
        // The groups are one or two capital letters, an optional number with a decimal part, and
        // the rest; e.g. "K1.5IV" gives "K", "1.5" and "IV".
        final Matcher matcher = SPEKTRALTYP.matcher(sptyp.trim());
        if (!matcher.matches()) {
            meldeUnbekannt(sptyp);
            return;
        }
        // Objects without a category are matched against the star spectral types.
        final ObjektKategorie kategorie = objekt.getCategory() == null ? ObjektKategorie.STERNE : objekt.getCategory();
        final String klasse = findeKlasse(matcher.group(1), dao.getSpektraltypen(kategorie.getKategorienName()));
        if (klasse == null) {
            meldeUnbekannt(sptyp);
            return;
        }
        objekt.setSpektralklasse(klasse);
        if (matcher.group(2) != null) {
            // die Unterklassen der Datenbank liegen in halben Schritten vor (und 0.25)
            final double unterklasse = Math.round(Double.parseDouble(matcher.group(2)) * 2) / 2.0;
            // A rounded value missing from the DAO list leaves the subclass unchanged without a
            // message.
            if (dao.getSpektraltypen2(false).contains(unterklasse)) {
                objekt.setSpektralklasse2(unterklasse);
            }
        }
        if (mitLeuchtkraftklasse) {
            final String leuchtkraftklasse = findeLeuchtkraftklasse(matcher.group(3), dao.getLeuchtkraftklassen());
            if (leuchtkraftklasse != null) {
                objekt.setLeuchtkraftklasse(leuchtkraftklasse);
            }
        }
    }

    /**
     * Die laengste bekannte Klasse am Anfang, damit "DA" vor "D" erkannt wird.
     */
    private static String findeKlasse(final String text, final List<String> bekannteKlassen) {
        // The placeholder "unbekannt" is never chosen; when no class is a prefix the result is
        // null, which the caller reports as unknown.
        return bekannteKlassen.stream().filter(k -> !"unbekannt".equals(k) && text.startsWith(k))
                .max(Comparator.comparingInt(String::length)).orElse(null);
    }

    /**
     * Die laengste bekannte Leuchtkraftklasse am Anfang des Rests, damit "III" vor "II" erkannt wird.
     */
    private static String findeLeuchtkraftklasse(final String rest, final List<String> bekannteKlassen) {
        if (Check.isEmpty(rest)) {
            return null;
        }
        final String text = rest.trim();
        // The trimmed rest is compared, e.g. the rest "IV" picks "IV" over "I" when both are
        // listed.
        return bekannteKlassen.stream().filter(k -> !"unbekannt".equals(k) && text.startsWith(k))
                .max(Comparator.comparingInt(String::length)).orElse(null);
    }

    private void meldeUnbekannt(final String sptyp) {
        // Without an import dialog, unrecognised types are dropped silently.
        if (importDialog != null) {
            importDialog.appendOutput("Spektraltyp '" + sptyp + "' nicht erkannt");
        }
    }
}
