/*
 * Reads the ExoFOP CTOI CSV into one CsvDto per candidate. Comment and blank rows are skipped. The
 * first remaining row is taken as the header and sets the column-name-to-index map, which all
 * later lookups use by name. A header without "CTOI" and "TIC ID" aborts the whole read. A data
 * row that fails to convert is logged and skipped. Rows without a value for a column simply leave
 * that DTO field empty.
 */
package de.elrovan.datenbank.importierer.csv.exofop;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datenbank.ads.ExoplanetenEntdecker;
import de.elrovan.datenbank.importierer.csv.base.CsvDto;
import de.elrovan.datenbank.importierer.csv.base.CsvZuDtoKonverterStrategie;
import de.elrovan.datenbank.importierer.csv.base.FileHeaderNotCompleteException;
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

/**
 * Liest die CTOI-Liste von ExoFOP-TESS. RA und Dec stehen dort in Grad, der Planetenradius in
 * Erdradien; er wird in Jupiterradien umgerechnet, wie die Datenbank Planetenradien fuehrt.
 */
public final class CtoiCsvZuDtoKonverter implements CsvZuDtoKonverterStrategie {

    /** Erdradius in Jupiterradien */
    static final double ERDRADIUS_IN_JUPITERRADIEN = 0.08921;

    private final ILogging logging = LoggingFactory.getLoggerForClass(getClass());
    /**
     * Instance state shared by leseDtos and the helpers. It is empty until the header row is read.
     */
    private final Map<String, Integer> spalten = new HashMap<>();

    @Override
    public List<CsvDto> leseDtos(final File aFile) throws IOException {
        final List<CsvDto> ergebnis = new ArrayList<>();
        // Cleared on every call, so each file is matched against its own header.
        spalten.clear();
        try (CSVReader reader = new CSVReaderBuilder(Files.newBufferedReader(aFile.toPath(), StandardCharsets.UTF_8)).build()) {
            for (final String[] zeile : reader.readAll()) {
                // Empty rows, rows whose first cell starts with "#" and rows of one blank cell are
                // skipped before the header check. A comment block above the header is therefore
                // never taken as the header.
                if (zeile.length == 0 || zeile[0].startsWith("#") || (zeile.length == 1 && zeile[0].isBlank())) {
                    continue;
                }
                if (spalten.isEmpty()) {
                    for (int i = 0; i < zeile.length; i++) {
                        // Header names are trimmed. For a repeated name the later column index
                        // wins.
                        spalten.put(zeile[i].trim(), i);
                    }
                    if (!spalten.containsKey("CTOI") || !spalten.containsKey("TIC ID")) {
                        // Thrown outside the per-row try block, so it ends the whole read instead
                        // of skipping one row.
                        throw new FileHeaderNotCompleteException("columns 'CTOI' and 'TIC ID' expected");
                    }
                    continue;
                }
                try {
                    ergebnis.add(getDtoFuerZeile(zeile));
                } catch (final RuntimeException e) {
                    logging.error("Zeile fehlerhaft: '" + Arrays.toString(zeile) + "'", e);
                }
            }
        } catch (final CsvException e) {
            // A CSV parse error is wrapped, so callers deal only with IOException.
            throw new IOException(e);
        }
        return ergebnis;
    }

    private CsvDto getDtoFuerZeile(final String[] zeile) {
        final CsvDto dto = new CsvDto();
        final String tic = text(zeile, "TIC ID");
        // The star gets "TIC <id>" as its main name and again among its further names. The planet
        // gets "TIC <ctoi>", and "TOI-<toi>" is added when a TOI is present.
        dto.setSternName("TIC " + tic);
        dto.getWeitereSternnamen().add("TIC " + tic);
        dto.setPlanetName("TIC " + text(zeile, "CTOI"));
        final String toi = text(zeile, "TOI");
        if (Check.isFilled(toi)) {
            dto.getWeiterePlanetennamen().add("TOI-" + toi);
        }
        final String tfopwg = text(zeile, "TFOPWG Disposition");
        // The TFOPWG disposition is used when filled; otherwise the user disposition is used. A
        // confirmed or known planet status marks the discovery as confirmed.
        dto.setPlanetExofopDisposition(Check.isFilled(tfopwg) ? tfopwg : text(zeile, "User Disposition"));
        final ExofopPlanetStatus status = ExofopPlanetStatus.parse(dto.getPlanetExofopDisposition());
        dto.setPlanetEntdeckungBestaetigt(status.isConfirmedPlanet() || status.isKnownPlanet());
        // RA and Dec are passed on as the trimmed text from the file, without any conversion.
        dto.setSternRa(text(zeile, "RA"));
        dto.setSternDecl(text(zeile, "Dec"));
        dto.setPlanetTransitBjd(zahl(zeile, "Epoch (BJD)"));
        dto.setPlanetTransitBjdError(zahl(zeile, "Epoch (BJD) Error"));
        dto.setPlanetUmlaufszeit(zahl(zeile, "Period (days)"));
        dto.setPlanetUmlaufszeitError(zahl(zeile, "Period (days) Error"));
        final Double radiusErde = zahl(zeile, "Radius (R_Earth)");
        if (radiusErde != null) {
            dto.setPlanetRadius(radiusErde * ERDRADIUS_IN_JUPITERRADIEN);
        }
        dto.setPlanetTemperatur(zahl(zeile, "Equilibrium Temp (K)"));
        dto.setSternEntfernungInPc(zahl(zeile, "Stellar Distance (pc)"));
        dto.setSternTemperatur(zahl(zeile, "Stellar Eff Temp (K)"));
        dto.setSternRadius(zahl(zeile, "Stellar Radius (R_Sun)"));
        dto.setSternMasse(zahl(zeile, "Stellar Mass (M_Sun)"));
        dto.setPlanetEntdeckungsmethode("Transit-Suchmethode");
        final String erstellt = text(zeile, "Date Created");
        // Only the first 10 characters are parsed as an ISO yyyy-MM-dd date, so any time part is
        // ignored. The created timestamp is midnight of that day, and the discovery year is that
        // day's year.
        if (Check.isFilled(erstellt) && erstellt.length() >= 10) {
            final LocalDate datum = LocalDate.parse(erstellt.substring(0, 10));
            dto.setExofopEntryCreated(Timestamp.valueOf(datum.atStartOfDay()));
            dto.setPlanetEntdeckungsjahr(String.valueOf(datum.getYear()));
        }
        dto.setNotiz(text(zeile, "Notes"));
        final HashSet<ExoplanetenEntdecker> entdecker = new HashSet<>();
        final String quelle = text(zeile, "Source");
        if (Check.isFilled(quelle)) {
            // Projekte werden mit leerem Vornamen und ihrem Datenbanknamen gefuehrt
            entdecker.add(new ExoplanetenEntdecker("", EntdeckerProjekte.PLANET_HUNTERS_TESS.getNameInDatabase().equalsIgnoreCase(quelle)
                    ? EntdeckerProjekte.PLANET_HUNTERS_TESS.getNameInDatabase() : quelle));
        }
        dto.setPlanetEntdecker(entdecker);
        return dto;
    }

    private String text(final String[] zeile, final String spalte) {
        final Integer index = spalten.get(spalte);
        // A missing column, a short row or a blank cell all give null, which leaves the matching
        // DTO field unset.
        if (index == null || index >= zeile.length) {
            return null;
        }
        final String wert = zeile[index].trim();
        return wert.isEmpty() ? null : wert;
    }

    private Double zahl(final String[] zeile, final String spalte) {
        final String wert = text(zeile, spalte);
        // Double.valueOf throws NumberFormatException on text that is not a number, which drops
        // the row in leseDtos.
        return wert == null ? null : Double.valueOf(wert);
    }
}
