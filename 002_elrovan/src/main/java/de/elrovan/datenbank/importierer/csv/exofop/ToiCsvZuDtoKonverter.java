/*
 * Converts an ExoFOP TOI CSV export into one CsvDto per data row. leseDtos skips comment and blank
 * lines, takes the first remaining row as the header and records each column name's index in the
 * shared spalten map, which text and zahl then use to look up cells by name. getDtoFuerZeile
 * derives planet and star names from the TOI number, picks the disposition, copies the numeric
 * values and adds a catalogue planet name found at the start of the comment. A row that throws is
 * logged and dropped, and the remaining rows are still read.
 */
package de.elrovan.datenbank.importierer.csv.exofop;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;

import de.elrovan.core.Check;
import de.elrovan.datenbank.importierer.csv.base.CsvDto;
import de.elrovan.datenbank.importierer.csv.base.CsvZuDtoKonverterStrategie;
import de.elrovan.datenbank.importierer.csv.base.FileHeaderNotCompleteException;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Liest die TOI-Liste von ExoFOP-TESS. RA steht dort als hh:mm:ss, Dec als ±dd:mm:ss. Nennt der
 * Kommentar einen Planetennamen eines bekannten Katalogs (z.B. "pi Men c"), wird er als weiterer
 * Name von Planet und Stern uebernommen.
 */
public final class ToiCsvZuDtoKonverter implements CsvZuDtoKonverterStrategie {

    /** Planetenname am Anfang des Kommentars: Sternname, Leerzeichen, Buchstabe */
    private static final Pattern PLANETENNAME = Pattern.compile("^(.+?) ([b-z])(?=$|[\\s,;.])");

    private final ILogging logging = LoggingFactory.getLoggerForClass(getClass());
    private final Katalogerkenner katalogerkenner;
    /**
     * Maps column name to index from the header row; the instance keeps it across calls and clears
     * it at the start of each leseDtos.
     */
    private final Map<String, Integer> spalten = new HashMap<>();

    public ToiCsvZuDtoKonverter(final Katalogerkenner katalogerkenner) {
        this.katalogerkenner = katalogerkenner;
    }

    @Override
    public List<CsvDto> leseDtos(final File aFile) throws IOException {
        final List<CsvDto> ergebnis = new ArrayList<>();
        spalten.clear();
        try (CSVReader reader = new CSVReaderBuilder(Files.newBufferedReader(aFile.toPath(), StandardCharsets.UTF_8)).build()) {
            for (final String[] zeile : reader.readAll()) {
                // Rows starting with "#" are comments, and a single blank cell is an empty line.
                if (zeile.length == 0 || zeile[0].startsWith("#") || (zeile.length == 1 && zeile[0].isBlank())) {
                    continue;
                }
                // The empty map shows that no header has been seen yet, so the first non-comment
                // row becomes the header.
                if (spalten.isEmpty()) {
                    for (int i = 0; i < zeile.length; i++) {
                        spalten.put(zeile[i].trim(), i);
                    }
                    // A header without these columns aborts the whole read, because this throw
                    // lies outside the per-row catch.
                    if (!spalten.containsKey("TOI") || !spalten.containsKey("TIC ID")) {
                        throw new FileHeaderNotCompleteException("columns 'TOI' and 'TIC ID' expected");
                    }
                    continue;
                }
                // Any RuntimeException from one row, such as a bad number or date, drops only that
                // row.
                try {
                    ergebnis.add(getDtoFuerZeile(zeile));
                } catch (final RuntimeException e) {
                    logging.error("Zeile fehlerhaft: '" + Arrays.toString(zeile) + "'", e);
                }
            }
        } catch (final CsvException e) {
            throw new IOException(e);
        }
        return ergebnis;
    }

    private CsvDto getDtoFuerZeile(final String[] zeile) {
        final CsvDto dto = new CsvDto();
        dto.setToiList(true);
        final String toi = text(zeile, "TOI");
        final String tic = text(zeile, "TIC ID");
        // "700.01" gives planet "TOI-700.01" and star "TOI-700"
        dto.setPlanetName("TOI-" + toi);
        // Without a dot the whole TOI value is used; an empty TOI cell gives null, and the
        // resulting exception drops the row.
        dto.setSternName("TOI-" + toi.substring(0, toi.indexOf('.') < 0 ? toi.length() : toi.indexOf('.')));
        dto.getWeitereSternnamen().add("TIC " + tic);
        final String tfopwg = text(zeile, "TFOPWG Disposition");
        // The TFOPWG disposition takes precedence; TESS Disposition is used only when the TFOPWG
        // cell is empty or missing.
        dto.setPlanetExofopDisposition(Check.isFilled(tfopwg) ? tfopwg : text(zeile, "TESS Disposition"));
        final ExofopPlanetStatus status = ExofopPlanetStatus.parse(dto.getPlanetExofopDisposition());
        // Only CP and KP count as confirmed; candidates, false positives and unknown codes are
        // stored as unconfirmed.
        dto.setPlanetEntdeckungBestaetigt(status.isConfirmedPlanet() || status.isKnownPlanet());
        dto.setSternRa(text(zeile, "RA"));
        dto.setSternDecl(text(zeile, "Dec"));
        dto.setPlanetTransitBjd(zahl(zeile, "Epoch (BJD)"));
        dto.setPlanetTransitBjdError(zahl(zeile, "Epoch (BJD) err"));
        dto.setPlanetUmlaufszeit(zahl(zeile, "Period (days)"));
        dto.setPlanetUmlaufszeitError(zahl(zeile, "Period (days) err"));
        final Double radiusErde = zahl(zeile, "Planet Radius (R_Earth)");
        if (radiusErde != null) {
            // The file gives Earth radii; the DTO gets Jupiter radii through the factor defined in
            // CtoiCsvZuDtoKonverter.
            dto.setPlanetRadius(radiusErde * CtoiCsvZuDtoKonverter.ERDRADIUS_IN_JUPITERRADIEN);
        }
        dto.setPlanetTemperatur(zahl(zeile, "Planet Equil Temp (K)"));
        dto.setSternEntfernungInPc(zahl(zeile, "Stellar Distance (pc)"));
        dto.setSternTemperatur(zahl(zeile, "Stellar Eff Temp (K)"));
        dto.setSternRadius(zahl(zeile, "Stellar Radius (R_Sun)"));
        dto.setSternMasse(zahl(zeile, "Stellar Mass (M_Sun)"));
        dto.setSternMetallizitaet(zahl(zeile, "Stellar Metallicity"));
        dto.setSternSh(zahl(zeile, "TESS Mag"));
        dto.setPlanetEntdeckungsmethode("Transit-Suchmethode");
        final String erstellt = text(zeile, "Date TOI Alerted (UTC)");
        // Only the first ten characters, the ISO date, are parsed, e.g. "2019-07-24 15:30:00"
        // gives midnight of 2019-07-24 and year "2019"; a shorter value is ignored.
        if (Check.isFilled(erstellt) && erstellt.length() >= 10) {
            final LocalDate datum = LocalDate.parse(erstellt.substring(0, 10));
            dto.setExofopEntryCreated(Timestamp.valueOf(datum.atStartOfDay()));
            dto.setPlanetEntdeckungsjahr(String.valueOf(datum.getYear()));
        }
        final String kommentar = text(zeile, "Comments");
        if (Check.isFilled(kommentar)) {
            final Matcher matcher = PLANETENNAME.matcher(kommentar);
            // The regex takes the shortest text before a space and a lowercase letter b to z that
            // ends the word, e.g. "pi Men c, known planet" gives "pi Men" and "c". The names are
            // added only if Katalogerkenner finds a catalogue for the star part.
            if (matcher.find() && katalogerkenner.ermittleKatalog(matcher.group(1)).isPresent()) {
                dto.getWeiterePlanetennamen().add(matcher.group(1) + " " + matcher.group(2));
                dto.getWeitereSternnamen().add(matcher.group(1));
            }
        }
        dto.setPlanetEntdecker(new HashSet<>());
        return dto;
    }

    private String text(final String[] zeile, final String spalte) {
        final Integer index = spalten.get(spalte);
        // Missing columns and rows shorter than the header both give null instead of an exception.
        if (index == null || index >= zeile.length) {
            return null;
        }
        final String wert = zeile[index].trim();
        return wert.isEmpty() ? null : wert;
    }

    private Double zahl(final String[] zeile, final String spalte) {
        final String wert = text(zeile, spalte);
        // Double.valueOf throws NumberFormatException on non-numeric text, which drops the row in
        // leseDtos.
        return wert == null ? null : Double.valueOf(wert);
    }
}
