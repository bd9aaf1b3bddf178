/*
 * Names the downloaded CSV files; getFilename returns only the bare file name, so the caller must
 * add the directory.
 */
package de.elrovan.datenbank.importierer.csv.nasa;

/**
 * Dateinamen der heruntergeladenen CSV-Dateien.
 */
public enum CsvFileNames {

    CTOI_CANDIDATES("ctoi_candidates.csv"),
    NASA_EXOPLANETS("nasa_exoplanets.csv"),
    NASA_KEPLER_NAMES("nasa_kepler_names.csv"),
    NASA_K2_NAMES("nasa_k2_names.csv");

    private final String filename;

    CsvFileNames(final String filename) {
        this.filename = filename;
    }

    /**
     * @return Dateiname ohne Verzeichnis
     */
    public String getFilename() {
        return filename;
    }
}
