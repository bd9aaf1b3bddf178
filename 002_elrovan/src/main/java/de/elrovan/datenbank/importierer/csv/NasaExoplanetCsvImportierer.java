/*
 * Imports a NASA exoplanet CSV table into the object database by creating or reusing one star per
 * row and then saving that row's planet under it. importiereCsvDatei runs verarbeiteDto on every
 * row and updates the progress bar after each one. Unless output goes to XML or the run is a test,
 * it then runs three follow-up steps: confirmed planets missing from this run are set to
 * unconfirmed, discoverers are downloaded, and a detected project is added to confirmed exoplanets
 * that lack one. The per-run collections datenIdsOfActiveExoplanets and starNameToDatenIdCache are
 * cleared at the start and filled by the row loop, so the follow-up steps must run after it. The
 * overridden setters convert catalog values: RA from degrees to hours, and the star count into a
 * system type.
 */
package de.elrovan.datenbank.importierer.csv;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datamodel.impl.ElrovanObjekt;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.ads.NasaAdsApiClient;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.importierer.api.ImportController;
import de.elrovan.datenbank.importierer.csv.base.CsvDto;
import de.elrovan.datenbank.importierer.csv.base.ExoplanetDiscoveryProjectDetectorUtil;
import de.elrovan.datenbank.importierer.csv.base.GaiaDataDownloaderProxy;
import de.elrovan.datenbank.importierer.csv.nasa.NasaDiscovererPersonHandler;
import de.elrovan.datenbank.importierer.csv.nasa.NasaMainTableCsvZuDtoKonverter;
import de.elrovan.datenbank.importierer.merge.PsObjectMergeException;
import de.elrovan.datenbank.importierer.validator.InvalidCatalogException;
import de.elrovan.datenbank.kataloge.Katalogerkenner;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class NasaExoplanetCsvImportierer extends AbstractCsvImportierer {
   private static final String NASA_AUTOR = "NASA";

   private final GaiaDataDownloaderProxy gaiaDataDownloaderProxy;

   /**
    * DatenIds of the planets saved in this run. Any confirmed planet in the database that is not
    * in this set is treated as removed from the catalog by
    * setRemovedPlanetsInCatalogToUnconfirmed.
    */
   private final Set<Integer> datenIdsOfActiveExoplanets = new HashSet<>();
   /**
    * Maps the uncorrected CSV star name to the DatenId of the star saved earlier in this run. A
    * star that appears on several planet rows is then created only once, and later rows read it
    * back from the repository.
    */
   private final Map<String, Integer> starNameToDatenIdCache = new HashMap<>();
   private final NasaDiscovererPersonHandler nasaDiscovererPersonHandler;

   public NasaExoplanetCsvImportierer(File csvDatei, ImportController importController,
                                      ParameterDto parameterDto, InjectionDto dto, Katalogerkenner katalogerkenner,
                                      KonfigurationDTO konfiguration, NasaAdsApiClient adsApiClient) throws IOException {
      super(csvDatei, importController.getXMLDatei(), importController.getDialog(), parameterDto, dto, katalogerkenner, konfiguration);
      gaiaDataDownloaderProxy = new GaiaDataDownloaderProxy();
      nasaDiscovererPersonHandler =
              new NasaDiscovererPersonHandler(dto.getEntdeckerRepository(), dto.getZwischentabellenRepository(),
                      dto.getElrovanObjektRepository(), dto.getObjektnamenRepository(), adsApiClient);
   }

   public void addObjectNameToGaiaQueryWhiteList(String objectName) {
      gaiaDataDownloaderProxy.addObjectNameToGaiaQueryWhiteList(objectName);
   }

   public void addObjectNameToBibCodeDownload(String objectName) {
      nasaDiscovererPersonHandler.addObjectNameToBibCodeDownload(objectName);
   }

   @Override
   public boolean importiereCsvDatei() throws IOException {
      logger.info("start csv import...");
      // The whole file is converted to DTOs up front, so gesamteObjektanzahl is known before any
      // row is processed.
      final List<CsvDto> nasaKatalog = new NasaMainTableCsvZuDtoKonverter().leseDtos(csvDatei);
      gesamteObjektanzahl = nasaKatalog.size();
      verarbeiteteObjektanzahl = 0;
      // Reset so that a second import on the same instance does not count planets or cached stars
      // from the previous run.
      datenIdsOfActiveExoplanets.clear();
      starNameToDatenIdCache.clear();
      nichtEingefuegteObjekte.clear();
      erfolgreichGespeicherteObjekte.clear();

      final long zeitpunktPhase = System.currentTimeMillis();

      for (CsvDto csvDto : nasaKatalog) {
         // An interrupt stops the loop, and rows already processed stay saved.
         if (isInterrupted()) {
            break;
         }
         verarbeiteDto(csvDto);
         verarbeiteteObjektanzahl++;

         aktualisiereFortschrittsbalken(zeitpunktPhase);
      }

      // The follow-up steps touch the database directly, so they are skipped when output is
      // redirected to XML or the run is a test.
      if ((!importDialog.umleitungInXML()) && (!importDialog.test())) {
         // The progress bar is reused for the follow-up phase, with the counter reset so that it
         // moves through 1/3, 2/3 and 3/3.
         gesamteObjektanzahl = 3; // 3 Schritte (setRemovedPlanetsInCatalogToUnconfirmed, nasaDiscovererPersonHandler.downloadAndSaveDiscoverers(), updateMissingProjects)
         verarbeiteteObjektanzahl = 0;

         final long zeitpunktPhase2 = System.currentTimeMillis();

         // Only this step checks for an interrupt. After an interrupted loop,
         // datenIdsOfActiveExoplanets holds only part of the catalog, and running the step would
         // unconfirm planets that were simply never reached.
         if (!isInterrupted()) {
            setRemovedPlanetsInCatalogToUnconfirmed();
         }
         verarbeiteteObjektanzahl++;
         aktualisiereFortschrittsbalken(zeitpunktPhase2);

         nasaDiscovererPersonHandler.downloadAndSaveDiscoverers();
         verarbeiteteObjektanzahl++;
         aktualisiereFortschrittsbalken(zeitpunktPhase2);

         updateMissingProjects();
         verarbeiteteObjektanzahl++;
         aktualisiereFortschrittsbalken(zeitpunktPhase2);
      }

      // In XML mode the collected objects are copied into an array for the export dialog. If none
      // were collected, two localized messages are shown instead.
      if (importDialog.umleitungInXML()) {
         if (!psobjekteFuerXMLDatei.isEmpty()) {
            final IElrovanObjekt[] daten = new IElrovanObjekt[psobjekteFuerXMLDatei.size()];
            for (int i = 0; i < psobjekteFuerXMLDatei.size(); i++) {
               daten[i] = psobjekteFuerXMLDatei.get(i);
            }
            this.oeffneExportDialog(daten);
         } else {

            importDialog.appendOutput(i18n.getString("db_f44"));
            importDialog.appendOutput(i18n.getString("db_f45"));
         }
      }
      // Every path that gets here returns true, because per-row failures are recorded in
      // nichtEingefuegteObjekte and in the log rather than reported through the return value.
      return true;
   }

   /**
    * If the exoplant does not have a project in its discoverers data, add it.
    */
   private void updateMissingProjects() {
      try {
         final List<IElrovanObjekt> exoplanetsWithoutProjects =
                 elrovanObjektRepository.findConfirmedExoplanetsWithoutProjects();

         // A null or empty result means no exoplanet needs a project, so the thread pool is never
         // created.
         if ((exoplanetsWithoutProjects == null) || exoplanetsWithoutProjects.isEmpty()) {
            return; // nothing to do
         }

         // Three worker threads handle the planets in parallel. After shutdown, awaitTermination
         // waits up to three minutes, and closing the executor at the end of the try block also
         // waits for tasks that are still running.
         try (ExecutorService executorService = Executors.newFixedThreadPool(3)) {
            for (IElrovanObjekt exoplanet : exoplanetsWithoutProjects) {
               executorService.submit(() -> addProjectToExoplanetAndSave(exoplanet));
            }
            executorService.shutdown();
            executorService.awaitTermination(3, TimeUnit.MINUTES);
         }
      } catch (SQLException | RuntimeException | InterruptedException e) {
         if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
         }
         logger.error("Fail to update missing projects", e);
      }
   }

   /**
    * Runs on a pool thread for one exoplanet. Every exception is caught here, so a failure on one
    * planet neither cancels nor affects the others.
    */
   private void addProjectToExoplanetAndSave(IElrovanObjekt exoplanet) {
      try {
         final Optional<Discoverer> projectDiscoverer =
                 ExoplanetDiscoveryProjectDetectorUtil.detectProjectByDiscoverers(exoplanet.getDiscoverers(),
                         exoplanet.getEntdeckungsjahr());

         // When no project is detected, the planet is left unchanged and is not written back.
         if (projectDiscoverer.isPresent()) {
            // The discoverer set is extended and then set back on the planet. Because it is a Set,
            // a project discoverer that is already present is not added a second time.
            final Set<Discoverer> updatedDiscoverers = exoplanet.getDiscoverers();
            updatedDiscoverers.add(projectDiscoverer.get()); // add the project
            exoplanet.setDiscoverers(updatedDiscoverers); // set the project

            elrovanObjektRepository.update(new ElrovanObjektPruefer(getInjectionDto().getDao(), exoplanet), false,
                    getInjectionDto().getKatalogerkenner());
         }
      } catch (Exception e) {
         logger.error("Error processing exoplanet: " + exoplanet.toString(), e);
      }
   }

   @Override
   void setzteSternSptyp(CsvDto csvDto, ElrovanObjektPruefer elrovanObjektPruefer) throws SQLException {
      // A temporary object receives the parsed spectral type, and only its class fields are copied
      // to the checker.
      final IElrovanObjekt sptyp = new ElrovanObjekt();
      korrigiereSpektraltyp.speichereSptypCSVBeliebig(sptyp, csvDto.getSternSptyp(), true);
      // wertUebernehmen, given the "unknown" flag, decides whether the catalog value may replace
      // the current one. Both spectral class fields are taken together, and the luminosity class
      // is decided separately.
      if (wertUebernehmen(elrovanObjektPruefer.isSpektralklasseUnbekannt())) {
         elrovanObjektPruefer.setSpektralklasse(sptyp.getSpektralklasse());
         elrovanObjektPruefer.setSpektralklasse2(sptyp.getSpektralklasse2());
      }
      if (wertUebernehmen(elrovanObjektPruefer.isLeuchtkraftklasseUnbekannt())) {
         elrovanObjektPruefer.setLeuchtkraftklasse(sptyp.getLeuchtkraftklasse());
      }
   }

   @Override
   void setzteSternRa(CsvDto csvDto, ElrovanObjektPruefer pruefer) throws SQLException {
      if (CsvDto.istEigenschaftGesetzt(csvDto.getSternRa())) {
         final double ra = Double.parseDouble(csvDto.getSternRa());
         // An RA of 0.0 is treated as missing, so it never overwrites a stored value.
         if (ra != 0.0) { // TODO || RA nicht genau bekannt (nur auf 1/10 genau bei Kepler Berechnung wo nicht in anderen Katalogen ausgewertet)
            if (wertUebernehmen(pruefer.isRaUnbekannt())) {
               // The CSV gives RA in degrees and 360° equals 24 h. For example, 90° becomes 90 /
               // 360 × 24 = 6.0 hours.
               final double raAsHours = ra / 360.0 * 24.0;
               pruefer.setRA(raAsHours); // ra ist in CSV Datei in Grad angegeben
            }
         }
      }
   }

   @Override
   void setzteSternDecl(CsvDto csvDto, ElrovanObjektPruefer pruefer) throws SQLException {
      if (CsvDto.istEigenschaftGesetzt(csvDto.getSternDecl())) {
         final double d = Double.parseDouble(csvDto.getSternDecl());
         // Declination stays in degrees. As with RA, a value of 0.0 counts as missing.
         if (d != 0.0) { // TODO || DECL nicht genau bekannt (nur auf 1/10 genau bei Kepler Berechnung wo nicht in anderen Katalogen ausgewertet)
            if (wertUebernehmen(pruefer.isDeclUnbekannt())) {
               pruefer.setDECL(d);
            }
         }
      }
   }

   @Override
   void setzteDatenFuerStern(CsvDto csvDto, ElrovanObjektPruefer elrovanObjektPruefer) throws SQLException {
      // The base class sets the star data first. Only a star still typed as a single star is then
      // reclassified.
      super.setzteDatenFuerStern(csvDto, elrovanObjektPruefer);

      // check if system is not Single Star anymore
      if (StarObjectType.SINGLE_STAR.getTypeName().equals(elrovanObjektPruefer.getObjekttyp())) {
         // For example, 3 or more stars give a multi-star system and 2 give a real double star.
         // With 1 or fewer, the single-star type is kept.
         if (csvDto.getNumberOfStarsInSystem() > 2) {
            // set to multi star sytem
            elrovanObjektPruefer.setObjekttyp(StarObjectType.MULTI_STAR_SYSTEM.getTypeName());
         } else if (csvDto.getNumberOfStarsInSystem() > 1) {
            // set to double (real) star system
            elrovanObjektPruefer.setObjekttyp(StarObjectType.DOUBLE_STAR_REAL.getTypeName());
         }
      }
   }

   /**
    * Handles one CSV row, star first and then planet. A failure on any row is recorded in
    * nichtEingefuegteObjekte and never stops the loop for the errors caught below.
    */
   private void verarbeiteDto(CsvDto csvDto) {
      try {
         final List<String> sternnamen = new ArrayList<>();
         final List<String> planetennamen = new ArrayList<>();
         sternnamen.add(fixNames.korrigiereNamen(csvDto.getSternName()));
         planetennamen.add(fixNames.korrigiereNamen(csvDto.getPlanetName()));

         // A star and planet with the same corrected name are rejected. The
         // IllegalArgumentException is caught below as a RuntimeException, and both names are then
         // recorded as not inserted.
         if (sternnamen.getFirst().equals(planetennamen.getFirst())) {
            throw new IllegalArgumentException("Stern und Exoplanet haben den selben Namen (" + sternnamen.getFirst() + ")!");
         }

         boolean speichernErfolgreich = false;
         ElrovanObjektPruefer sternPruefer;
         // The cache is keyed by the raw CSV star name, not the corrected one.
         final Integer starDatenId = starNameToDatenIdCache.get(csvDto.getSternName());
         if (starDatenId == null) {
            for (String weitereSternnamen : csvDto.getWeitereSternnamen()) {
               sternnamen.add(fixNames.korrigiereNamen(weitereSternnamen));
            }

            // If none of the names exist yet, the first name that the multiple-star correction
            // changes is replaced at the end of the list and the names are recounted. The break
            // also prevents a ConcurrentModificationException, because the list was modified
            // during the for-each loop.
            int anzahlDoubletten = objektnamenRepository.countNamen(sternnamen);
            if (anzahlDoubletten <= 0) {
               for (String sternname : sternnamen) {
                  final String korrigierterSternname = fixNames.korrigiereNamenMehrfachstern(sternname);
                  if (!korrigierterSternname.equals(sternname)) {
                     sternnamen.remove(sternname);
                     sternnamen.add(korrigierterSternname);
                     anzahlDoubletten = objektnamenRepository.countNamen(sternnamen);
                     break; // nur eine Umsetzung versuchen
                  }
               }
            }

            sternPruefer = erzeugeElrovanObjektFuerStern(anzahlDoubletten, sternnamen, NASA_AUTOR);
            setzteDatenFuerStern(csvDto, sternPruefer);
            // Gaia data is set on the star before saving, so it is stored together with the star.
            gaiaDataDownloaderProxy.downloadAndSetGaiaData(sternPruefer);
            speichernErfolgreich = speichereObjekt(sternPruefer, anzahlDoubletten);
            if (speichernErfolgreich) {
               // Only a successfully saved star is cached. A failed star is therefore attempted
               // again on the next row that names it.
               starNameToDatenIdCache.put(csvDto.getSternName(), sternPruefer.getDatenid());
            }
         } else {
            // star is already saved before -> read instead of create
            final IElrovanObjekt star = this.elrovanObjektRepository.read(starDatenId);
            sternPruefer = new ElrovanObjektPruefer(getInjectionDto().getDao(), star);
            speichernErfolgreich = true;
         }

         if (speichernErfolgreich) {
            for (String exoplanetName : csvDto.getWeiterePlanetennamen()) {
               planetennamen.add(fixNames.korrigiereNamen(exoplanetName));
            }
            // The planet is linked to its star through the star's DatenId and orbit IDs.
            final ElrovanObjektPruefer planetPruefer = erzeugeElrovanObjektPlanet(planetennamen, NASA_AUTOR,
                    sternPruefer.getWirdUmkreistVonIDs(), sternPruefer.getDatenid(), csvDto);
            setzteDatenFuerPlanet(csvDto, planetPruefer, sternPruefer.getObjektNamen(), planetPruefer.getObjektNamen());
            final int anzahlDoublettenPlanet = objektnamenRepository.countNamen(planetPruefer.getObjektNamen());

            if (speichereObjekt(planetPruefer, anzahlDoublettenPlanet)) {
               // Only planets saved successfully count as still present in the catalog.
               datenIdsOfActiveExoplanets.add(planetPruefer.getDatenid());
            } else {
               nichtEingefuegteObjekte.add(csvDto.getPlanetName());
            }
         } else {
            nichtEingefuegteObjekte.add(csvDto.getSternName());
            nichtEingefuegteObjekte.add(csvDto.getPlanetName());
         }
      } catch (InvalidCatalogException e) { // NOSONAR
         handleInvalidCatalogException(e, csvDto);
      } catch (PsObjectMergeException e) { // NOSONAR
         handleMergeException(e, csvDto);
      } catch (RuntimeException | IOException | SQLException e) { // NOSONAR
         final String msg = "Objekte fehlerhaft: " + csvDto.getSternName() + "/" + csvDto.getPlanetName();

         logger.error(msg, e);
         this.importDialog.appendOutput(msg);
         nichtEingefuegteObjekte.add(csvDto.getSternName());
         nichtEingefuegteObjekte.add(csvDto.getPlanetName());
         if (logger.isDebugEnabled()) {
            logger.debug("wrong data: " + csvDto);
         }
      }
   }

   /**
    * Sets every confirmed exoplanet in the database that was not saved in this run to unconfirmed.
    */
   private void setRemovedPlanetsInCatalogToUnconfirmed() {
      logger.debug("starte aus NASA KAtalog entfernte Exoplaneten auf unbestätigt zurück setzen");
      final List<Integer> datenIdsConfirmedExoplanetsBeforeWrite =
              getInjectionDto().getPlanetenRepository().getDatenIdsConfirmedExoplanets();
      logger.debug(datenIdsConfirmedExoplanetsBeforeWrite.size() + " confirmed exoplanets in DB vs " +
                   datenIdsOfActiveExoplanets.size() + " confirmed exoplanets in NASA CSV");

      // Runs as a parallel stream. datenIdsOfActiveExoplanets is only read here, and each missing
      // planet is read, flagged unconfirmed, wrapped in a checker and updated. Errors are logged
      // per DatenId so the other planets are still processed.
      datenIdsConfirmedExoplanetsBeforeWrite.parallelStream().forEach(datenIdBestAlt -> {
         if (!datenIdsOfActiveExoplanets.contains(datenIdBestAlt)) {
            try {
               final IElrovanObjekt objekt = elrovanObjektRepository.read(datenIdBestAlt);
               logger.info("Exoplanet '" + objekt.getObjektNamen() +
                           "' is not anymore in NASA CSV - will be set to unconfirmed now...");
               objekt.setEntdeckungBestaetigt(false);
               final ElrovanObjektPruefer pruefer = new ElrovanObjektPruefer(getInjectionDto().getDao(), objekt);
               elrovanObjektRepository.update(pruefer, false, getInjectionDto().getKatalogerkenner());
            } catch (RuntimeException | SQLException | IOException e) { // NOSONAR
               logger.error("daten id = " + datenIdBestAlt, e);
            }
         }
      });
      logger.debug("entfernte Exoplaneten auf unbestätigt zurück setzen abgeschlossen");
   }
}
