/*
 * Normalises object names from import files. korrigiereNamen collapses whitespace and inserts a
 * space after a catalogue abbreviation that Katalogerkenner knows. korrigiereNamenMehrfachstern
 * strips a trailing component suffix of a multiple star. Both return empty input unchanged.
 */
package de.elrovan.datenbank.importierer.helfer;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datenbank.kataloge.Katalogerkenner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bringt Objektnamen aus Importdateien in die Schreibweise der Datenbank.
 */
public final class KorrigiereNamen {

    /** Katalogabkuerzung direkt gefolgt von der Nummer, z.B. "HD209458" */
    private static final Pattern OHNE_LEERZEICHEN = Pattern.compile("^([A-Za-z]+)(\\d.*)$");

    /** Komponente eines Mehrfachsterns am Ende des Namens, z.B. "HD 41004 B" oder "Kepler-16 AB" */
    private static final Pattern KOMPONENTE = Pattern.compile("^(.+?)\\s+(A|B|C|D|AB|BC|ABC)$");

    private final ElrovanObjektPrueferDAO dao;
    private final Katalogerkenner katalogerkenner;

    public KorrigiereNamen(final ElrovanObjektPrueferDAO dao, final Katalogerkenner katalogerkenner) {
        this.dao = dao;
        this.katalogerkenner = katalogerkenner;
    }

    /**
     * Entfernt ueberzaehlige Leerzeichen und setzt zwischen eine bekannte Katalogabkuerzung und
     * ihre Nummer ein Leerzeichen ("HD209458" wird "HD 209458").
     *
     * @param name Name aus der Importdatei
     * @return korrigierter Name
     */
    public String korrigiereNamen(final String name) {
        if (Check.isEmpty(name)) {
            return name;
        }
        // Trims and collapses runs of whitespace, e.g. "  HD   209458 " becomes "HD 209458".
        final String bereinigt = name.trim().replaceAll("\\s+", " ");
        final Matcher matcher = OHNE_LEERZEICHEN.matcher(bereinigt);
        // The letters must exactly match a known abbreviation, case included; "HD209458" splits
        // into "HD" and "209458", while an unknown prefix keeps the name as it is.
        if (matcher.matches() && katalogerkenner.getKatalogAbkuerzungen().contains(matcher.group(1))) {
            return matcher.group(1) + " " + matcher.group(2);
        }
        return bereinigt;
    }

    /**
     * Liefert fuer die Komponente eines Mehrfachsterns den Namen des Systems ("HD 41004 B" wird
     * "HD 41004"); andere Namen bleiben unveraendert.
     *
     * @param name Sternname
     * @return Name des Mehrfachsternsystems oder der unveraenderte Name
     */
    public String korrigiereNamenMehrfachstern(final String name) {
        if (Check.isEmpty(name)) {
            return name;
        }
        // The lazy first group with the anchored suffix splits off only the last word, e.g.
        // "Kepler-16 AB" gives "Kepler-16"; lowercase planet letters such as "HD 41004 b" do not
        // match.
        final Matcher matcher = KOMPONENTE.matcher(name.trim());
        if (matcher.matches()) {
            return matcher.group(1);
        }
        // Without a match the untrimmed input is returned.
        return name;
    }
}
