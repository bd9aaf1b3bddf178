/*
 * Supplies the data for a Hertzsprung-Russell diagram and hands it to the chart factory: a
 * catalogue of star points plus the position of one target star. The star points come from one
 * database query over rows in the stars category, narrowed to a fixed temperature and magnitude
 * window, and are kept in a per-instance cache after the first successful load. The target's
 * temperature and absolute magnitude are merged from the analysis data and the matching database
 * object, which is found by trying the TIC name first and Gaia identifiers after it. Missing
 * dependencies leave the service usable, because both lookups then give empty results or NaN
 * values instead of failing.
 */
package de.elrovan.platte.services;

import com.google.inject.Injector;
import com.querydsl.core.Tuple;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.formeln.SternHelligkeitUtil;
import de.elrovan.datenbank.dbmodel.BeanFactory;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.platte.charts.LatteChartFactory;
import de.elrovan.platte.dto.LatteLightcurveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service für den Hertzsprung-Russell-Diagramm (HRD) Plot.
 * Kapselt den Datenbankzugriff auf bekannte Sterne und die Ermittlung der HRD-Parameter
 * des Zielsterns.
 */
public class LatteHrdService {
    private static final Logger LOGGER = LoggerFactory.getLogger(LatteHrdService.class);

    private final IDatenbankverbinder verbinder;
    private final IElrovanObjektRepository psRepo;
    private final IObjektnamenRepository nameRepo;

    /**
     * Null until the first successful load; after that it holds an unmodifiable list of
     * {temperature, absolute magnitude} pairs that every later call returns. Failed loads and
     * loads without a connector never set it, so they are tried again on the next call.
     */
    private List<double[]> cachedDbStars = null;

    /**
     * Standard-Konstruktor für Produktivbetrieb über BeanFactory (Guice).
     */
    public LatteHrdService() {
        // Passing three nulls makes the main constructor resolve every dependency through the
        // Guice injector.
        this(null, null, null);
    }

    /**
     * Erweiterter Konstruktor mit optionaler Injection; fehlende Abhängigkeiten werden über BeanFactory ermittelt.
     */
    public LatteHrdService(IDatenbankverbinder verbinder,
                           IElrovanObjektRepository psRepo,
                           IObjektnamenRepository nameRepo) {
        IDatenbankverbinder resolvedVerbinder = verbinder;
        IElrovanObjektRepository resolvedPsRepo = psRepo;
        IObjektnamenRepository resolvedNameRepo = nameRepo;

        // Only the arguments left null are taken from the injector, and injected arguments are
        // kept. If the injector is absent or throws, the missing fields stay null, and the public
        // methods then return empty lists or NaN values instead of failing.
        if (resolvedVerbinder == null || resolvedPsRepo == null || resolvedNameRepo == null) {
            try {
                Injector injector = BeanFactory.getInjector();
                if (injector != null) {
                    if (resolvedVerbinder == null) {
                        resolvedVerbinder = injector.getInstance(IDatenbankverbinder.class);
                    }
                    if (resolvedPsRepo == null) {
                        resolvedPsRepo = injector.getInstance(IElrovanObjektRepository.class);
                    }
                    if (resolvedNameRepo == null) {
                        resolvedNameRepo = injector.getInstance(IObjektnamenRepository.class);
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("Guice Injector oder Repositories fuer LatteHrdService nicht verfuegbar: {}", e.getMessage());
            }
        }

        this.verbinder = resolvedVerbinder;
        this.psRepo = resolvedPsRepo;
        this.nameRepo = resolvedNameRepo;
    }

    /**
     * Lädt bereits bekannte Sterne aus der lokalen Datenbank (Elrovan-Katalog).
     *
     * @return Liste von double[] Arrays, wobei Index 0 die Temperatur (in K)
     * und Index 1 die absolute Helligkeit (AH in mag) enthält.
     */
    public synchronized List<double[]> getDatabaseStars() {
        // The method is synchronized, so concurrent first calls run the query once and then share
        // the same cached list. A successful load that finds no matching rows also caches its
        // empty list.
        if (cachedDbStars != null) {
            return cachedDbStars;
        }

        if (verbinder == null) {
            LOGGER.debug("Kein IDatenbankverbinder verfuegbar fuer HRD-Sterne.");
            return Collections.emptyList();
        }

        try {
            QDaten daten = QDaten.daten;
            QObjekttypen objekttypen = QObjekttypen.objekttypen;
            QKategorie kategorie = QKategorie.kategorie;

            // Joins each data row to its object type and to that type's category. It keeps rows in
            // the stars category that have a positive temperature and an absolute magnitude above
            // -100, so the coarse filtering happens in the database.
            List<Tuple> fetched = verbinder.getQueryFactory()
                    .select(daten.temperatur, daten.ah)
                    .from(daten)
                    .innerJoin(objekttypen).on(daten.objektid.eq(objekttypen.id))
                    .innerJoin(kategorie).on(objekttypen.kategorieid.eq(kategorie.id))
                    .where(kategorie.name.eq(ObjektKategorie.STERNE.getKategorienName())
                            .and(daten.temperatur.isNotNull())
                            .and(daten.temperatur.gt(0.0))
                            .and(daten.ah.isNotNull())
                            .and(daten.ah.gt(-100.0)))
                    .fetch();

            List<double[]> result = new ArrayList<>(fetched.size());
            for (Tuple tuple : fetched) {
                Double temp = tuple.get(daten.temperatur);
                Double ah = tuple.get(daten.ah);
                // A tighter window of 2500 to 45000 K and -15 to 26 mag is applied here. For
                // example, a row with 2000 K and 5 mag passes the query but is dropped at this
                // step, so it never reaches the chart.
                if (temp != null && ah != null && temp >= 2500.0 && temp <= 45000.0 && ah >= -15.0 && ah <= 26.0) {
                    result.add(new double[]{temp, ah});
                }
            }

            this.cachedDbStars = Collections.unmodifiableList(result);
            LOGGER.info("{} Sterne aus der lokalen Elrovan-Datenbank fuer das HRD geladen.", cachedDbStars.size());
            return cachedDbStars;

        } catch (Exception e) {
            // The error is logged with its stack trace and gives an empty, uncached list. The
            // chart still renders without catalogue stars, and the next call queries again.
            LOGGER.warn("Fehler beim Laden der Sterne aus der lokalen Datenbank fuer das HRD: {}", e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    /**
     * Ermittelt die Effektivtemperatur und absolute Helligkeit des Zielsterns für den HRD-Plot.
     *
     * @param ticId    TIC-ID des Ziels.
     * @param data     LATTE-Analyseergebnisse.
     * @return double[2] mit {Temperatur in K, absolute Helligkeit in mag} oder NaNs falls unbekannt.
     */
    public double[] resolveTargetStarHrdParameters(long ticId, LatteLightcurveData data) {
        // Temperature from the analysis data takes precedence. The database temperature is used
        // below only when this value is NaN, which includes the case where data is null.
        double teff = data != null ? data.getStellarTeff() : Double.NaN;
        double absMag = Double.NaN;

        IElrovanObjekt targetObj = null;
        if (psRepo != null && nameRepo != null) {
            try {
                // The identifier lookup runs in this order: the exact TIC name, then the same name
                // via getIDFuerNamen, then the Gaia DR3 identifier and finally the Gaia DR2
                // identifier of the double-star test result. Each step is tried only while no id
                // has been found yet.
                Integer datenId = nameRepo.readDatenid("TIC " + ticId);
                if (datenId == null) {
                    datenId = nameRepo.getIDFuerNamen("TIC " + ticId, false);
                }
                if (datenId == null && data != null && data.getDoubleStarTestResult() != null) {
                    String gaiaDr3Id = data.getDoubleStarTestResult().getGaiaDr3Id();
                    if (gaiaDr3Id != null && !gaiaDr3Id.isBlank()) {
                        datenId = nameRepo.readDatenid("Gaia DR3 " + gaiaDr3Id);
                    }
                    if (datenId == null) {
                        String gaiaDr2Id = data.getDoubleStarTestResult().getGaiaDr2Id();
                        if (gaiaDr2Id != null && !gaiaDr2Id.isBlank()) {
                            datenId = nameRepo.readDatenid("Gaia DR2 " + gaiaDr2Id);
                        }
                    }
                }
                if (datenId != null) {
                    targetObj = psRepo.read(datenId);
                }
            } catch (Exception e) {
                // A lookup failure is logged only at debug level. targetObj stays null, and the
                // code falls through to the fallbacks based on the analysis data.
                LOGGER.debug("TIC {} konnte in der lokalen Datenbank nicht gefunden werden: {}", ticId, e.getMessage());
            }
        }

        if (targetObj != null) {
            if (Double.isNaN(teff) && targetObj.getTemperatur() > 0) {
                teff = targetObj.getTemperatur();
            }
            // A stored absolute magnitude wins. Otherwise it is derived from the stored distance
            // and apparent magnitude, which requires both to be known and the distance to be
            // positive.
            if (!targetObj.isAbsoluteHelligkeitUnbekannt()) {
                absMag = targetObj.getAbsoluteHelligkeit();
            } else if (!targetObj.isScheinbareHelligkeitUnbekannt() && !targetObj.isEntfernungUnbekannt()
                    && targetObj.getEntfernung() > 0) {
                absMag = SternHelligkeitUtil.berechneAbsoluteHelligkeit(targetObj.getEntfernung(), targetObj.getScheinbareHelligkeit());
            }
        }

        // Fallbacks, wenn keine Datenbankwerte verfügbar sind:
        if (Double.isNaN(absMag)) {
            if (data != null && !Double.isNaN(data.getStellarRadius()) && data.getStellarRadius() > 0.0 && !Double.isNaN(teff) && teff > 0) {
                double sunTeff = 5778.0;
                double sunAbsMag = 4.83;
                // Treats the radius as a multiple of the Sun's and the luminosity as radius
                // squared times the temperature ratio to the fourth, converted to magnitudes with
                // factor -2.5. For example, a radius of 2 at 5778 K gives 4.83 - 5*0.301, about
                // 3.32 mag.
                absMag = sunAbsMag - 5.0 * Math.log10(data.getStellarRadius()) - 10.0 * Math.log10(teff / sunTeff);
            } else if (data != null && !Double.isNaN(data.getTessMag()) && targetObj != null
                       && !targetObj.isEntfernungUnbekannt() && targetObj.getEntfernung() > 0) {
                // As a last resort, the TESS magnitude serves as apparent magnitude together with
                // the database distance, which works only when a database object was found. If
                // neither fallback applies, absMag stays NaN.
                absMag = SternHelligkeitUtil.berechneAbsoluteHelligkeit(targetObj.getEntfernung(), data.getTessMag());
            }
        }

        // Either entry may still be NaN when no source provided a value.
        return new double[]{teff, absMag};
    }

    /**
     * Generiert den HRD-Plot als JFreeChart.
     *
     * @param ticId TIC-ID des Ziels.
     * @param data  LATTE-Analyseergebnisse.
     * @return Fertig konfiguriertes JFreeChart für das Diagramm.
     */
    public JFreeChart createHrdChart(long ticId, LatteLightcurveData data) {
        // After the first successful load the catalogue comes from the cache, so repeated charts
        // cost only the target lookup.
        List<double[]> dbStars = getDatabaseStars();
        double[] targetParams = resolveTargetStarHrdParameters(ticId, data);

        // Index 0 is the temperature and index 1 the absolute magnitude, matching the order built
        // in resolveTargetStarHrdParameters.
        return LatteChartFactory.createHrdChart(dbStars, ticId, targetParams[0], targetParams[1]);
    }
}
