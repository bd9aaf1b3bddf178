/*
 * Turns the discoverer entries of a CSV row into Discoverer values and adds them to the caller's
 * set. Blank last names are skipped. An entry that DiscovererMapperUtil rejects is logged and
 * skipped. A person not yet known to the repository is saved first. Projects and telescopes are
 * added without any repository lookup.
 */
package de.elrovan.datenbank.importierer.csv.base;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datenbank.ads.ExoplanetenEntdecker;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.helper.DiscovererMapperUtil;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Macht aus den Entdeckern einer CSV-Zeile Entdecker des Objekts. Projekte und Weltraumteleskope
 * werden an ihrem Namen erkannt, Personen, die noch nicht in der Datenbank stehen, werden dort
 * angelegt.
 */
public final class ExoplanetDiscovererFinder {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final IEntdeckerRepository entdeckerRepository;

    public ExoplanetDiscovererFinder(final IEntdeckerRepository entdeckerRepository) {
        this.entdeckerRepository = entdeckerRepository;
    }

    /**
     * @param dto Zeile mit den Entdeckern
     * @param discoverers Entdecker des Objekts, werden ergaenzt
     * @param namen Namen des Objekts (fuer die Protokollierung)
     * @throws SQLException SQLException
     */
    public void sucheUndSetzeEntdecker(final CsvDto dto, final Set<Discoverer> discoverers, final List<String> namen) throws SQLException {
        // A row without a discoverer set leaves the caller's set unchanged.
        if (dto.getPlanetEntdecker() == null) {
            return;
        }
        for (final ExoplanetenEntdecker entdecker : dto.getPlanetEntdecker()) {
            if (Check.isEmpty(entdecker.nachname()) || entdecker.nachname().isBlank()) {
                continue;
            }
            final Discoverer discoverer;
            try {
                // IllegalArgumentException from the mapper drops only this entry; the others are
                // still handled.
                discoverer = DiscovererMapperUtil.mapTo(entdecker.vorname(), entdecker.nachname());
            } catch (final IllegalArgumentException e) {
                logger.warn("discoverer '" + entdecker + "' of " + namen + " ignored: " + e.getMessage());
                continue;
            }
            // The lookup takes last name then first name, while the save below takes first name
            // then last name. Only persons are looked up, so a project or telescope never causes a
            // database write.
            if (discoverer.isPerson() && entdeckerRepository.getId(discoverer.getLastname(), discoverer.getFirstname()) == null) {
                try {
                    entdeckerRepository.saveExoplanetDiscovererPerson(discoverer.getFirstname(), discoverer.getLastname());
                } catch (final IllegalArgumentException e) {
                    // If saving fails, the person is not added either, so the caller's set holds
                    // only discoverers that exist in the repository or are not persons.
                    logger.warn("discoverer '" + entdecker + "' of " + namen + " not saved: " + e.getMessage());
                    continue;
                }
            }
            // The caller's set is changed in place. Duplicates fold according to the Discoverer
            // set's equality.
            discoverers.add(discoverer);
        }
    }
}
