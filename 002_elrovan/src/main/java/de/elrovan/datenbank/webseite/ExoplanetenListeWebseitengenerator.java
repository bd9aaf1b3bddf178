/*
 * Writes an HTML table of planets, one file per language, for subclasses that choose confirmed
 * planets or candidates, the output name and the title key. generiereWebseite loads the rows once
 * through ladeExoplaneten. It then switches the language container to German and then English,
 * writing the same rows with translated headings and footer. The language set before the call is
 * restored at the end, even after a failure.
 */
package de.elrovan.datenbank.webseite;

import com.google.inject.Injector;
import com.querydsl.core.Tuple;

import de.elrovan.datenbank.dbmodel.BeanFactory;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdeckungsmethode;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.api.SupportedLanguage;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Schreibt eine Seite je Sprache (temp/&lt;datei&gt;_de.html, _en.html) mit einer Tabelle der
 * Exoplaneten der Datenbank, entweder der bestätigten oder der Kandidaten.
 */
abstract class ExoplanetenListeWebseitengenerator {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final ISprachcontainer i18n = SprachcontainerFabrik.getSprachcontainer();
    private final IDatenbankverbinder datenbankverbinder;
    private final IIdCacheDAO idCacheDAO;
    private final IObjektnamenRepository objektnamenRepository;
    private final ElrovanInfoCollector infoCollector;

    ExoplanetenListeWebseitengenerator() {
        final Injector injector = BeanFactory.getInjector();
        datenbankverbinder = injector.getInstance(IDatenbankverbinder.class);
        idCacheDAO = injector.getInstance(IIdCacheDAO.class);
        objektnamenRepository = injector.getInstance(IObjektnamenRepository.class);
        infoCollector = new ElrovanInfoCollector(injector);
    }

    /** @return true für bestätigte Exoplaneten, false für Kandidaten */
    abstract boolean isBestaetigt();

    /** @return Name der Ausgabedatei ohne Sprache und Endung */
    abstract String getAusgabeDateiName();

    /** @return Sprachschlüssel der Überschrift */
    abstract String getTitelKey();

    /**
     * Schreibt die Seiten; Fehler werden protokolliert. Die eingestellte Sprache bleibt erhalten.
     */
    void generiereWebseite() {
        // Saved before anything else so that the finally block can put it back whatever happens in
        // the loop.
        final SupportedLanguage aktuelleSprache = i18n.getAktuelleSprache();
        try {
            // Loaded once, outside the loop, so both language versions show the same rows from a
            // single query.
            final List<List<String>> tabelle = ladeExoplaneten();
            for (final String language : Arrays.asList("de", "en")) {
                // Must run before any getString call in this pass, because the title, the headings
                // and the footer are all looked up in the current language.
                i18n.setAktuelleSprache("de".equals(language) ? SupportedLanguage.DE : SupportedLanguage.EN);
                final List<String> zeilen = new ArrayList<>();
                zeilen.add("<!DOCTYPE html>");
                zeilen.add("<html lang=\"" + language + "\">");
                zeilen.add("<head><meta charset=\"UTF-8\"><title>" + html(i18n.getString(getTitelKey())) + "</title></head>");
                zeilen.add("<body>");
                zeilen.add("<h1>" + html(i18n.getString(getTitelKey())) + "</h1>");
                zeilen.add("<table border=\"1\" cellpadding=\"4\">");
                zeilen.add("<tr><th>" + html(i18n.getString("webseite_m16")) + "</th><th>" + html(i18n.getString("webseite_m17")) + "</th><th>"
                    + html(i18n.getString("webseite_m1")) + "</th><th>" + html(i18n.getString("webseite_m18")) + "</th><th>"
                    + html(i18n.getString("webseite_m19")) + "</th></tr>");
                for (final List<String> eintrag : tabelle) {
                    final StringBuilder zeile = new StringBuilder("<tr>");
                    eintrag.forEach(wert -> zeile.append("<td>").append(html(wert)).append("</td>"));
                    zeilen.add(zeile.append("</tr>").toString());
                }
                zeilen.add("</table>");
                // Version, row count and title text are escaped together as one string. The line
                // break tag is appended after escaping so that it stays markup.
                zeilen.add("<p>" + html(i18n.getString("webseite_m8") + " " + infoCollector.getElrovanVersion() + " " + i18n.getString("webseite_m9")
                    + " " + tabelle.size() + " " + i18n.getString(getTitelKey())) + "<br>");
                // The current time is passed as the parameter of the webseite_m41 text, so every
                // run writes a different footer.
                zeilen.add(html(i18n.getString("webseite_m41", Instant.now())) + "</p>");
                zeilen.add("</body>");
                zeilen.add("</html>");
                // Writes e.g. temp/<name>_de.html relative to the working directory. Files.write
                // without options creates or overwrites the file, and a missing temp directory
                // ends in an IOException.
                Files.write(new File("temp" + File.separator + getAusgabeDateiName() + "_" + language + ".html").toPath(), zeilen,
                    StandardCharsets.UTF_8);
            }
        } catch (final IOException | RuntimeException e) {
            // Any failure ends the whole loop and is only logged, not rethrown; if the German pass
            // fails, the English file is not written.
            logger.error(e);
        } finally {
            try {
                // setAktuelleSprache declares IOException, hence the nested try.
                i18n.setAktuelleSprache(aktuelleSprache);
            } catch (final IOException e) {
                logger.error(e);
            }
        }
    }

    /**
     * @return je Planet: Name, Name des Sterns, Entdeckungsjahr, Entdeckungsmethode, Umlaufzeit
     */
    private List<List<String>> ladeExoplaneten() {
        final QDaten daten = QDaten.daten;
        final QEntdeckungsmethode methode = QEntdeckungsmethode.entdeckungsmethode;
        // For candidates, a null and a false confirmation flag both count, so every planet of the
        // planet types falls into exactly one of the two lists. Rows are ordered newest year
        // first, with ties broken by ascending id. Where rows without a year appear depends on the
        // database's null ordering.
        final List<Tuple> planeten = datenbankverbinder.getQueryFactory()
            .select(daten.id, daten.zugehoerigkeit, daten.entdeckungsjahr, methode.methode, daten.umlaufszeit)
            .from(daten)
            .leftJoin(methode).on(daten.entdeckungsmethode.eq(methode.id))
            .where(daten.objektid.in(idCacheDAO.getObjekttypenidsPlaneten())
                .and(isBestaetigt() ? daten.entdeckungbestaetigt.isTrue() : daten.entdeckungbestaetigt.isNull().or(daten.entdeckungbestaetigt.isFalse())))
            .orderBy(daten.entdeckungsjahr.desc(), daten.id.asc())
            .fetch();
        final List<List<String>> tabelle = new ArrayList<>();
        for (final Tuple planet : planeten) {
            final Integer stern = planet.get(daten.zugehoerigkeit);
            // Every cell is a string and is empty when the value is missing. The orbital period
            // uses Locale.ROOT and four decimals, so 3.52474859 becomes "3.5247" whatever the
            // default locale is.
            tabelle.add(List.of(name(planet.get(daten.id)), stern == null ? "" : name(stern),
                planet.get(daten.entdeckungsjahr) == null ? "" : String.valueOf(planet.get(daten.entdeckungsjahr)),
                planet.get(methode.methode) == null ? "" : planet.get(methode.methode),
                planet.get(daten.umlaufszeit) == null ? "" : String.format(Locale.ROOT, "%.4f", planet.get(daten.umlaufszeit))));
        }
        return tabelle;
    }

    private String name(final int datenId) {
        // Takes the first name in BEKANNTHEIT order; an object without any name gives an empty
        // cell.
        final List<String> namen = objektnamenRepository.getNamenByDatenId(datenId, ObjektnamenSortierung.BEKANNTHEIT);
        return namen.isEmpty() ? "" : namen.get(0);
    }

    private static String html(final String text) {
        // The ampersand must be replaced first; otherwise the entities produced for < and > would
        // be escaped a second time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
