/*
 * Fetches Gaia values for stars that have a name starting with "Gaia DR3 " but no row yet in the
 * Gaia stars table. downloadAndSave selects up to limit such names, parses the source id from each
 * and reads the star object. It lets GaiaDataDownloaderProxy fill the object and saves it through
 * the Gaia stars repository only if the download found the source. Each star is handled on its
 * own, so one failure skips only that star.
 */
package de.elrovan.datenbank.importierer.gaia;

import com.google.inject.Injector;
import com.querydsl.core.Tuple;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.importierer.csv.base.GaiaDataDownloaderProxy;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.IGaiaStarsRepository;
import de.elrovan.datenbankkern.querydsl5.QGaiaStars;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Laedt fuer Sterne der Datenbank mit einem Namen "Gaia DR3 &lt;source_id&gt;", zu denen noch
 * keine Gaia-Werte gespeichert sind, RUWE, Fehler der Radialgeschwindigkeit, Signifikanz des
 * astrometrischen Zusatzrauschens und die Doppelsternloesung aus dem Gaia-Archiv und speichert sie
 * (Startparameter -gaia_download [Anzahl]).
 */
public final class GaiaDataOnlineImportService {

    private static final String GAIA_DR3_PRAEFIX = "Gaia DR3 ";

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final IDatenbankverbinder datenbankverbinder;
    private final IElrovanObjektRepository elrovanObjektRepository;
    private final IGaiaStarsRepository gaiaStarsRepository;

    /**
     * The three dependencies are fetched from the injector once, at construction.
     */
    public GaiaDataOnlineImportService(final Injector injector) {
        this.datenbankverbinder = injector.getInstance(IDatenbankverbinder.class);
        this.elrovanObjektRepository = injector.getInstance(IElrovanObjektRepository.class);
        this.gaiaStarsRepository = injector.getInstance(IGaiaStarsRepository.class);
    }

    /**
     * @param limit hoechstens so viele Sterne werden abgefragt
     * @return Anzahl der Sterne, deren Gaia-Werte gespeichert wurden
     */
    public int downloadAndSave(final int limit) {
        final QNamen qNamen = QNamen.namen1;
        final QGaiaStars qGaiaStars = QGaiaStars.gaiaStars;
        // The subquery leaves out stars already in the Gaia table, so repeated runs move on to new
        // stars. Ordering by datenid makes the batch chosen under the limit repeatable.
        final List<Tuple> kandidaten = datenbankverbinder.getQueryFactory()
                .select(qNamen.datenid, qNamen.namen)
                .from(qNamen)
                .where(qNamen.namen.startsWith(GAIA_DR3_PRAEFIX)
                        .and(qNamen.datenid.notIn(SQLExpressions.select(qGaiaStars.datenid).from(qGaiaStars))))
                .orderBy(qNamen.datenid.asc())
                .limit(limit)
                .fetch();
        logger.info(kandidaten.size() + " Sterne ohne Gaia-Werte werden abgefragt (Limit " + limit + ")");
        int gespeichert = 0;
        for (final Tuple kandidat : kandidaten) {
            final Integer datenid = kandidat.get(qNamen.datenid);
            final String name = kandidat.get(qNamen.namen);
            try {
                // The id is the text after the prefix, e.g. "Gaia DR3 12345" gives 12345;
                // non-numeric text throws NumberFormatException, which is caught below.
                final long sourceId = Long.parseLong(name.substring(GAIA_DR3_PRAEFIX.length()).trim());
                final IElrovanObjekt stern = elrovanObjektRepository.read(datenid);
                // The proxy returns false when Gaia DR3 has no such source; then nothing is saved
                // and the star stays a candidate for the next run.
                if (GaiaDataDownloaderProxy.ladeUndSetze(sourceId, stern)) {
                    gaiaStarsRepository.save(stern);
                    gespeichert++;
                    logger.info("Gaia-Werte gespeichert fuer " + name);
                } else {
                    logger.info("Gaia DR3 kennt " + name + " nicht");
                }
            } catch (final IOException | SQLException | RuntimeException e) {
                logger.warn("Gaia-Werte fuer " + name + " nicht geladen: " + e.getMessage());
            }
        }
        logger.info(gespeichert + " von " + kandidaten.size() + " Sternen mit Gaia-Werten gespeichert");
        return gespeichert;
    }
}
