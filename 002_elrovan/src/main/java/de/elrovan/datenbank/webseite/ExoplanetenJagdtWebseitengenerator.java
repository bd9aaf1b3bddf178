package de.elrovan.datenbank.webseite;

import com.google.inject.Injector;

import de.elrovan.datenbank.dbmodel.BeanFactory;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.api.SupportedLanguage;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Diese Klasse ist dafür da, die Seite über die All-Time Exoplaneten Entdeckerhistorie zu generieren
 */
public class ExoplanetenJagdtWebseitengenerator {

    private final String templateFileName = "template";
    private final String ausgabeDateiName = "exoplanet_hunt_history";
    private final ILogging logger;
    private final ExoplanetenJagdtDataCollector exoplanetenJagdtDataCollector;
    private final ElrovanInfoCollector infoCollector;
    private final ISprachcontainer i18n;

    public ExoplanetenJagdtWebseitengenerator() {
        logger = LoggingFactory.getLoggerForClass(this.getClass());
        final Injector injector = BeanFactory.getInjector();
        i18n = SprachcontainerFabrik.getSprachcontainer();
        exoplanetenJagdtDataCollector = new ExoplanetenJagdtDataCollector(injector);
        infoCollector = new ElrovanInfoCollector(injector);
    }

    public void generiereExoplanetenJagdtWebseite() {

        // Saved so the finally block can put the container back, since setAktuelleSprache changes
        // state that other callers of the container also see.
        final SupportedLanguage aktuelleSprache = i18n.getAktuelleSprache();

        try {
            // Loaded once before the loop; both language versions show the same entries and differ
            // only in their translated texts.
            final List<ExoplanetenJagdtDto> exoplanetenJagdtDaten = exoplanetenJagdtDataCollector
                    .getExoplanetenJagdtDaten();

            for (final String language : Arrays.asList("de", "en")) {
                // For "de" this yields webseite/template_de.html, relative to the working
                // directory.
                final String ladeDateiName = "webseite" + File.separator + templateFileName + "_" + language + ".html";
                // lese die Datei
                final List<String> lines = Files.readAllLines(new File(ladeDateiName).toPath(), StandardCharsets.UTF_8);
                final List<String> linesMitEinträgen = new ArrayList<>();

                // Must run before the lines are processed, because every i18n.getString call below
                // uses the language that is current at that moment.
                i18n.setAktuelleSprache(
                        ("de".equalsIgnoreCase(language) ? SupportedLanguage.DE : SupportedLanguage.EN));

                for (final String line : lines) {
                    // The whole marker line is replaced, so any other text on it is dropped; the
                    // header row has three columns, matching the three cells of each entry row.
                    if (line.contains("TODO TABELE")) {
                        linesMitEinträgen.add("<tr><th>" + i18n.getString("webseite_m1") + "</th>" + "<th>"
                                + i18n.getString("webseite_m2") + " / " + i18n.getString("webseite_m3") + "</th>"
                                + "<th>" + i18n.getString("webseite_m14") + "</th></tr>");
                        for (final ExoplanetenJagdtDto dto : exoplanetenJagdtDaten) {
                            final String beschreibung;
                            // Entries without parameters use the plain key lookup; otherwise the
                            // parameters are passed to fill the translated text.
                            if (dto.getBeschreibungParameter() == null) {
                                beschreibung = i18n.getString(dto.getBeschreibungAlsKey());
                            } else {
                                beschreibung = i18n.getString(dto.getBeschreibungAlsKey(),
                                        dto.getBeschreibungParameter());
                            }
                            final StringBuilder builder = new StringBuilder();
                            builder.append("<tr><td>").append(dto.getJahr()).append("</td>");
                            builder.append("<td><a href=\"").append(dto.getLink()).append("\">").append(beschreibung)
                                    .append("</a>").append("</td><td>").append(dto.getZusatzInfo()).append("</td></tr>");
                            linesMitEinträgen.add(builder.toString());
                        }
                    } else if (line.contains("TODO HINWEIS")) {
                        // Writes one sentence naming the version, then a list of three counts,
                        // then the generation time.
                        linesMitEinträgen.add(i18n.getString("webseite_m8") + " "
                                + infoCollector.getElrovanVersion() + " " + i18n.getString("webseite_m9")
                                + "<br>");
                        linesMitEinträgen.add("<ul>");
                        linesMitEinträgen.add("<li>" + infoCollector.getAnzahlExoplaneten() + " "
                                + i18n.getString("webseite_m10") + "</li>");
                        linesMitEinträgen.add("<li>" + infoCollector.getAnzahlExoplanetenProjekte() + " "
                                + i18n.getString("webseite_m11") + "</li>");
                        linesMitEinträgen.add("<li>" + infoCollector.getAnzahlExoplanetenEntdecker() + " "
                                + i18n.getString("webseite_m12") + "</li>");
                        linesMitEinträgen.add("</ul>");
                        // Instant.now() is the UTC moment of generation, so each run stamps a new
                        // time.
                        linesMitEinträgen.add("<br><br>" + i18n.getString("webseite_m41", Instant.now()));
                    } else {
                        linesMitEinträgen.add(line);
                    }
                }
                // Files.write with no options creates the file or truncates an existing one; the
                // temp directory must already exist, otherwise an IOException is thrown.
                final Path ausgabePath = new File("temp" + File.separator + ausgabeDateiName + "_" + language + ".html")
                        .toPath();
                Files.write(ausgabePath, linesMitEinträgen, StandardCharsets.UTF_8);
            }
        } catch (final IOException e) {
            // The exception ends the language loop, so if the German file fails the English file
            // is not written; it is only logged, not rethrown.
            logger.error(e);
        } finally {
            try {
                // setAktuelleSprache declares IOException, hence the nested try inside finally.
                i18n.setAktuelleSprache(aktuelleSprache);
            } catch (final IOException e1) {
                logger.error(e1);
            }
        }
    }

}
