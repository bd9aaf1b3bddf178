/*
 * Reads planet and star data from the repositories and turns it into the DTOs that the renderer
 * and the legend draw. getPlanetenFuerStern builds one ExoplanetDTO per entry of the map returned
 * by findPlanetsByStarName. getErde and getDatenFuerStern look up an id by name and then read the
 * object. SQLExceptions are logged and a partly filled DTO is returned. Lookups that find nothing
 * throw IllegalArgumentException; this covers getDatenFuerStern with an unknown name and
 * getPlanetenFuerStern with no planets.
 */
package de.elrovan.simulationen.exoplanetensystem.real;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbankkern.api.repos.IHabitableZoneRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.Pair;
import de.elrovan.datenbankkern.querydsl5.Daten;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.exoplanetensystem.basic.ExoplanetDTO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Das ist der Service bzw. die Geschäftsregeln für alles, was mit Exoplaneten zu tun hat.
 *
 */
public final class ExoplanetenService implements IExoplanetenService {

    private final ILogging logging;
    private final IElrovanObjektRepository elrovanObjektRepository;
    private final IExoplanetensystemeRepository exoplanetensystemeRepository;
    private final IObjektnamenRepository objektnamenRepository;
    private final IHabitableZoneRepository habitableZoneRepository;

    public ExoplanetenService(final IElrovanObjektRepository elrovanObjektRepository,
                              final IExoplanetensystemeRepository exoplanetensystemeRepository,
                              final IObjektnamenRepository objektnamenRepository,
                              final IHabitableZoneRepository habitableZoneRepository) {
        this.elrovanObjektRepository = elrovanObjektRepository;
        this.exoplanetensystemeRepository = exoplanetensystemeRepository;
        this.objektnamenRepository = objektnamenRepository;
        this.logging = LoggingFactory.getLoggerForClass(this.getClass());
        this.habitableZoneRepository = habitableZoneRepository;
    }

    @Override
    public ExoplanetDTO getErde() {
        ExoplanetDTO erde = new ExoplanetDTO();
        try {
            // If the lookup or the read fails with an SQLException, the DTO is returned with all
            // values 0 and the name null. No color or letter is ever set here.
            Integer id = objektnamenRepository.getIDFuerNamen("Erde", true);
            IElrovanObjekt elrovanObjekt = elrovanObjektRepository.read(id);
            // Of the object's names, the shortest one is stored.
            erde.setPlanetenName(PlanetNameUtil.getShortestName(elrovanObjekt.getObjektNamen()));
            erde.setEntfernungInAE(elrovanObjekt.getEntfernung());
            erde.setExzentrizitaet(elrovanObjekt.getExzentritaet());
            erde.setMasseInJupitermassen(elrovanObjekt.getMasse());
            erde.setUmlaufszeitInTagen(elrovanObjekt.getUmlaufszeit());
            erde.setDurchmesserInJupiterdurchmessern(elrovanObjekt.getDurchmesser());

        } catch (SQLException sqlException) {
            logging.error(sqlException);
        }
        return erde;
    }

    @Override
    public List<ExoplanetDTO> getPlanetenFuerStern(final String sternname) {
        // Each map entry is one planet: its data record as the key, and its names as the value.
        final Map<Daten, List<String>> planetenImSystem = this.exoplanetensystemeRepository.findPlanetsByStarName(sternname);
        // An empty result is an error here, not an empty list.
        if (Check.isEmpty(planetenImSystem)) {
            throw new IllegalArgumentException("Zum Stern '" + sternname + "' wurden keine Planeten gefunden!");
        }
        // The list may end up shorter than this capacity, because skipped or failing entries are
        // left out.
        final List<ExoplanetDTO> result = new ArrayList<>(planetenImSystem.size());
        for (Map.Entry<Daten, List<String>> next : planetenImSystem.entrySet()) {
            try {
                final Daten key = next.getKey();
                final List<String> planetenbuchstaben = next.getValue();
                // Entries with a distance of 0 or less are logged and left out, so every planet
                // returned has a positive distance.
                if (key.getEntfernung() > 0) {
                    ExoplanetDTO systemplanet = new ExoplanetDTO();
                    systemplanet.setPlanetenName(PlanetNameUtil.getShortestName(planetenbuchstaben));
                    // The letter comes from the chosen shortest name, and the views prefer it as
                    // the label.
                    systemplanet.setPlanetenBuchstabe(PlanetNameUtil.getPlanetenNummer(systemplanet.getPlanetenName()));
                    systemplanet.setEntfernungInAE(key.getEntfernung());
                    systemplanet.setExzentrizitaet(key.getExzentritaet());
                    systemplanet.setMasseInJupitermassen(key.getMasse());
                    systemplanet.setUmlaufszeitInTagen(key.getUmlaufszeit());
                    systemplanet.setDurchmesserInJupiterdurchmessern(key.getDurchmesser());
                    result.add(systemplanet);
                } else {
                    logging.warn("Zum Objekt " + planetenbuchstaben + " ist keine Entfernung bekannt. Planet wird ignoriert.");
                }
            } catch (RuntimeException rte) {
                // A runtime failure drops only this planet; the remaining entries are still
                // processed.
                logging.error(rte);
            }
        }
        return result;
    }

    @Override
    public SternDTO getDatenFuerStern(final String sternname) {
        SternDTO stern = new SternDTO();
        try {
            Integer id = objektnamenRepository.getIDFuerNamen(sternname, true);
            // An unknown name throws IllegalArgumentException. Only SQLException is caught below,
            // so this reaches the caller.
            if (id != null) {
                IElrovanObjekt elrovanObjekt = elrovanObjektRepository.read(id);
                stern.setSternname(sternname);
                Optional<Pair<Double, Double>> innenAussenDerHZ = habitableZoneRepository.getInnerAndOuterHZ(elrovanObjekt.getDatenid());
                // Without habitable-zone data, both bounds keep whatever SternDTO holds by
                // default.
                if (innenAussenDerHZ.isPresent()) {
                    stern.setLebenszoneInnen(((Pair<Double, Double>) innenAussenDerHZ.get()).getLeft());
                    stern.setLebenszoneAussen(((Pair<Double, Double>) innenAussenDerHZ.get()).getRight());
                }
            } else {
                throw new IllegalArgumentException("Objekt '" + sternname + "' nicht gefunden!");
            }
        } catch (SQLException sqlException) {
            // After an SQL failure, the star may be returned without its name or zone bounds.
            logging.error(sqlException);
        }
        return stern;
    }
}
