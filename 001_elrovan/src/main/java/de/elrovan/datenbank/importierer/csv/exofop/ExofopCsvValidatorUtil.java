package de.elrovan.datenbank.importierer.csv.exofop;

import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;
import com.opencsv.exceptions.CsvValidationException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stellt Methoden zur Validierung der ExoFOP-CSV-Datei zur Verfügung.
 */
public final class ExofopCsvValidatorUtil {

    /**
     * Privater Konstruktor, um Instanziierung zu verhindern.
     */
    private ExofopCsvValidatorUtil() {}
    
    /**
     * Validiert die gesamte CSV-Datei auf strukturelle Konsistenz (Header und Spaltenanzahl pro Zeile).
     *
     * @param csvFile Die zu validierende Datei.
     * @throws ExofopCsvValidationException Wenn ein Validierungsfehler auftritt.
     * @throws IOException Bei Lese- oder Dateisystemfehlern.
     */
    public static void validate(File csvFile) throws ExofopCsvValidationException, IOException {
        // The same reader serves both steps, so the header must be read first and the row check
        // then resumes right after it; closing the reader here also releases the file.
        try (CSVReader reader = new CSVReaderBuilder(java.nio.file.Files.newBufferedReader(csvFile.toPath(), StandardCharsets.UTF_8)).build()) {

            // 1. Validierung des Headers
            String[] header = leseHeader(reader, csvFile.getName());
            pruefeDoppelteSpalten(header, csvFile.getName());

            // 2. Einmaliger Durchlauf für die Validierung der Spaltenanzahl in jeder Zeile.
            pruefeZeilenSpaltenanzahl(reader, header.length, csvFile.getName());
        }
    }

    /**
     * Liest die erste nicht-leere, nicht-Kommentar-Zeile als Header.
     */
    private static String[] leseHeader(CSVReader reader, String dateiname) throws ExofopCsvValidationException, IOException {
        try {
            String[] zeile;
            // Leere Zeilen und Kommentare vor dem Header überspringen.
            do {
                // readNext returns null at end of file; breaking before the loop condition keeps
                // zeile[0] from being read on null.
                zeile = reader.readNext();
                if (zeile == null) break; // Ende der Datei erreicht
            } while (zeile.length == 0 || (zeile.length == 1 && zeile[0].isBlank()) || zeile[0].startsWith("#"));
            
            if (zeile != null) {
                 // A header needs at least 20 fields; with fewer, the file is rejected before any
                 // row is read.
                 if(zeile.length < 20) throw new ExofopCsvValidationException("CSV-Datei " + dateiname + " hat nur " + zeile.length + " Spalten im Header!");
                 return zeile;
            } else {
                 throw new ExofopCsvValidationException("CSV-Datei " + dateiname + " ist leer oder besitzt keinen Header!");
            }
        } catch(CsvValidationException e) {
           // Wrapped as IOException, so callers see a malformed header line as a read error rather
           // than a validation failure.
           throw new IOException("CSV-Validierungsfehler beim Lesen des Headers in Datei " + dateiname, e);
        }
    }

    /**
     * Überprüft den Header auf doppelte, aber nicht leere Spaltennamen.
     */
    private static void pruefeDoppelteSpalten(String[] header, String dateiname) throws ExofopCsvValidationException {
        Set<String> spaltenNamen = new HashSet<>();
        List<String> duplikate = new ArrayList<>();
        for (String spalte : header) {
            // Blank names may repeat freely; add returns false from the second occurrence on, so a
            // name seen three times is listed twice.
            if (!spalte.isBlank() && !spaltenNamen.add(spalte)) {
                duplikate.add(spalte);
            }
        }
        if (!duplikate.isEmpty()) {
            throw new ExofopCsvValidationException("Header in Datei " + dateiname + " enthält doppelte Spalten: " + duplikate);
        }
    }
    
    /**
     * Überprüft in einem Durchlauf, ob jede Zeile die erwartete Spaltenanzahl besitzt.
     */
    private static void pruefeZeilenSpaltenanzahl(CSVReader reader, int erwarteteSpalten, String dateiname) throws ExofopCsvValidationException, IOException {
        String[] zeile;
        // Counts records from readNext, not physical lines: blank or comment lines before the
        // header are not counted, and a quoted multi-line field counts once.
        int zeilenNummer = 1; // Annahme: Header war Zeile 1.
        try {
            while ((zeile = reader.readNext()) != null) {
                // Incremented before the skip check, so skipped lines still advance the number.
                zeilenNummer++;
                // Leere Zeilen und Kommentare werden übersprungen.
                if(zeile.length == 0 || (zeile.length == 1 && zeile[0].isBlank()) || zeile[0].startsWith("#")) continue;

                // Requires an exact match: with a 25-field header, rows of 24 or 26 fields both
                // fail.
                if (zeile.length != erwarteteSpalten) {
                    throw new ExofopCsvValidationException("Falsche Spaltenanzahl in Datei " + dateiname + " in Zeile " + 
                        zeilenNummer + "! Erwartet: " + erwarteteSpalten + ", aber erhalten: " + zeile.length + 
                        ". Zeileninhalt: " + Arrays.toString(zeile));
                }
            }
        } catch (CsvException e) {
            // readNext threw before the increment, so this number is that of the last record read,
            // not the failing one.
            throw new IOException("Fehler beim Lesen der Zeile " + zeilenNummer + " in Datei " + dateiname, e);
        }
    }
}
