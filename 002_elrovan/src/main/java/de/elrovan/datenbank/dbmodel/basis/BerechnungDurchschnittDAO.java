/*
 * Averages star attributes over a set of star ids with Querydsl queries and rounds the results to
 * three decimals. The four attribute averages share one helper, which skips rows holding the
 * attribute's missing-value marker. Age is averaged from a separate age table joined to the star
 * data by id. Runtime failures are logged and answered with a fallback value instead of being
 * thrown.
 */
package de.elrovan.datenbank.dbmodel.basis;

import com.google.inject.Inject;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberPath;

import de.elrovan.datenbank.dbmodel.api.IBerechnungDurchschnittDAO;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QObjektalter;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.Collection;

public final class BerechnungDurchschnittDAO implements IBerechnungDurchschnittDAO {
    private final ILogging logging = LoggingFactory.getLoggerForClass(this.getClass());
    private final IDatenbankverbinder datenbankverbinder;

    @Inject
    public BerechnungDurchschnittDAO(IDatenbankverbinder datenbankverbinder) {
	this.datenbankverbinder = datenbankverbinder;
    }

    @Override
    public double berechneDurchschnittScheinbareHelligkeit(Collection<Integer> sternIds) {
	// A stored -100.0 means no brightness is recorded, so those rows are excluded from the
	// average.
	return berechneDurchschnitt(sternIds, "sh", -100.0);
    }

    @Override
    public double berechneDurchschnittBV(Collection<Integer> sternIds) {
	return berechneDurchschnitt(sternIds, "bv", -100.0);
    }

    @Override
    public double berechneDurchschnittMetal(Collection<Integer> sternIds) {
	return berechneDurchschnitt(sternIds, "metallizitaet", -100.0);
    }

    @Override
    public double berechneDurchschnittRadialgeschwindigkeit(Collection<Integer> sternIds) {
	// Here 0.0 marks a missing velocity, so stars at exactly 0.0 are excluded, while an empty
	// result still comes back as -100.0 from the helper.
	return berechneDurchschnitt(sternIds, "geschwindigkeit", 0.0);
    }

    @Override
    public double berechneDurchschnittsAlter(Collection<Integer> sternIds) {
	try {
	    // Returning early avoids sending a query with an empty IN list.
	    if (sternIds == null || sternIds.isEmpty()) {
		return 0.0;
	    }

	    final QObjektalter qObjektalter = QObjektalter.objektalter;
	    final QDaten qDaten = QDaten.daten;

	    // Only ages above 0 count, and ids without an age row drop out through the inner join; AVG
	    // over no rows yields null.
	    final Double durchschnittsAlter = datenbankverbinder.getQueryFactory().select(qObjektalter.alter.avg())
		    .from(qObjektalter).join(qDaten).on(qObjektalter.datenid.eq(qDaten.id))
		    .where(qDaten.id.in(sternIds).and(qObjektalter.alter.gt(0.0))).fetchOne();

	    if (durchschnittsAlter == null) {
		return 0.0;
	    }

	    // Rounds to three decimals, for example 4.56789 becomes 4567.89, then 4568, then 4.568.
	    return Math.round(durchschnittsAlter * 1000.0) / 1000.0;
	} catch (RuntimeException ex) {
	    logging.error("berechneDurchschnittsAlter(" + sternIds.size() + ")", ex);
	    return 0.0;
	}
    }

    /**
     * The column is addressed by name through a dynamic path, so attributName must match a mapped
     * column of the daten table.
     */
    private double berechneDurchschnitt(Collection<Integer> sternIds, String attributName, double ausnahmeWert) {
	try {
	    if (sternIds == null || sternIds.isEmpty()) {
		return -100.0;
	    }

	    final QDaten qDaten = QDaten.daten;

	    final NumberPath<Double> qAttribut = Expressions.numberPath(Double.class, qDaten, attributName);

	    // Zeilen mit dem Ausnahmewert (fehlender Wert) gehen nicht in den Durchschnitt ein
	    final Double durchschnittsWert = datenbankverbinder.getQueryFactory().select(qAttribut.avg()).from(qDaten)
		    .where(qDaten.id.in(sternIds).and(qAttribut.ne(ausnahmeWert))).fetchOne();

	    if (durchschnittsWert == null) {
		return -100.0;
	    }

	    return Math.round(durchschnittsWert * 1000.0) / 1000.0;
	} catch (RuntimeException ex) {
	    logging.error("berechneDurchschnitt(" + sternIds.size() + "," + attributName + "," + ausnahmeWert + ")", ex);
	    return -100.0;
	}
    }

}
