/*
 * Exports a chosen group of database objects to a UTF-8 CSV file on a background thread and
 * reports progress to an export dialog. run() reads which selection kind is active in the dialog,
 * maps it to an ExportOption and calls exportiereCSV. That method gets data ids from
 * DatenIdSammler, reads each object from the repository and writes one semicolon-separated row per
 * object after a header. Each row is built by baueCsvZeile from a chain of helpers that always
 * append a trailing ';', so a missing value leaves an empty column rather than shifting later
 * ones. Notes and pictures are optional, and pictures are copied into a directory derived from the
 * CSV path.
 */
package de.elrovan.datenbank.exportierer.threads;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.dbmodel.api.ITimestampDAO;
import de.elrovan.datenbank.dbmodel.notizen.api.INotizenService;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.exportierer.api.IExportDialog;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.List;
import java.util.StringJoiner;

public final class ExportthreadCSV extends Thread {
    private final ISprachcontainer sprache;
    private final ILogging logging;
    /**
     * Target CSV file; its absolute path also decides where the pictures are copied.
     */
    private final File datei;
    /**
     * May be null: run() then returns at once, while a direct call to exportiereCSV skips all GUI
     * updates and includes notes and pictures.
     */
    private final IExportDialog ijf;
    private final ITimestampDAO timestampDAO;
    private final INotizenService notizService;
    private final IElrovanObjektRepository elrovanObjektRepository;
    private final IObjektnamenRepository objektnamenRepository;
    private final IKategorienRepository kategorienRepository;
    private final IDatenbankService datenbankService;
    /**
     * Supplies the homepage host name written into the CSV header.
     */
    private final KonfigurationDTO globaleKonfig;

    /**
     * Initialisiert einen Exportthread für eine CSV-Datei mit den Objekten der Datenbank
     *
     * @param datei File
     * @param ijf Das Ausgabefenster (Export-Dialog) welches den Status des Exports anzeigt, wenn es nicht null ist.
     * @param parameterDto ParameterDto
     * @param injectionDto InjectionDto
     * @param globaleKonfig KonfigurationDTO
     */
    public ExportthreadCSV(File datei, IExportDialog ijf, ParameterDto parameterDto, InjectionDto injectionDto, KonfigurationDTO globaleKonfig) {
        this.datei = datei;
        this.ijf = ijf;
        this.sprache = parameterDto.getSprache();
        this.timestampDAO = injectionDto.getTimestampDAO();
        this.notizService = injectionDto.getNotizenService();
        this.elrovanObjektRepository = injectionDto.getElrovanObjektRepository();
        this.objektnamenRepository = injectionDto.getObjektnamenRepository();
        this.kategorienRepository = injectionDto.getKategorienRepository();
        this.datenbankService = injectionDto.getDatenbankService();
        this.logging = LoggingFactory.getLoggerForClass(getClass());
        this.globaleKonfig = globaleKonfig;
    }

    /**
     * Führt den Export der Datenbankinhalte als CSV-Datei durch
     */
    @Override
    public void run() {
        // run() needs both, because without a file nothing can be written and without the dialog
        // there is no selection to read; the thread then ends without any output.
        if (datei == null || ijf == null) {
            return;
        }
        boolean success;
        // Locks the dialog buttons and shows a wait cursor for the whole export; the catch below
        // does not rethrow, so both are restored even after a RuntimeException.
        ijf.setButtonEnable(false);
        ijf.setCursurWait(true);

        try {
            // Stays false when no selection kind is active, so exportEnde then reports a failure.
            success = false;
            // Selection kinds are checked in a fixed order, and only the first active one is used.
            if (ijf.objektIsSelected()) {
                success = exportiereCSV(ExportOption.EINZELNES_OBJEKT, ijf.getAuswahlObjekt());
            } else if (ijf.kategorieIsSelected()) {
                // When the chosen category equals the localized text under key db_m250, all
                // objects are exported with an empty selection string instead of filtering by
                // category.
                if (!ijf.getAuswahlKategorie().equals(sprache.getString("db_m250"))) {
                    success = exportiereCSV(ExportOption.KATEGORIE, ijf.getAuswahlKategorie());
                } else {
                    success = exportiereCSV(ExportOption.ALLE_OBJEKTE, "");
                }
            } else if (ijf.autorIsSelected()) {
                success = exportiereCSV(ExportOption.OBJEKTE_VON_AUTOR, ijf.getAuswahlAutor());
            } else if (ijf.tagIsSelected()) {
                success = exportiereCSV(ExportOption.OBJEKTE_FUER_DATUM, ijf.getAuswahlTag());
            } else if (ijf.zeitraumIsSelected()) {
                success = exportiereCSV(ExportOption.OBJEKTE_NACH_DATUM, ijf.getAuswahlZeitraum());
            }
            // Reached only without a RuntimeException; after one, the dialog gets the error title
            // from loggAndShowException instead of the end report.
            ijf.exportEnde(success, sprache.getString("db_m258"), datei);
        } catch (RuntimeException e) {
            loggAndShowException(e);
        }

        ijf.setButtonEnable(true);
        ijf.setCursurWait(false);
    }

    /**
     * Puts the localized error title into the dialog output and writes the full exception to the
     * log.
     */
    private void loggAndShowException(Exception e) {
        ijf.setAusgabe(sprache.getString("db_f96_titel"));
        logging.error(e);
    }

    /**
     * Exportiert eine Gruppe der registrierten Objekte als CSV-Datei in die beim Erzeugen angegebene Datei. Die Gruppe
     * wird durch {@code option} und {@code auswahl} festgelegt
     *
     * @param option Eine Konstante der ExportOption, die die Auswahlart des zu exportierenden Objektbereichs vorgibt
     * @param auswahl Ein String, der zur Auswahl entsprechend der gewählten {@code option} benötigte Daten enthält. Ist
     * {@code option} {@code ExportOption.ALLE_OBJEKTE} so sollte hier ein Leerstring übergeben werden
     * @return Der Rückgabewert ist genau dann {@code false} wenn bei der Erstellung der Datei ein Fehler aufgetreten ist
     */
    public boolean exportiereCSV(ExportOption option, String auswahl) {
        IElrovanObjekt objekt;
        long zeit;
        List<Integer> datenIds;

        try {
            // Ids are collected before the file is opened, so a failure here leaves an existing
            // file untouched.
            datenIds = new DatenIdSammler(timestampDAO, objektnamenRepository, kategorienRepository, datenbankService) //
                    .getDatenIdsForExportOption(option, auswahl);

            // With the default open options an existing file is truncated; try-with-resources
            // closes the writer even when a row fails, keeping the rows written so far.
            try (BufferedWriter dateiWriter = Files.newBufferedWriter(datei.toPath(), StandardCharsets.UTF_8)) {
                schreibeCsvHeader(dateiWriter);
                // Start time is taken after the header, and the remaining-time estimate is
                // measured from it.
                zeit = System.currentTimeMillis();
                // Without a dialog, notes and pictures are always included.
                boolean notizenExportieren = ijf == null || ijf.isNotizenExportieren();
                boolean bilderExportieren = ijf == null || ijf.isBilderExportieren();
                // The picture directory is the absolute CSV path with its last five characters
                // removed.
                Path bilderDir = Path.of(datei.getAbsolutePath().substring(0, datei.getAbsolutePath().length() - 5));

                for (int i = 0; i < datenIds.size(); i++) {
                    // Objects are read one at a time by data id, in the order the collector
                    // returned them.
                    objekt = elrovanObjektRepository.read(datenIds.get(i));

                    aktualisiereGuiStart(objekt);

                    String csvZeile = baueCsvZeile(objekt, notizenExportieren, bilderExportieren, bilderDir);

                    // in CSV-Datei schreiben
                    dateiWriter.write(csvZeile);
                    dateiWriter.newLine();

                    aktualisiereGuiFortschritt(i, datenIds.size(), zeit);
                }
            }
        } catch (IOException | SQLException e) {
            // Logs the option and selection for context and reports failure; RuntimeExceptions are
            // not caught here and reach run().
            logging.error("exportiereCSV(" + option + "," + auswahl + ")", e);
            return false;
        }
        return true;
    }

    // CSV-Header für den Export
    private void schreibeCsvHeader(BufferedWriter fw) throws IOException {
        // Every header line starts with '//'.
        fw.write("//Elrovan CSV Export Version 1.3\n");
        fw.write("//" + sprache.getString("autor") + "\n");
        fw.write("//Homepage: https://www." + globaleKonfig.getHomepageHostname() + "\n");
        fw.write("//\n");
        // Column titles in row order, which must stay in step with the appends in baueCsvZeile and
        // its helpers; the bracketed entries mark list-valued fields, and key db_m238 is used for
        // two adjacent columns.
        fw.write(
                "//[Name1, Name2, ...];" + sprache.getString("db_m16") + ";" + sprache.getString("db_m71") + ";" //
                        + sprache.getString("sim_gui79") + ";" + sprache.getString("db_m97") + ";" + sprache.getString("db_m100") //
                        + ";" + sprache.getString("db_m103") + ";" + sprache.getString("db_m104") + ";" + sprache.getString("db_m111") //
                        + ";" + sprache.getString("db_m115") + ";" + sprache.getString("db_m112") + ";" + sprache.getString("db_m116") //
                        + "/" + sprache.getString("db_m117") + ";" + sprache.getString("db_m108") + ";" + sprache.getString("db_m127") //
                        + ";" + sprache.getString("db_m126") + ";" + sprache.getString("db_m451") + ";" + sprache.getString("db_m54") //
                        + ";" + sprache.getString("sim_m26") + ";" + sprache.getString("db_m120") + ";" + sprache.getString("db_m110") //
                        + ";" + sprache.getString("db_m412") + ";" + sprache.getString("db_m238") + ";" + sprache.getString("db_m238") //
                        + ";" + sprache.getString("sim_m62") + ";" + sprache.getString("sim_m64") + ";" + sprache.getString("db_m122") //
                        + ";" + sprache.getString("db_m123") + ";" + sprache.getString("db_m124") + ";" + sprache.getString("db_m288") //
                        + ";RA;DECL;" + sprache.getString("db_m109") + ";" + sprache.getString("db_m128") + ";" //
                        + sprache.getString("db_m421") + ";" + sprache.getString("db_m138") + ";" + sprache.getString("db_m139") //
                        + ";[" + sprache.getString("db_m284") + "];[" + sprache.getString("db_m210") + "];");
        fw.newLine();
        fw.write("//\n");
    }

    /**
     * Builds one row: names, category and type first, then the helper groups, then orbited object,
     * author and timestamp, and last the notes and pictures columns.
     */
    private String baueCsvZeile(IElrovanObjekt objekt, boolean notizenExportieren, boolean bilderExportieren, Path bilderDir) {
        StringBuilder csvZeile = new StringBuilder();
        // The category name chooses the units in the helpers and is compared against fixed German
        // names.
        String aktuelleKategorie = objekt.getCategory().getKategorienName();

        csvZeile.append(objekt.getObjektNamen().toString()).append(";");
        csvZeile.append(aktuelleKategorie).append(";");
        csvZeile.append(objekt.getObjekttyp()).append(";");
        haengeEntfernungAn(csvZeile, objekt, aktuelleKategorie);
        haengeDurchmesserAn(csvZeile, objekt, aktuelleKategorie);
        haengeMasseAn(csvZeile, objekt, aktuelleKategorie);
        haengeOrbitAn(csvZeile, objekt, aktuelleKategorie);
        haengeKlassifizierungAn(csvZeile, objekt);
        haengeEntdeckerAn(csvZeile, objekt);
        csvZeile.append(objekt.getUmkreistObjekt()).append(";");
        csvZeile.append(objekt.getAutor()).append(";");
        csvZeile.append(objekt.getStamp().toString()).append(";");
        // Notes are written only when enabled and the object's own note is non-empty. The text
        // comes from the notes service, looked up by data id, and is wrapped in brackets. The
        // separator after it is appended in every case, so the column count stays fixed.
        if (notizenExportieren && !objekt.getNotiz().isEmpty()) {
            csvZeile.append("[").append(notizService.getByDatenid(objekt.getDatenid())).append("]");
        }
        csvZeile.append(";");
        // When pictures are disabled the column stays empty, but its separator is still written.
        if (bilderExportieren) {
            kopiereUndHaengeBilderAn(csvZeile, objekt, bilderDir);
        }
        csvZeile.append(";");
        return csvZeile.toString();
    }

    private void haengeEntfernungAn(StringBuilder csvZeile, IElrovanObjekt objekt, String aktuelleKategorie) {
        // Light years are the default unit; moons use kilometres, and planets, asteroids, comets
        // and brown dwarfs use the localized unit under key db_m83. A star with distance 4.2 gives
        // '4.2 Ly', and zero or less leaves the column empty.
        String einheit = "Ly";
        if ("Monde".equals(aktuelleKategorie)) {
            einheit = "Km";
        } else if ("Planeten".equals(aktuelleKategorie) || "Asteroiden".equals(aktuelleKategorie) || "Kometen".equals(aktuelleKategorie)
                || "Braune Zwerge".equals(aktuelleKategorie)) {
            einheit = sprache.getString("db_m83");
        }
        if (objekt.getEntfernung() > 0) {
            csvZeile.append(objekt.getEntfernung()).append(" ").append(einheit);
        }
        csvZeile.append(";");
    }

    /**
     * Writes two columns: the diameter in a unit chosen by category, with "'" for all other
     * categories, and then the galaxy diameter in ly; each stays empty when not positive.
     */
    private void haengeDurchmesserAn(StringBuilder csvZeile, IElrovanObjekt objekt, String aktuelleKategorie) {
        String einheit;
        if ("Monde".equals(aktuelleKategorie) || "Asteroiden".equals(aktuelleKategorie) || "Kometen".equals(aktuelleKategorie)
                || "Meteoriten und Krater".equals(aktuelleKategorie)) {
            einheit = "Km";
        } else if ("Planeten".equals(aktuelleKategorie) || "Braune Zwerge".equals(aktuelleKategorie)) {
            einheit = sprache.getString("db_m99");
        } else if ("Sterne".equals(aktuelleKategorie)) {
            einheit = sprache.getString("db_m98");
        } else {
            einheit = "'";
        }

        if (objekt.getDurchmesser() > 0) {
            csvZeile.append(objekt.getDurchmesser()).append(" ").append(einheit);
        }
        csvZeile.append(";");

        if (objekt.getGalaxienDurchmesserInLy() > 0) {
            csvZeile.append(objekt.getGalaxienDurchmesserInLy()).append(" ly");
        }
        csvZeile.append(";");
    }

    /**
     * Planets and brown dwarfs use the unit under key db_m102, the listed large-scale categories
     * use db_m101, and every other category uses kilograms.
     */
    private void haengeMasseAn(StringBuilder csvZeile, IElrovanObjekt objekt, String aktuelleKategorie) {
        String einheit;
        if ("Planeten".equals(aktuelleKategorie) || "Braune Zwerge".equals(aktuelleKategorie)) {
            einheit = sprache.getString("db_m102");
        } else if ("Sterne".equals(aktuelleKategorie) || "Sternhaufen".equals(aktuelleKategorie) || "Galaxien und Nebel".equals(aktuelleKategorie)
                || "Galaxienhaufen".equals(aktuelleKategorie) || "Sonstiges".equals(aktuelleKategorie)) {
            einheit = sprache.getString("db_m101");
        } else {
            einheit = "Kg";
        }

        if (objekt.getMasse() > 0) {
            csvZeile.append(objekt.getMasse()).append(" ").append(einheit);
        }
        csvZeile.append(";");
    }

    /**
     * Writes six columns: orbital period in days, eccentricity, albedo, temperature, speed and
     * apparent brightness. Each has a threshold below which the column stays empty: zero or less
     * for the first three, absolute zero for temperature, exactly zero for speed, and -100 or less
     * for brightness.
     */
    private void haengeOrbitAn(StringBuilder csvZeile, IElrovanObjekt objekt, String aktuelleKategorie) {
        if (objekt.getUmlaufszeit() > 0) {
            csvZeile.append(objekt.getUmlaufszeit()).append(" Tage");
        }
        csvZeile.append(";");

        if (objekt.getExzentritaet() > 0) {
            csvZeile.append(objekt.getExzentritaet());
        }
        csvZeile.append(";");

        if (objekt.getAlbedo() > 0) {
            csvZeile.append(objekt.getAlbedo());
        }
        csvZeile.append(";");

        // A value of exactly -273.15 counts as unknown. Stars and brown dwarfs are labelled Kelvin
        // and other categories °C, and the number itself is written without conversion.
        if (objekt.getTemperatur() > -273.15) {
            String einheit = "Sterne".equals(aktuelleKategorie) || "Braune Zwerge".equals(aktuelleKategorie) ? "Kelvin" : "°C";
            csvZeile.append(objekt.getTemperatur()).append(" ").append(einheit);
        }
        csvZeile.append(";");

        // Only zero is left out, so negative speeds are written.
        if (objekt.getGeschwindigkeit() != 0) {
            csvZeile.append(objekt.getGeschwindigkeit()).append(" km/s");
        }
        csvZeile.append(";");

        if (objekt.getScheinbareHelligkeit() > -100) {
            csvZeile.append(objekt.getScheinbareHelligkeit());
        }
        csvZeile.append(";");
    }

    /**
     * Writes nineteen columns. Each stays empty for an empty string, for "unbekannt", or for a
     * number at or below its threshold.
     */
    private void haengeKlassifizierungAn(StringBuilder csvZeile, IElrovanObjekt objekt) {
        if (!objekt.getEntdeckungsdatum().isEmpty()) {
            csvZeile.append(objekt.getEntdeckungsdatum());
        }
        csvZeile.append(";");

        if (!objekt.getEntdeckungsmethode().isEmpty()) {
            csvZeile.append(objekt.getEntdeckungsmethode());
        }
        csvZeile.append(";");

        if (!objekt.getEntdeckungsmethode().isEmpty()) {
            csvZeile.append(objekt.isEntdeckungBestaetigt());
        }
        csvZeile.append(";");

        // The spectral class is written with its second part after a single space.
        if (!"unbekannt".equals(objekt.getSpektralklasse())) {
            csvZeile.append(objekt.getSpektralklasse()).append(" ").append(objekt.getSpektralklasse2());
        }
        csvZeile.append(";");

        if (!"unbekannt".equals(objekt.getLeuchtkraftklasse())) {
            csvZeile.append(objekt.getLeuchtkraftklasse());
        }
        csvZeile.append(";");

        if (objekt.getMetallizitaet() > -100) {
            csvZeile.append(objekt.getMetallizitaet()).append(" Fe/H");
        }
        csvZeile.append(";");

        if (objekt.getAbsoluteHelligkeit() > -100) {
            csvZeile.append(objekt.getAbsoluteHelligkeit());
        }
        csvZeile.append(";");

        if (objekt.getBV() > -100) {
            csvZeile.append(objekt.getBV());
        }
        csvZeile.append(";");

        if (!objekt.getSternhaufenform().isEmpty()) {
            csvZeile.append(objekt.getSternhaufenform());
        }
        csvZeile.append(";");

        if (!objekt.getNebelform().isEmpty()) {
            csvZeile.append(objekt.getNebelform());
        }
        csvZeile.append(";");

        if (!objekt.getGalaxienart().isEmpty()) {
            csvZeile.append(objekt.getGalaxienart());
        }
        csvZeile.append(";");

        if (!objekt.getGalaxienform().isEmpty()) {
            csvZeile.append(objekt.getGalaxienform());
        }
        csvZeile.append(";");

        if (objekt.getSternentstehung() > 0) {
            csvZeile.append(objekt.getSternentstehung()).append(" Sterne pro Jahr");
        }
        csvZeile.append(";");

        // Redshift uses -10 as its threshold, unlike the -100 used for the magnitude-like values.
        if (objekt.getRotverschiebung() > -10) {
            csvZeile.append(objekt.getRotverschiebung());
        }
        csvZeile.append(";");

        if (objekt.getAlterInMrdJahre() > 0) {
            csvZeile.append(objekt.getAlterInMrdJahre());
        }
        csvZeile.append(";");

        if (!objekt.getSternbildDTBezeichnung().isEmpty()) {
            csvZeile.append(objekt.getSternbildDTBezeichnung());
        }
        csvZeile.append(";");

        // Zero means missing for RA and DECL, so an object at exactly 0 hours or 0 degrees gets an
        // empty column.
        if (objekt.getRA() != 0) {
            csvZeile.append(objekt.getRA()).append(" in Stunden");
        }
        csvZeile.append(";");

        if (objekt.getDECL() != 0) {
            csvZeile.append(objekt.getDECL()).append(" in Grad");
        }
        csvZeile.append(";");

        if (objekt.getFlaechenhelligkeit() > -100) {
            csvZeile.append(objekt.getFlaechenhelligkeit());
        }
        csvZeile.append(";");
    }

    /**
     * Writes only the discoverers' last names, separated by commas; an empty list gives an empty
     * column.
     */
    private void haengeEntdeckerAn(StringBuilder csvZeile, IElrovanObjekt objekt) {
        if (!objekt.getDiscoverers().isEmpty()) {
            StringJoiner stringJoiner = new StringJoiner(", ");
            for (Discoverer d : objekt.getDiscoverers()) {
                stringJoiner.add(d.getLastname());
            }
            csvZeile.append(stringJoiner);
        }
        csvZeile.append(";");
    }

    /**
     * The opening bracket is written before the try and the closing one after it, so the list
     * stays bracketed even when copying fails.
     */
    private void kopiereUndHaengeBilderAn(StringBuilder csvZeile, IElrovanObjekt objekt, Path bilderDir) {
        csvZeile.append("[");
        StringJoiner joiner = new StringJoiner(", ");
        try {
            // The directory is created on first need; because this check comes before the loop, it
            // is also created for an object without pictures.
            if (!Files.exists(bilderDir)) {
                Files.createDirectories(bilderDir);
            }
            for (String bildname : objekt.getBilder()) {
                // Source pictures are taken from "pics", relative to the working directory.
                // Existing copies are overwritten, so a repeated export replaces them.
                Files.copy(Path.of("pics", bildname), bilderDir.resolve(bildname), StandardCopyOption.REPLACE_EXISTING);
                joiner.add(bildname);
            }
        } catch (IOException e) {
            // The first failure ends the loop: names copied before it stay listed, the failing and
            // later ones are left out, and the row is still completed.
            logging.warn("Bilder konnten nicht vollständig nach '" + bilderDir.getFileName() + "' kopiert werden!", e);
        }
        csvZeile.append(joiner.toString()).append("]");
    }

    /**
     * Shows the object's first name while it is processed; objects with no names are skipped so
     * the dialog is not updated for them.
     */
    private void aktualisiereGuiStart(IElrovanObjekt objekt) {
        if (ijf != null && !objekt.getObjektNamen().isEmpty()) {
            ijf.setAusgabe(sprache.getString("db_m259") + " " + objekt.getObjektNamen().getFirst() + " ...");
        }
    }

    private void aktualisiereGuiFortschritt(int i, int anzahl, long zeit) {
        if (ijf != null) {
            // Percentage from the rows finished before this one, using integer arithmetic: for
            // four objects the calls report 0, 25, 50 and 75.
            ijf.setStatus(100 * i / anzahl);
            // Average time per finished row multiplied by the rows still left. For example, 3 s
            // after the second of five rows gives 3000/2*3 = 4500 ms, shown as 4 seconds because
            // the division truncates.
            long fehlendeZeitInMillis = (System.currentTimeMillis() - zeit) / (i + 1) * (anzahl - (i + 1));
            ijf.setRestzeit(fehlendeZeitInMillis / 1000);
        }
    }

}
