/*
 * Links discoverer persons from NASA ADS to confirmed exoplanets. Callers first mark planet names
 * with addObjectNameToBibCodeDownload. downloadAndSaveDiscoverers then loads the bibcode of every
 * confirmed exoplanet and keeps only planets that have a marked name. For each of these it asks
 * the ADS client for the bibcode's authors, creates any missing discoverer records and links them
 * through the intermediate table. The marked names are held in a concurrent set, so they can be
 * added from several threads.
 */
package de.elrovan.datenbank.importierer.csv.nasa;

import de.elrovan.datenbank.ads.ExoplanetenEntdecker;
import de.elrovan.datenbank.ads.NasaAdsApiClient;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ergaenzt bestaetigte Exoplaneten, die einen Bibcode, aber noch keine Entdecker-Person haben, um
 * die Autoren der Entdeckungsveroeffentlichung laut NASA ADS. Abgefragt werden nur Planeten, von
 * denen ein Name zum Bibcode-Download vorgemerkt wurde.
 */
public final class NasaDiscovererPersonHandler {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final IEntdeckerRepository entdeckerRepository;
    private final IZwischentabellenRepository zwischentabellenRepository;
    private final IElrovanObjektRepository elrovanObjektRepository;
    private final IObjektnamenRepository objektnamenRepository;
    private final NasaAdsApiClient adsApiClient;
    private final Set<String> vorgemerkteNamen = ConcurrentHashMap.newKeySet();

    public NasaDiscovererPersonHandler(final IEntdeckerRepository entdeckerRepository,
            final IZwischentabellenRepository zwischentabellenRepository,
            final IElrovanObjektRepository elrovanObjektRepository,
            final IObjektnamenRepository objektnamenRepository,
            final NasaAdsApiClient adsApiClient) {
        this.entdeckerRepository = entdeckerRepository;
        this.zwischentabellenRepository = zwischentabellenRepository;
        this.elrovanObjektRepository = elrovanObjektRepository;
        this.objektnamenRepository = objektnamenRepository;
        this.adsApiClient = adsApiClient;
    }

    /**
     * Names are compared exactly with the names stored for a planet, so they must be marked in the
     * database spelling; duplicates collapse in the set.
     */
    public void addObjectNameToBibCodeDownload(final String objectName) {
        vorgemerkteNamen.add(objectName);
    }

    /**
     * Laedt fuer jeden vorgemerkten bestaetigten Exoplaneten ohne Entdecker-Person die Autoren
     * seines Bibcodes und verknuepft sie als Entdecker. Fehler eines Planeten werden protokolliert,
     * die uebrigen laufen weiter.
     */
    public void downloadAndSaveDiscoverers() {
        // Nothing is queried when no name was marked or no ADS client was passed in.
        if (vorgemerkteNamen.isEmpty() || adsApiClient == null) {
            return;
        }
        final Map<Integer, String> bibcodes = elrovanObjektRepository.findBibCodesForConfirmedExoplanets();
        for (final Map.Entry<Integer, String> eintrag : bibcodes.entrySet()) {
            final int datenid = eintrag.getKey();
            // A planet is skipped unless at least one of its stored names was marked.
            if (objektnamenRepository.getNamenByDatenId(datenid, ObjektnamenSortierung.KEINE_SORTIERUNG).stream()
                    .noneMatch(vorgemerkteNamen::contains)) {
                continue;
            }
            try {
                for (final ExoplanetenEntdecker autor : adsApiClient.findAuthorsForBibcode(eintrag.getValue())) {
                    // Authors with no surname, or with a surname of fewer than two characters
                    // after trimming (e.g. "X"), are skipped.
                    if (autor.nachname() == null || autor.nachname().trim().length() < 2) {
                        continue;
                    }
                    // The lookup is by surname and first name. A missing person is saved and the
                    // id is read again, and the null check below covers a lookup that still finds
                    // nothing.
                    Integer entdeckerId = entdeckerRepository.getId(autor.nachname(), autor.vorname());
                    if (entdeckerId == null) {
                        entdeckerRepository.saveExoplanetDiscovererPerson(autor.vorname(), autor.nachname());
                        entdeckerId = entdeckerRepository.getId(autor.nachname(), autor.vorname());
                    }
                    // The planet's existing links are checked first, so a repeated run adds no
                    // duplicate link rows.
                    if (entdeckerId != null && !zwischentabellenRepository.getEntdeckerIdsInZwischentabelle(datenid).contains(entdeckerId)) {
                        zwischentabellenRepository.save(datenid, entdeckerId);
                    }
                }
            } catch (final IOException | SQLException | RuntimeException e) {
                logger.warn("discoverers of bibcode " + eintrag.getValue() + " (datenid " + datenid + "): " + e.getMessage());
            }
        }
    }
}
