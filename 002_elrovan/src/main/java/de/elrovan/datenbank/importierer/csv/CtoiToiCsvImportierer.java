/*
 * Imports the ExoFOP CTOI and TOI candidate lists into the object database. importiereCsvDatei
 * downloads both CSV files and validates their structure before any row is touched, then reads the
 * user's own candidate names from conf/my_candidates.txt. It runs the CTOI list first and the TOI
 * list second; each row is turned into a star object with Gaia data, and, if the planet status
 * qualifies, into a planet object, or else any stored planet under its names is deleted. The
 * toiImport flag is set by each list import and read by the RA/Decl setters to choose between
 * sexagesimal and decimal parsing. The progress counters are reused: three preparation steps
 * first, then the row count of each list.
 */
package de.elrovan.datenbank.importierer.csv;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.EntdeckerWeltraumteleskope;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.ads.ExoplanetenEntdecker;
import de.elrovan.datenbank.dbmodel.api.IDAOhighService;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.importierer.ImportDialog;
import de.elrovan.datenbank.importierer.api.IImportDialog;
import de.elrovan.datenbank.importierer.csv.base.CsvDto;
import de.elrovan.datenbank.importierer.csv.base.GaiaDataDownloaderProxy;
import de.elrovan.datenbank.importierer.csv.exofop.CtoiCsvZuDtoKonverter;
import de.elrovan.datenbank.importierer.csv.exofop.CtoiUserTrustableChecker;
import de.elrovan.datenbank.importierer.csv.exofop.ExofopCsvDownloader;
import de.elrovan.datenbank.importierer.csv.exofop.ExofopCsvValidationException;
import de.elrovan.datenbank.importierer.csv.exofop.ExofopCsvValidatorUtil;
import de.elrovan.datenbank.importierer.csv.exofop.ExofopPlanetStatus;
import de.elrovan.datenbank.importierer.csv.exofop.ToiCsvZuDtoKonverter;
import de.elrovan.datenbank.importierer.csv.nasa.CsvFileNames;
import de.elrovan.datenbank.importierer.merge.PsObjectMergeException;
import de.elrovan.datenbank.importierer.validator.InvalidCatalogException;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.datenbank.util.SimbadStarDownload;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public final class CtoiToiCsvImportierer extends AbstractCsvImportierer {
    /**
     * Plain-text list with one candidate name per line, read as UTF-8; if the file is missing,
     * Files.readAllLines throws and the IOException leaves importiereCsvDatei before any row is
     * imported.
     */
    private static final File MY_CANIDATES_FILE = new File(
            "conf" + File.separator + "my_candidates.txt");
    /**
     * Shared by all instances and used as importDialog when the constructor gets null, so the
     * output and progress calls still have a target.
     */
    private static final ImportDialog DUMMY_DIALOG = new DummyDialog();

    /**
     * ob die Import-Datei im Format der TOI Liste ist (von ExoFOP).
     * Die TOI-Liste unterscheidet sich von der CTOI Liste in der Format der Datenspalten.
     */
    private boolean toiImport = false;

    private final SimbadStarDownload simbadDownloader;
    private final IDAOhighService daoHighService;
    private final ExofopCsvDownloader exofopCsvDownloader;
    /**
     * Decides whether a candidate's discoverers, passed as a set of surnames, make a small
     * candidate planet worth storing.
     */
    private final CtoiUserTrustableChecker ctoiUserTrustableChecker;
    private final GaiaDataDownloaderProxy gaiaDataDownloaderProxy;

    /**
     * The base class is given the CTOI candidates file name and a non-null dialog. A real dialog
     * is set to add and update objects only, with no supplementing or replacing, no XML redirect
     * and no test mode. The API token and the onlyToi flag go to the downloader only.
     */
    public CtoiToiCsvImportierer(final ParameterDto paramDto,
                                 final InjectionDto injectionDto,
                                 final Katalogerkenner katalogerkenner,
                                 final IImportDialog importDialog,
                                 final String exofopApiToken,
                                 final KonfigurationDTO konfigDto,
                                 final boolean onlyToi) throws IOException {
        super(new File(CsvFileNames.CTOI_CANDIDATES.getFilename()), null, importDialog != null ? importDialog : DUMMY_DIALOG, paramDto, injectionDto, katalogerkenner, konfigDto);
        // This sets the import type on the static dummy dialog on every construction, even when a
        // real dialog is used.
        DUMMY_DIALOG.setSelectedImportType(i18n.getString("db_gui135"));
        if (importDialog != null) {
            importDialog.setObjekteErgaenzen(false);
            importDialog.setObjekteErsetzen(false);
            importDialog.setObjekteHinzufuegen(true);
            importDialog.setObjekteUpdaten(true);
            importDialog.setUmleitungInXML(false);
            importDialog.setTest(false);
        }
        daoHighService = injectionDto.getDaoHighService();
        simbadDownloader = new SimbadStarDownload();
        exofopCsvDownloader = new ExofopCsvDownloader(exofopApiToken, onlyToi);
        ctoiUserTrustableChecker = new CtoiUserTrustableChecker();
        gaiaDataDownloaderProxy = new GaiaDataDownloaderProxy();
    }

    /**
     * Fügt den Objektnamen der Whitelist für Gaia-Abfragen hinzu.
     *
     * @param objektname Objektname
     */
    public void addObjectNameToGaiaQueryWhiteList(final String objektname) {
        // Forwards to the Gaia proxy, which is also used for every star in verarbeiteDto, so names
        // added here affect later Gaia downloads.
        gaiaDataDownloaderProxy.addObjectNameToGaiaQueryWhiteList(objektname);
    }

    @Override
    public boolean importiereCsvDatei() throws IOException {
        final long start = System.currentTimeMillis();
        // Three preparation steps are counted: the CTOI download, the TOI download and reading the
        // own-candidate file; after the first download the progress is 1 of 3.
        gesamteObjektanzahl = 3;
        verarbeiteteObjektanzahl = 0;
        importDialog.appendOutput("downloading...");
        final File ctoiFile = exofopCsvDownloader.downloadCtoiFile();
        verarbeiteteObjektanzahl++;
        aktualisiereFortschrittsbalken(start);

        final File toiFile = exofopCsvDownloader.downloadToiFile();
        verarbeiteteObjektanzahl++;
        aktualisiereFortschrittsbalken(start);

        importDialog.appendOutput("validating CSV files...");
        // Both files are validated before the database is touched; if either fails, the method
        // returns false and nothing is imported.
        try {
            ExofopCsvValidatorUtil.validate(ctoiFile);
            ExofopCsvValidatorUtil.validate(toiFile);
        } catch (ExofopCsvValidationException e) {
            final String errormessage = "CSV structure validation failed: " + e.getMessage();
            logger.error(errormessage, e);
            importDialog.appendOutput(errormessage);
            return false;
        }

        // eigene Kandidaten
        final Set<String> myCandidates = new HashSet<>(Files.readAllLines(MY_CANIDATES_FILE.toPath(), StandardCharsets.UTF_8));
        verarbeiteteObjektanzahl++;
        aktualisiereFortschrittsbalken(start);

        try {
            final Set<String> candidateNames = new HashSet<>();
            final Set<String> phtCandidateNames = new HashSet<>();
            // The list starts as a copy of the own-candidate set, so each name appears once; a
            // name is removed as soon as one of its rows stores a planet, and whatever remains is
            // logged as not imported.
            final List<String> unimported = new ArrayList<>(myCandidates);

            // CTOI goes first, then TOI; the three collections accumulate across both lists, while
            // each call resets the progress counters to its own row count.
            importCtoiList(ctoiFile, candidateNames, myCandidates, phtCandidateNames, unimported);
            importToiList(toiFile, candidateNames, myCandidates, phtCandidateNames, unimported);

            // The subtraction is done before the string concatenation; for example, with 10 own
            // candidates and 3 still unimported this logs "7/10".
            logger.info(myCandidates.size() - unimported.size() + "/" + myCandidates.size() + " von meinen Kandidaten importiert");
            logger.info("Kandidaten insgesamt: " + candidateNames.size() + " / PHT Kandidaten: " + phtCandidateNames.size());
            logger.info("nicht importierte Kandidaten: " + unimported);

            // Returns true even if the import was interrupted or single rows failed, since
            // verarbeiteDto handles its own errors; only an SQLException from a cache refresh
            // reaches the catch below.
            return true;
        } catch (SQLException e) {
            logger.error(e);
            return false;
        }
    }

    /**
     * Sets toiImport before reading rows, so setzteSternRa and setzteSternDecl accept
     * colon-separated values. The cache is refreshed so names stored by the CTOI import are found.
     * Unlike the CTOI converter, the TOI converter is given the catalog recognizer. An interrupt
     * stops the loop but still logs the list as done.
     */
    private void importToiList(final File toiFile, final Set<String> candidateNames, final Set<String> myCandidates, final Set<String> phtCandidateNames, final List<String> unimported) throws SQLException, IOException {
        logger.info("start TOI csv import...");
        importDialog.appendOutput("starting TOI import...");
        toiImport = true;
        daoHighService.updateObjektnamenCache();
        final List<CsvDto> dtos = new ToiCsvZuDtoKonverter(getInjectionDto().getKatalogerkenner()).leseDtos(toiFile);
        gesamteObjektanzahl = dtos.size();
        verarbeiteteObjektanzahl = 0;
        final long start = System.currentTimeMillis();
        for (final CsvDto dto : dtos) {
            if (isInterrupted()) {
                logger.warn("import was interrupted");
                break;
            }
            candidateNames.add(dto.getPlanetName());
            // Rows for the user's own candidates get four discoverer entries: two fixed person
            // entries, the Planet Hunters TESS project and the TESS telescope.
            if (myCandidates.contains(dto.getPlanetName())) {
                dto.getPlanetEntdecker().add(new ExoplanetenEntdecker("Anton", "Beispiel"));
                dto.getPlanetEntdecker().add(new ExoplanetenEntdecker("Lena", "Muster"));
                dto.getPlanetEntdecker().add(new ExoplanetenEntdecker("", EntdeckerProjekte.PLANET_HUNTERS_TESS.getNameInDatabase()));
                dto.getPlanetEntdecker().add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.TESS.getNameInDatabase()));
            }
            // A row counts as a PHT candidate if it has the second fixed person entry or the
            // Planet Hunters TESS project entry; every own candidate qualifies because both were
            // just added.
            if (dto.getPlanetEntdecker().contains(new ExoplanetenEntdecker("Lena", "Muster")) ||
                    dto.getPlanetEntdecker().contains(new ExoplanetenEntdecker("", EntdeckerProjekte.PLANET_HUNTERS_TESS.getNameInDatabase()))) {
                phtCandidateNames.add(dto.getPlanetName());
            }
            // verarbeiteDto returns true only when the planet object was stored; a row that stored
            // only the star keeps its name in the unimported list.
            if (verarbeiteDto(dto)) {
                unimported.remove(dto.getPlanetName());
            }
            verarbeiteteObjektanzahl++;
            aktualisiereFortschrittsbalken(start);
        }
        logger.info("TOI csv import done...");
        importDialog.appendOutput("TOI import done...");
    }

    /**
     * Same per-row steps as importToiList, but toiImport is cleared, so RA and Decl are read as
     * decimal degrees, and the converter is built without the catalog recognizer.
     */
    private void importCtoiList(final File ctoiFile, final Set<String> candidateNames, final Set<String> myCandidates, final Set<String> phtCandidateNames, final List<String> unimported) throws IOException, SQLException {
        logger.info("start CTOI csv import...");
        importDialog.appendOutput("starting CTOI import...");
        toiImport = false;
        daoHighService.updateObjektnamenCache();
        final List<CsvDto> dtos = new CtoiCsvZuDtoKonverter().leseDtos(ctoiFile);
        gesamteObjektanzahl = dtos.size();
        verarbeiteteObjektanzahl = 0;
        final long start = System.currentTimeMillis();
        for (final CsvDto dto : dtos) {
            if (isInterrupted()) {
                logger.warn("import was interrupted");
                break;
            }
            candidateNames.add(dto.getPlanetName());
            if (myCandidates.contains(dto.getPlanetName())) {
                dto.getPlanetEntdecker().add(new ExoplanetenEntdecker("Anton", "Beispiel"));
                dto.getPlanetEntdecker().add(new ExoplanetenEntdecker("Lena", "Muster"));
                dto.getPlanetEntdecker().add(new ExoplanetenEntdecker("", EntdeckerProjekte.PLANET_HUNTERS_TESS.getNameInDatabase()));
                dto.getPlanetEntdecker().add(new ExoplanetenEntdecker("", EntdeckerWeltraumteleskope.TESS.getNameInDatabase()));
            }
            if (dto.getPlanetEntdecker().contains(new ExoplanetenEntdecker("Lena", "Muster")) ||
                    dto.getPlanetEntdecker().contains(new ExoplanetenEntdecker("", EntdeckerProjekte.PLANET_HUNTERS_TESS.getNameInDatabase()))) {
                phtCandidateNames.add(dto.getPlanetName());
            }
            if (verarbeiteDto(dto)) {
                unimported.remove(dto.getPlanetName());
            }
            verarbeiteteObjektanzahl++;
            aktualisiereFortschrittsbalken(start);
        }
        logger.info("CTOI csv import done...");
        importDialog.appendOutput("CTOI import done...");
    }

    @Override
    void setzteSternSptyp(final CsvDto dto, final ElrovanObjektPruefer objekt) throws SQLException {
        if (dto.getPlanetEntdecker().contains(new ExoplanetenEntdecker("Anton", "Beispiel")) &&
                (objekt.isSpektralklasseUnbekannt() || objekt.isLeuchtkraftklasseUnbekannt())) {
            final String name = objekt.getObjektNamen().getFirst();
            final Optional<String> sptypSimbad = simbadDownloader.getSptypFromSimbad(name);
            if (sptypSimbad.isPresent()) {
                korrigiereSpektraltyp.speichereSptypCSVBeliebig(objekt, sptypSimbad.get(), true);
            }
        }
    }

    @Override
    void setzteSternRa(final CsvDto dto, final ElrovanObjektPruefer objekt) throws SQLException {
        if (CsvDto.istEigenschaftGesetzt(dto.getSternRa())) {
            // TOI values such as "12:30:36" are read as hours:minutes:seconds: 12 + 30/60 +
            // 36/3600 = 12.51 h. Other values are decimal degrees, e.g. 187.65 / 360 * 24 = 12.51
            // h. In both cases a result of 0 is treated as missing, and wertUebernehmen decides,
            // given whether RA is still unknown, whether the value is written.
            if (toiImport && dto.getSternRa().contains(":")) {
                final String[] raDmsDeg = dto.getSternRa().split(":");
                final double ra = Double.parseDouble(raDmsDeg[0]) + Double.parseDouble(raDmsDeg[1]) / 60 + Double.parseDouble(raDmsDeg[2]) / 3600;
                if (ra != 0 && wertUebernehmen(objekt.isRaUnbekannt())) {
                    objekt.setRA(ra);   // für TOI wird der Wert bereits als RA in Stunden geliefert
                }
            } else {
                final double ra = Double.parseDouble(dto.getSternRa());
                if (ra != 0 && wertUebernehmen(objekt.isRaUnbekannt())) {
                    objekt.setRA(ra / 360d * 24d); // Grad in Stunden umrechnen
                }
            }
        }
    }

    @Override
    void setzteSternDecl(final CsvDto dto, final ElrovanObjektPruefer pruefer) throws SQLException {
        if (CsvDto.istEigenschaftGesetzt(dto.getSternDecl())) {
            if (toiImport && dto.getSternDecl().contains(":")) {
                // dms (degree) Format für TOI import
                final String[] decllMsDeg = dto.getSternDecl().split(":");
                final double declSign = Double.parseDouble(decllMsDeg[0]);
                final double decllMs = Double.parseDouble(decllMsDeg[1]) / 60 + Double.parseDouble(decllMsDeg[2]) / 3600;
                final double decl;
                // The sign of the degree part is applied to the minutes and seconds: "-05:30:00"
                // gives -5 - 0.5 = -5.5. Double.compare separates -0.0 from 0.0, so "-00:30:00"
                // gives -0.5 and not +0.5.
                if (Double.compare(declSign, 0d) >= 0) {
                    decl = declSign + decllMs;
                } else {
                    decl = declSign + -1 * decllMs;
                }
                if (decl != 0 && wertUebernehmen(pruefer.isDeclUnbekannt())) {
                    pruefer.setDECL(decl);
                }
            } else {
                // Dezimalgrad
                final double decl = Double.parseDouble(dto.getSternDecl());
                if (decl != 0 && wertUebernehmen(pruefer.isDeclUnbekannt())) {
                    pruefer.setDECL(decl);
                }
            }
        }
    }

    /**
     * Returns true only when the planet object is stored. The star is always built and saved
     * first, with corrected names, an existence count that is passed on to creation and saving,
     * and Gaia data. If the star cannot be saved, both names are recorded and no planet is
     * attempted.
     */
    private boolean verarbeiteDto(final CsvDto dto) {
        try {
            final ExofopPlanetStatus planetStatus = ExofopPlanetStatus.parse(dto.getPlanetExofopDisposition());

            final List<String> sternNamen = new ArrayList<>();
            sternNamen.add(fixNames.korrigiereNamen(dto.getSternName()));
            for (final String weiterSternname : dto.getWeitereSternnamen()) {
                sternNamen.add(fixNames.korrigiereNamen(weiterSternname));
            }

            final int starExitCheckResult = objektnamenRepository.countNamen(sternNamen);
            final ElrovanObjektPruefer sternObject = erzeugeElrovanObjektFuerStern(starExitCheckResult, sternNamen, "ExoFOP");

            setzteDatenFuerStern(dto, sternObject);

            // The eclipsing-binary type is set after setzteDatenFuerStern, so it overrides any
            // object type set from the row.
            if (planetStatus.isEb()) {
                // eclipsing binaries werden als 'ECLIPSING_BINARY' gespeichert
                sternObject.setObjekttyp(StarObjectType.ECLIPSING_BINARY.getTypeName());
            }

            gaiaDataDownloaderProxy.downloadAndSetGaiaData(sternObject);

            if (!speichereObjekt(sternObject, starExitCheckResult)) {
                logger.debug("nicht gespeichert: " + sternObject);
                nichtEingefuegteObjekte.add(dto.getSternName());
                nichtEingefuegteObjekte.add(dto.getPlanetName());
                return false;
            }

            // A null radius counts as not small, so such a candidate can only be stored if its
            // status is confirmed or known.
            final boolean smallPlanet = dto.getPlanetRadius() != null && dto.getPlanetRadius() <= 1.50d;
            final boolean planetConfirmedOrKnown = planetStatus.isConfirmedPlanet() || planetStatus.isKnownPlanet();
            final boolean trustableDiscoverer = ctoiUserTrustableChecker.isDiscovererTrustable(dto.getPlanetEntdecker().stream().map(ExoplanetenEntdecker::nachname).collect(Collectors.toSet()));

            // Example: a candidate with radius 1.2 and a trustable discoverer is stored, while one
            // with radius 2.0 goes to the else branch, where any stored object under its names is
            // deleted just as for a false positive.
            if (planetConfirmedOrKnown || (planetStatus.isPlanetCandidate() && smallPlanet && trustableDiscoverer)) {
                final List<String> planetNamen = new ArrayList<>();
                planetNamen.add(fixNames.korrigiereNamen(dto.getPlanetName()));
                for (final String weiterPlanetenname : dto.getWeiterePlanetennamen()) {
                    planetNamen.add(fixNames.korrigiereNamen(weiterPlanetenname));
                }

                final ElrovanObjektPruefer planetObject = erzeugeElrovanObjektPlanet(planetNamen, "ExoFOP", sternObject.getWirdUmkreistVonIDs(), sternObject.getDatenid(), dto);

                setzteDatenFuerPlanet(dto, planetObject, sternObject.getObjektNamen(), planetObject.getObjektNamen());

                // The discoverer set is read, reduced and written back through setDiscoverers, so
                // the change reaches the object that is saved.
                if (planetObject.getDiscoverers().contains(EntdeckerWeltraumteleskope.TESS) && planetStatus.isKnownPlanet()) {
                    // bei bereits bekannten Planeten wird TESS nicht als Entdecker gespeichert
                    final Set<Discoverer> discoverers = planetObject.getDiscoverers();
                    discoverers.remove(EntdeckerWeltraumteleskope.TESS);
                    planetObject.setDiscoverers(discoverers);
                }

                // The existence count is taken from the planet object's names after
                // setzteDatenFuerPlanet, not from the row's names.
                final int planetExitCheckResult = objektnamenRepository.countNamen(planetObject.getObjektNamen());
                if (speichereObjekt(planetObject, planetExitCheckResult)) {
                    return true;
                }
                logger.debug("nicht gespeichert: " + planetObject);
                nichtEingefuegteObjekte.add(dto.getPlanetName());
            } else {
                nichtEingefuegteObjekte.add(dto.getPlanetName());
                removeFalsePositivePlanetIfExists(dto.getPlanetName(), dto.getWeiterePlanetennamen());
            }
        } catch (InvalidCatalogException e) {
            handleInvalidCatalogException(e, dto);
        } catch (PsObjectMergeException e) {
            handleMergeException(e, dto);
        } catch (RuntimeException | IOException | SQLException e) {
            final String error = "Objekte fehlerhaft: " + dto.getSternName() + '/' + dto.getPlanetName();
            logger.error(error, e);
            importDialog.appendOutput(error);
            nichtEingefuegteObjekte.add(dto.getSternName());
            nichtEingefuegteObjekte.add(dto.getPlanetName());
            if (logger.isDebugEnabled()) {
                logger.debug("wrong data: " + dto);
            }
        }

        return false;
    }

    @Override
    void setzteDatenFuerPlanet(final CsvDto dto,
                               final ElrovanObjektPruefer planetObject,
                               final List<String> sternNamen,
                               final List<String> planetNamen) throws SQLException {
        if (planetObject.getDatenid() == null || !planetObject.isEntdeckungBestaetigt()) {
            // nur wenn noch nicht bestätigt die Eigenschaften übernehmen
            super.setzteDatenFuerPlanet(dto, planetObject, sternNamen, planetNamen);
        } else if (!dto.isToiList()) {
            // Entdeckereintrag ergänzen (für CTOI-Liste)
            setzeEntdecker(dto, planetObject, planetNamen);
        }
    }

    /**
     * The main name and the alternative names are checked together; only the first name that
     * resolves to a data id is deleted, and then the method stops. Because the names sit in a
     * HashSet, which name is checked first is not defined when several of them match.
     */
    private void removeFalsePositivePlanetIfExists(final String planetenname, final Set<String> weitereNamen) throws SQLException {
        final Set<String> namen = new HashSet<>(weitereNamen);
        namen.add(planetenname);

        for (final String name : namen) {
            final Integer datenid = objektnamenRepository.readDatenid(name);
            if (datenid != null) {
                logger.info("delete false-positive planet candidate '" + name + "'");
                elrovanObjektRepository.delete(datenid);
                return;
            }
        }
    }
}
