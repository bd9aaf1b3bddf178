/*
 * Loads two sets of exoplanet points for a population diagram: confirmed planets found by the
 * transit search method, and planets credited to the Planet Hunters TESS discoverer entry. Each
 * public getter runs one QueryDSL query that self-joins the data table to pick up the host star's
 * values. It converts each row to a diagram item holding the orbital period, the scaled diameter
 * and an insolation value from the calculation utility. The first successful result of each getter
 * is cached on the instance, and both getters synchronize on the instance so the caches are filled
 * at most once.
 */
package de.elrovan.platte.services;

import com.google.inject.Injector;
import com.querydsl.core.Tuple;

import de.elrovan.datamodel.api.EntdeckerProjekte;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbank.berechnungen.ExoplanetCalculationsUtil;
import de.elrovan.datenbank.dbmodel.BeanFactory;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QEntdeckungsmethode;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.platte.dto.LatteExoplanetPopulationItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bereitet LATTE-Planeten-Populationsdiagramm-Daten auf.
 *
 * <p>
 * Fragt bestätigte Transit-Exoplaneten und PHT-Planeten aus der Datenbank ab und liefert sie
 * als DTOs fuer die Visualisierung bereit.
 * </p>
 */
public class LattePopulationService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LattePopulationService.class);

    /**
     * May be null when neither the caller nor the Guice injector supplies a connection; each
     * getter then returns an empty list.
     */
    private final IDatenbankverbinder verbinder;

    /**
     * Null means not loaded yet. It is set only after a successful query, and it is read and
     * written only inside synchronized methods.
     */
    private List<LatteExoplanetPopulationItem> cachedConfirmedPlanets = null;
    /**
     * Kept separate from the confirmed cache, so each list is loaded and cached on its own.
     */
    private List<LatteExoplanetPopulationItem> cachedPhtPlanets = null;

    /**
     * Erstellt den Service mit expliziter Datenbankverbindung.
     * Ist keine angegeben, wird sie ueber den Guice-Injector bezogen, sofern verfuegbar.
     *
     * @param datenbankverbinder
     *            Datenbankverbinder fuer QueryDSL-Zugriff, oder null
     */
    public LattePopulationService(final IDatenbankverbinder datenbankverbinder)
    {
        // A local copy is needed because the final field may be assigned only once, after the
        // fallback lookup has run.
        IDatenbankverbinder verbinderLocal = datenbankverbinder;
        if (verbinderLocal == null)
        {
            // Any exception from the injector lookup is only logged at debug level, and the
            // connection stays null.
            try
            {
                final Injector injector = BeanFactory.getInjector();
                // A null injector also leaves the connection null, without any log entry.
                if (injector != null)
                {
                    verbinderLocal = injector.getInstance(IDatenbankverbinder.class);
                }
            }
            catch (final Exception ex)
            {
                LOGGER.debug("Guice Injector fuer LattePopulationService nicht verfuegbar: {}", ex.getMessage());
            }
        }
        this.verbinder = verbinderLocal;
    }

    /**
     * Erstellt den Service mit der Datenbankverbindung aus dem Guice-Injector, sofern verfuegbar.
     */
    public LattePopulationService()
    {
        this(null);
    }

    /**
     * Liefert alle bestätigten Transit-Exoplaneten.
     *
     * <p>
     * Fragt alle Datenobjekte mit Kategorie Planeten, Entdeckungsmethode Transit-Suchmethode,
     * entdeckungbestaetigt=true sowie positiver Umlaufszeit und positivem Durchmesser ab.
     * </p>
     *
     * @return unveraenderliche Liste bestätigter Exoplaneten
     */
    public synchronized List<LatteExoplanetPopulationItem> getConfirmedExoplanets()
    {
        // A cache hit returns the same unmodifiable list instance to every caller without touching
        // the database.
        if (cachedConfirmedPlanets != null)
        {
            return cachedConfirmedPlanets;
        }

        // The connection is final, so a service built without one returns an empty list on every
        // call.
        if (verbinder == null)
        {
            LOGGER.debug("Kein IDatenbankverbinder verfuegbar fuer Exoplaneten.");
            return Collections.emptyList();
        }

        try
        {
            final QDaten daten = QDaten.daten;
            // A second alias of the same data table, joined through the planet's affiliation id,
            // supplies the host star's temperature, diameter and mass.
            final QDaten stern = new QDaten("stern");
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            final QKategorie kategorie = QKategorie.kategorie;
            final QEntdeckungsmethode entdeckungsmethode = QEntdeckungsmethode.entdeckungsmethode;

            // The inner joins drop planets that have no object type, category or discovery method.
            // The left join keeps planets without a linked star, whose stellar columns then come
            // back null.
            final List<Tuple> rows = verbinder.getQueryFactory()
                    .select(daten.umlaufszeit, daten.durchmesser, daten.entfernung,
                            stern.temperatur, stern.durchmesser, stern.masse)
                    .from(daten)
                    .innerJoin(objekttypen).on(daten.objektid.eq(objekttypen.id))
                    .innerJoin(kategorie).on(objekttypen.kategorieid.eq(kategorie.id))
                    .innerJoin(entdeckungsmethode).on(daten.entdeckungsmethode.eq(entdeckungsmethode.id))
                    .leftJoin(stern).on(daten.zugehoerigkeit.eq(stern.id))
                    .where(kategorie.name.eq(ObjektKategorie.PLANETEN.getKategorienName())
                            .and(entdeckungsmethode.methode.eq("Transit-Suchmethode"))
                            .and(daten.entdeckungbestaetigt.isTrue())
                            .and(daten.umlaufszeit.isNotNull())
                            .and(daten.umlaufszeit.gt(0.0d))
                            .and(daten.durchmesser.isNotNull())
                            .and(daten.durchmesser.gt(0.0d)))
                    .fetch();

            final List<LatteExoplanetPopulationItem> items = new ArrayList<>(rows.size());
            for (final Tuple row : rows)
            {
                final Double umlaufszeit = row.get(daten.umlaufszeit);
                final Double durchmesser = row.get(daten.durchmesser);
                final Double entfernung = row.get(daten.entfernung);
                final Double stellarTemperatur = row.get(stern.temperatur);
                final Double stellarDurchmesser = row.get(stern.durchmesser);
                final Double stellarMasse = row.get(stern.masse);

                // Rows are checked again in Java so a null or non-positive period or diameter is
                // skipped. The negated comparison also rejects NaN, because NaN > 0 is false.
                if (umlaufszeit == null || durchmesser == null || !(umlaufszeit > 0) || !(durchmesser > 0))
                {
                    continue;
                }

                // Umrechnung des gespeicherten Durchmessers fuer das Diagramm
                final double radiusErde = durchmesser * 11.194418312950768;
                // The result may be NaN when the utility cannot compute a flux, and such a point
                // is still added to the list.
                final double bestrahlungErde = calculateInsolation(umlaufszeit, entfernung,
                        stellarTemperatur, stellarDurchmesser, stellarMasse);

                // In this list the fourth argument is always true and the fifth always false. The
                // PHT list passes the row's confirmation state and true instead.
                items.add(new LatteExoplanetPopulationItem(
                        umlaufszeit, radiusErde, bestrahlungErde, true, false));
            }
            // The list is cached only here, after every row has been converted, so a failed query
            // leaves the cache null.
            cachedConfirmedPlanets = Collections.unmodifiableList(items);
            LOGGER.info("{} bestaetigte Transit-Exoplaneten fuer Populationsdiagramm geladen.", cachedConfirmedPlanets.size());
            return cachedConfirmedPlanets;
        }
        catch (final Exception ex)
        {
            // Failures are not cached, so the next call runs the query again.
            LOGGER.warn("Fehler beim Laden bestaetigter Exoplaneten: {}", ex.getMessage(), ex);
            return Collections.emptyList();
        }
    }

    /**
     * Liefert alle PHT Planet-Hunters TESS Planeten.
     *
     * <p>
     * Fragt alle Datenobjekte mit Kategorie Planeten, Entdecker=Planet Hunters TESS
     * sowie positiver Umlaufszeit und positivem Durchmesser ab (unabhaengig von entdeckungbestaetigt).
     * </p>
     *
     * @return unveraenderliche Liste PHT-Planeten
     */
    public synchronized List<LatteExoplanetPopulationItem> getPhtPlanets()
    {
        if (cachedPhtPlanets != null)
        {
            return cachedPhtPlanets;
        }

        if (verbinder == null)
        {
            LOGGER.debug("Kein IDatenbankverbinder verfuegbar fuer PHT-Planeten.");
            return Collections.emptyList();
        }

        try
        {
            final QDaten daten = QDaten.daten;
            // The same star self-join as in the confirmed query.
            final QDaten stern = new QDaten("stern");
            final QObjekttypen objekttypen = QObjekttypen.objekttypen;
            final QKategorie kategorie = QKategorie.kategorie;
            final QZtentdecker ztentdecker = QZtentdecker.ztentdecker;
            final QEntdecker entdecker = QEntdecker.entdecker;

            // Discoverers are reached through the link table with left joins, but the filter on
            // the discoverer's surname keeps only rows that matched. The confirmation flag is not
            // filtered and is read per row instead. Distinct removes rows that are identical in
            // all seven selected columns, for example when the joins return the same planet more
            // than once.
            final List<Tuple> rows = verbinder.getQueryFactory()
                    .select(daten.umlaufszeit, daten.durchmesser, daten.entfernung,
                            daten.entdeckungbestaetigt,
                            stern.temperatur, stern.durchmesser, stern.masse)
                    .from(daten)
                    .innerJoin(objekttypen).on(daten.objektid.eq(objekttypen.id))
                    .innerJoin(kategorie).on(objekttypen.kategorieid.eq(kategorie.id))
                    .leftJoin(ztentdecker).on(ztentdecker.datenid.eq(daten.id))
                    .leftJoin(entdecker).on(entdecker.id.eq(ztentdecker.entdeckerid))
                    .leftJoin(stern).on(daten.zugehoerigkeit.eq(stern.id))
                    .where(kategorie.name.eq(ObjektKategorie.PLANETEN.getKategorienName())
                            .and(entdecker.nachname.eq(EntdeckerProjekte.PLANET_HUNTERS_TESS.getNameInDatabase()))
                            .and(daten.umlaufszeit.isNotNull())
                            .and(daten.umlaufszeit.gt(0.0d))
                            .and(daten.durchmesser.isNotNull())
                            .and(daten.durchmesser.gt(0.0d)))
                    .distinct()
                    .fetch();

            final List<LatteExoplanetPopulationItem> items = new ArrayList<>(rows.size());
            for (final Tuple row : rows)
            {
                final Double umlaufszeit = row.get(daten.umlaufszeit);
                final Double durchmesser = row.get(daten.durchmesser);
                final Double entfernung = row.get(daten.entfernung);
                final Double stellarTemp = row.get(stern.temperatur);
                final Double stellarDurchmesser = row.get(stern.durchmesser);
                final Double stellarMasse = row.get(stern.masse);
                final Boolean bestaetigt = row.get(daten.entdeckungbestaetigt);
                // A null confirmation flag is treated as not confirmed.
                final boolean istBestaetigt = bestaetigt != null && bestaetigt;

                // Same guard as in the confirmed loop: null, non-positive and NaN values are
                // skipped.
                if (umlaufszeit == null || durchmesser == null ||
                    !(umlaufszeit > 0) || !(durchmesser > 0))
                {
                    continue;
                }

                // Umrechnung des gespeicherten Durchmessers fuer das Diagramm
                final double durchmesserErden = durchmesser * 11.194418312950768;
                final double insolation = calculateInsolation(umlaufszeit, entfernung,
                        stellarTemp, stellarDurchmesser, stellarMasse);

                // The fifth argument is always true here, while the fourth reflects the row's
                // confirmation flag.
                items.add(new LatteExoplanetPopulationItem(
                        umlaufszeit, durchmesserErden, insolation, istBestaetigt, true));
            }
            // As with the confirmed list, the cache is written only after a fully successful load.
            cachedPhtPlanets = Collections.unmodifiableList(items);
            LOGGER.info("{} PHT Exoplaneten fuer Populationsdiagramm geladen.", cachedPhtPlanets.size());
            return cachedPhtPlanets;
        }
        catch (final Exception ex)
        {
            // The error is logged with its stack trace, an empty list is returned, and the cache
            // stays unset.
            LOGGER.warn("Fehler beim Laden von PHT-Planeten: {}", ex.getMessage(), ex);
            return Collections.emptyList();
        }
    }

    /* ===== Intern ===== */

    /**
     * Berechnet die stellare Bestrahlung (Flux) ueber {@link ExoplanetCalculationsUtil}.
     *
     * @param umlaufszeit
     *            Umlaufszeit des Planeten
     * @param entfernung
     *            Entfernung des Planeten
     * @param sternTemperatur
     *            Temperatur des Sterns
     * @param sternDurchmesser
     *            Durchmesser des Sterns
     * @param sternMasse
     *            Masse des Sterns
     * @return Bestrahlung, oder NaN falls nicht berechenbar
     */
    static double calculateInsolation(final Double umlaufszeit, final Double entfernung,
                                      final Double sternTemperatur, final Double sternDurchmesser,
                                      final Double sternMasse)
    {
        // The utility takes mass, diameter and temperature in the reverse order of this method's
        // parameters, so the arguments must stay in this order when either signature changes.
        final Double insolationFlux = ExoplanetCalculationsUtil.calculateInsolationFlux(
                umlaufszeit, entfernung, sternMasse, sternDurchmesser, sternTemperatur);
        // A null flux becomes NaN so the method can return a primitive double without unboxing a
        // null.
        if (insolationFlux == null)
        {
            return Double.NaN;
        }
        return insolationFlux;
    }

}
