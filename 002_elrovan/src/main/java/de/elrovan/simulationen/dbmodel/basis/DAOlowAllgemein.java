/*
 * Runs read-only Querydsl queries over the daten table and turns the matching rows into double
 * pairs, ErgebnisXYDto lists or semicolon-separated text lines. Where needed, the queries join
 * objekttypen, kategorie or namen. Object-type id lists come from the injected IIdCacheDAO, and
 * every query is built with the query factory of the injected IDatenbankverbinder.
 * getDurchmesserHelligkeitAlbedo, getHelligkeitUndEntfernung and getDatenFuerSonnensystem catch
 * RuntimeException, log it and return an empty array or false. getDatenFuerSpalten and
 * getTemperaturUndHelligkeit let failures reach the caller.
 */
package de.elrovan.simulationen.dbmodel.basis;

import com.google.inject.Inject;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.NumberPath;

import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.IIdCacheDAO;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QNamen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.simulationen.dbmodel.api.ErgebnisXYDto;
import de.elrovan.simulationen.dbmodel.api.IDAOlowAllgemein;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class DAOlowAllgemein implements IDAOlowAllgemein {

    /**
     * Logger bound to this class; used only by the methods that catch RuntimeException.
     */
    private final ILogging logging;
    /**
     * Supplies cached object-type id lists (moons, stars, brown dwarfs) and the daten id of the
     * Sonne used in the filters.
     */
    private final IIdCacheDAO idCache;
    private final IDatenbankverbinder datenbankverbinder;

    @Inject
    public DAOlowAllgemein(final IIdCacheDAO idCache, final IDatenbankverbinder datenbankverbinder) {
        super();
        this.idCache = idCache;
        this.logging = LoggingFactory.getLoggerForClass(getClass());
        this.datenbankverbinder = datenbankverbinder;
    }

    @Override
    public double[][] getDurchmesserHelligkeitAlbedo(final double maxDurchmesser, final double minDurchmesser) {
        try {
            final QDaten subdaten = QDaten.daten;
            final List<Tuple> resultList = datenbankverbinder.getQueryFactory()
                    .select(subdaten.albedo, subdaten.sh)
                    .from(subdaten)
                    .where(subdaten.objektid.in(idCache.getObjekttypenidsMonde())
                            .and(subdaten.sh.gt(-100.0))
                            .and(subdaten.albedo.gt(0.0))
                            .and(subdaten.durchmesser.loe(maxDurchmesser))
                            .and(subdaten.durchmesser.gt(minDurchmesser))).fetch();
            // The array is sized from the fetched list, so no match yields a zero-length array
            // rather than null.
            final double[][] result = new double[resultList.size()][2];
            int i = 0;
            for (final Tuple tuple : resultList) {
                result[i][0] = tuple.get(subdaten.albedo);
                result[i][1] = tuple.get(subdaten.sh);
                ++i;
            }
            return result;
        } catch (final RuntimeException e) {
            logging.error("getDurchmesserHelligkeitAlbedo(" + maxDurchmesser + "," + minDurchmesser + ")", e);
        }
        // Reached only after a logged failure, so callers see the same empty array as for a query
        // without matches.
        return new double[][] {};
    }

    @Override
    public double[][] getHelligkeitUndEntfernung(final String kategorienName, final double min) {
        try {
            final QDaten subdaten = QDaten.daten;
            final QObjekttypen subobjekttypen = QObjekttypen.objekttypen;
            final QKategorie subkategorien = QKategorie.kategorie;
            final List<Tuple> resultList = datenbankverbinder.getQueryFactory().select(subdaten.entfernung, subdaten.sh).
                    from(subdaten).join(subobjekttypen).on(subdaten.objektid.eq(subobjekttypen.id)).join(subkategorien).
                    on(subobjekttypen.kategorieid.eq(subkategorien.id)).where(subkategorien.name.eq(kategorienName).and(subdaten.entfernung.gt(0.0)).and(subdaten.entfernung.lt(min)).
                            and(subdaten.sh.gt(-10.0))).fetch();
            final double[][] result = new double[resultList.size()][2];
            int i = 0;
            for (final Tuple tuple : resultList) {
                result[i][0] = tuple.get(subdaten.entfernung);
                result[i][1] = tuple.get(subdaten.sh);
                ++i;
            }
            return result;
        } catch (final RuntimeException e) {
            logging.error("getHelligkeitUndEntfernung(" + kategorienName + ")", e);
        }
        return new double[][] {};
    }

    @Override
    public List<ErgebnisXYDto> getDatenFuerSpalten(final List<Integer> objektIds, final NumberPath<Double> spalte1,
            final NumberPath<Double> spalte2, final double minSpalte1, final double maxSpalte1, final double minSpalte2, final double maxSpalte2, final boolean sonne)
            throws SQLException {
        // sonne true keeps rows attached to the Sonne's daten id; false keeps the rest. Under SQL
        // semantics the ne branch also drops rows whose zugehoerigkeit is NULL.
        final QDaten obj = QDaten.daten;
        final BooleanExpression zugehoerigkeitExpression;
        if (sonne) {
            zugehoerigkeitExpression = obj.zugehoerigkeit.eq(idCache.getDatenIdSonne());
        } else {
            zugehoerigkeitExpression = obj.zugehoerigkeit.ne(idCache.getDatenIdSonne());
        }
        // The caller chooses both columns, and between is inclusive at both ends. Only rows with a
        // confirmed discovery are returned.
        final List<Tuple> resultList = datenbankverbinder.getQueryFactory().select(spalte1, spalte2)
                .from(obj).where(
                        obj.objektid.in(objektIds)
                                .and(zugehoerigkeitExpression)
                                .and(obj.entdeckungbestaetigt.isTrue())
                                .and(spalte1.between(minSpalte1, maxSpalte1))
                                .and(spalte2.between(minSpalte2, maxSpalte2))).fetch();
        final List<ErgebnisXYDto> result = new ArrayList<>();
        for (final Tuple tuple : resultList) {
            // spalte1 becomes the first DTO value and spalte2 the second, in fetch order.
            result.add(new ErgebnisXYDto(tuple.get(spalte1), tuple.get(spalte2)));
        }
        return result;
    }

    @Override
    public double[][] getTemperaturUndHelligkeit(final boolean bestaetigt, final String kategorienName) {
        // Only the STERNE and BR_ZWERGE category names select a type list; any other name keeps
        // this empty list.
        List<Integer> objektTypenIds = new ArrayList<>();
        if (ObjektKategorie.STERNE.getKategorienName().equals(kategorienName)) {
            objektTypenIds = idCache.getObjekttypenidsSterne();
        } else if (ObjektKategorie.BR_ZWERGE.getKategorienName().equals(kategorienName)) {
            objektTypenIds = idCache.getObjekttypenidsBraunezwerge();
        }
        // Two aliases of the same daten table: eltern is the host object, and planeten are rows
        // whose zugehoerigkeit points at that host.
        final QDaten planeten = new QDaten("planeten");
        final QDaten eltern = new QDaten("eltern");
        final BooleanExpression whereExpression;
        // With bestaetigt, keeps hosts that have at least one confirmed child. Otherwise the left
        // join leaves planeten.id NULL, so only hosts with no child at all pass.
        if (bestaetigt) {
            whereExpression = planeten.id.isNotNull().and(planeten.entdeckungbestaetigt.isTrue());
        } else {
            whereExpression = planeten.id.isNull();
        }
        // groupBy(eltern.id) collapses the join to one row per host; for example, a star with
        // three confirmed planets contributes a single {temperatur, ah} row.
        final List<Tuple> resultList = datenbankverbinder.getQueryFactory()
                .select(eltern.temperatur, eltern.ah).from(eltern)
                .leftJoin(planeten).on(eltern.id.eq(planeten.zugehoerigkeit)).where(eltern.objektid.in(objektTypenIds).and(eltern.temperatur.gt(0.0))
                        .and(eltern.ah.gt(-100.0)).and(whereExpression)).groupBy(eltern.id).fetch();
        final double[][] result = new double[resultList.size()][2];
        int i = 0;
        for (final Tuple sprow : resultList) {
            result[i][0] = sprow.get(eltern.temperatur);
            result[i][1] = sprow.get(eltern.ah);
            ++i;
        }
        return result;
    }

    @Override
    public boolean getDatenFuerSonnensystem(final List<String> eingabe, final List<String> ausgabe) {
        // An empty name list throws IllegalArgumentException instead of returning false.
        if (!eingabe.isEmpty()) {
            try {
                final QDaten subdaten = QDaten.daten;
                final QNamen subnamen = QNamen.namen1;
                // A name that matches several daten rows through the namen table produces one
                // output line per match.
                final List<Tuple> resultList = datenbankverbinder.getQueryFactory().select(subnamen.namen, subdaten.entfernung, subdaten.exzentritaet
                        , subdaten.umlaufszeit)
                        .from(subdaten).join(subnamen).on(subdaten.id.eq(subnamen.datenid)).where(subnamen.namen.in(eingabe)).fetch();
                for (final Tuple tuple : resultList) {
                    // Lines are appended to the caller's list, which is never cleared.
                    // String.format without a Locale uses the default locale's decimal separator;
                    // for example, values X, 1.0, 0.0167, 1.0 give "X;1.00;0.02;1.00" in an
                    // English locale and commas in a German one.
                    ausgabe.add(String.format("%s;%.2f;%.2f;%.2f", tuple.get(subnamen.namen), tuple.get(subdaten.entfernung),
                            tuple.get(subdaten.exzentritaet), tuple.get(subdaten.umlaufszeit)));
                }
                return true;
            } catch (final RuntimeException e) {
                logging.error("getDatenFuerSonnensystem(" + eingabe.size() + "," + ausgabe.size() + ")", e);
            }
            // Reached only when the query or formatting threw and the error was logged.
            return false;
        }
        throw new IllegalArgumentException("keine Namen angegeben");
    }
}
