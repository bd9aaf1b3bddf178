/*
 * Turns the filter settings for one category into a QueryDSL condition that callers attach to a
 * query over daten. erzeugeSQLBedingungen reads numbered parameters of the configuration and adds
 * one AND condition for each value that is not empty. Type values become subqueries against lookup
 * tables. Numeric fields go through vergleich, which turns a small comparison language into a
 * parameterised template.
 */
package de.elrovan.datenbank.dbmodel.basis;

import com.google.inject.Inject;
import com.querydsl.core.BooleanBuilder;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.BooleanTemplate;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.StringExpression;
import com.querydsl.sql.SQLExpressions;

import de.elrovan.datenbank.dbmodel.api.FilterkonfigurationDto;
import de.elrovan.datenbank.dbmodel.api.IFilterDAO;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QLumin;
import de.elrovan.datenbankkern.querydsl5.QNotizen;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FilterDAO implements IFilterDAO {

	/**
	 * Matches one token together with its surrounding whitespace: group 1 is a signed decimal
	 * number with an optional exponent, group 2 is an operator or parenthesis, and group 3 is AND,
	 * OR, NOT or BETWEEN in any case, ending at a word boundary. The two-character operators come
	 * first, so "<=" is not split into "<" and "=".
	 */
	private static final Pattern VERGLEICH_TOKEN = Pattern.compile(
			"\\s*(?:(-?(?:\\d+(?:\\.\\d*)?|\\.\\d+)(?:[eE][-+]?\\d+)?)|(<=|>=|<>|!=|=|<|>|\\(|\\))|((?i:AND|OR|NOT|BETWEEN))\\b)\\s*");

	private final IKategorienRepository kategorienRepository;

	@Inject
	public FilterDAO(IKategorienRepository kategorienRepository) {
		this.kategorienRepository = kategorienRepository;
	}

	@Override
	public BooleanBuilder erzeugeSQLBedingungen(int kategorie, FilterkonfigurationDto filterSettings)
			throws SQLException {
		// Returned empty when filtering is switched off in the settings.
		final BooleanBuilder bedingungen = new BooleanBuilder();

		if (!filterSettings.isFilterAktiv()) {
			return bedingungen;
		}

		QDaten qDaten = QDaten.daten;
		QObjekttypen qObjekttypen = QObjekttypen.objekttypen;
		QSpektraltyp qSpektraltyp = QSpektraltyp.spektraltyp;
		QKategorie qKategorie = QKategorie.kategorie;
		QLumin qLumin = QLumin.lumin;

		// Objekttyp
		{
			// Parameter 0 is compared exactly; an unknown typ makes the subquery yield NULL, so
			// the equality never holds and no rows match.
			final String objekttyp = filterSettings.getParameterWert(kategorie, 0);
			if (!objekttyp.isEmpty()) {
				bedingungen.and(qDaten.objektid
						.eq(SQLExpressions.select(qObjekttypen.id).from(qObjekttypen).where(qObjekttypen.typ.eq(objekttyp))));
			}
		}

		// Entfernung
		{
			// Parameter 3 holds a comparison such as "> 5" rather than a value; text that cannot
			// be parsed makes vergleich throw IllegalArgumentException, which this method does not
			// catch.
			final String entfernung = filterSettings.getParameterWert(kategorie, 3);
			if (!entfernung.isEmpty()) {
				bedingungen.and(vergleich(qDaten.entfernung, entfernung));
				// Rows whose value is exactly -100 are excluded even when the comparison accepts
				// them; the same pair of conditions is used for parameters 4, 6 and 5.
				bedingungen.and(qDaten.entfernung.ne(Double.valueOf(-100)));
			}
		}

		// Spektraltyp
		{
			final String spektraltyp = filterSettings.getParameterWert(kategorie, 1);
			if (!spektraltyp.isEmpty()) {
				// Spectral types are stored per category, so the category name is looked up by
				// index and must lie within the repository list.
				final String kategorieName = kategorienRepository.getKategorien().get(kategorie);

				bedingungen.and(qDaten.spektralklasse.eq(
						SQLExpressions.select(qSpektraltyp.id)
								.from(qSpektraltyp).where(qSpektraltyp.typ.eq(spektraltyp))
								.where(qSpektraltyp.kid.eq(SQLExpressions.select(qKategorie.id).from(qKategorie)
										.where(qKategorie.name.eq(kategorieName))))));
			}
		}

		// SpH
		{
			final String spektralhelligkeit = filterSettings.getParameterWert(kategorie, 4);
			if (!spektralhelligkeit.isEmpty()) {
				bedingungen.and(vergleich(qDaten.sh, spektralhelligkeit));
				bedingungen.and(qDaten.sh.ne(Double.valueOf(-100)));
			}
		}

		// Leuchtkraftklasse
		{
			final String leuchtkraftklasse = filterSettings.getParameterWert(kategorie, 2);
			if (!leuchtkraftklasse.isEmpty()) {
				bedingungen.and(qDaten.lumin.eq(SQLExpressions.select(qLumin.id)
						.from(qLumin)
						.where(qLumin.typ.eq(leuchtkraftklasse))));
			}
		}

		// abs. Hellikeit
		{
			final String absoluteHelligkeit = filterSettings.getParameterWert(kategorie, 6);
			if (!absoluteHelligkeit.isEmpty()) {
				bedingungen.and(vergleich(qDaten.ah, absoluteHelligkeit));
				bedingungen.and(qDaten.ah.ne(Double.valueOf(-100)));
			}
		}

		// Flaechenhelligkeit
		{
			final String flaechenhelligkeit = filterSettings.getParameterWert(kategorie, 5);
			if (!flaechenhelligkeit.isEmpty()) {
				bedingungen.and(vergleich(qDaten.flaechenhelligkeit, flaechenhelligkeit));
				bedingungen.and(qDaten.flaechenhelligkeit.ne(Double.valueOf(-100)));
			}
		}

		// nur Objekte mit Notiz
		{
			final String notiz = filterSettings.getParameterWert(kategorie, 7);
			// Only the exact text "true" enables this filter, and notes that are NULL or empty do
			// not count.
			if ("true".equals(notiz)) {
				QNotizen qNotizen = QNotizen.notizen;

				bedingungen.and(qDaten.id.in(
						SQLExpressions.select(qNotizen.datenid)
								.from(qNotizen)
								.where(qNotizen.notiz.isNotNull())
								.where(qNotizen.notiz.ne(""))));
			}
		}

		// Objekt hinzu am (Prefix aus dem ganzen Datum)
		{
			final String datum = filterSettings.getParameterWert(kategorie, 9);
			if (!datum.isEmpty()) {
				// The stamp is cast to text in the database so that parameter 9 can be matched as
				// a prefix with LIKE; a shorter prefix matches more stamps.
				final StringExpression dayOnly = Expressions.stringTemplate("CAST({0} AS VARCHAR)", qDaten.stamp);

				bedingungen.and(dayOnly.like(datum + "%"));
			}
		}

		return bedingungen;
	}

	/**
	 * Builds "{0}" followed by the tokens, where {0} is the column: numbers become numbered
	 * placeholders bound as Double, and everything else is copied verbatim. For example, "between
	 * 1 and 3.5" gives "{0} between {1} and {2}" with the arguments column, 1.0 and 3.5.
	 */
	private static BooleanTemplate vergleich(Expression<?> spalte, String bedingung) {
		final StringBuilder template = new StringBuilder("{0}");
		final List<Object> argumente = new ArrayList<>();
		argumente.add(spalte);

		final Matcher matcher = VERGLEICH_TOKEN.matcher(bedingung);
		int position = 0;
		// Each pass anchors at the current position with region and lookingAt, so any character
		// that no token covers raises an exception instead of being skipped.
		while (position < bedingung.length()) {
			matcher.region(position, bedingung.length());
			if (!matcher.lookingAt()) {
				throw new IllegalArgumentException("Ungueltige Filterbedingung: " + bedingung);
			}
			if (matcher.group(1) != null) {
				template.append(" {").append(argumente.size()).append('}');
				argumente.add(Double.valueOf(matcher.group(1)));
			} else if (matcher.group(2) != null) {
				template.append(' ').append(matcher.group(2));
			} else {
				template.append(' ').append(matcher.group(3));
			}
			position = matcher.end();
		}
		return Expressions.booleanTemplate(template.toString(), argumente.toArray());
	}
}
