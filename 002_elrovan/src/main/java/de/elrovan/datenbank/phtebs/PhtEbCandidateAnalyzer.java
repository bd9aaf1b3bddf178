/*
 * Takes PHT EB candidate rows whose auto_valid still holds the not-examined value, up to a limit,
 * and joins each to its data row for coordinates. For each row it collects the object names,
 * extracts the Gaia DR2 and DR3 numbers and the first KIC name, and asks the EbCatalogEntryFinder
 * for a catalog. The answer is written back to the same row: the catalog name or null, and
 * auto_valid set to "true" or "false". A processed row therefore no longer matches the query on
 * the next run. Rows are handled one at a time, each with its own update.
 */
package de.elrovan.datenbank.phtebs;

import com.google.inject.Injector;
import com.querydsl.core.Tuple;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QPhtEbCandidates;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

/**
 * Prüft die noch nicht untersuchten PHT-EB-Kandidaten (auto_valid = 'TBD') gegen die
 * EB-Kataloge und speichert den gefundenen Katalog.
 */
public class PhtEbCandidateAnalyzer {

	/** Wert von auto_valid für noch nicht untersuchte Kandidaten (Vorgabe der Tabelle) */
	static final String NICHT_UNTERSUCHT = "TBD";
	/** Wert von auto_valid, wenn ein EB-Katalog den Stern führt */
	static final String IN_KATALOG = "true";
	/** Wert von auto_valid, wenn kein EB-Katalog den Stern führt */
	static final String IN_KEINEM_KATALOG = "false";

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
	private final IDatenbankverbinder datenbankverbinder;
	private final IObjektnamenRepository objektnamenRepository;
	private final EbCatalogEntryFinder ebCatalogEntryFinder;

	public PhtEbCandidateAnalyzer(final Injector injector) {
		this.datenbankverbinder = injector.getInstance(IDatenbankverbinder.class);
		this.objektnamenRepository = injector.getInstance(IObjektnamenRepository.class);
		this.ebCatalogEntryFinder = new EbCatalogEntryFinder();
	}

	/**
	 * @param limit höchstens so viele Kandidaten werden untersucht
	 */
	public void analyze(final int limit) {
		final QPhtEbCandidates kandidaten = QPhtEbCandidates.phtEbCandidates;
		final QDaten daten = QDaten.daten;
		// The left join keeps candidates that have no data row; their ra and decl come back null.
		// Sorting by ticId makes repeated runs take the same next batch. Math.max turns a negative
		// limit into 0, which selects no rows.
		final List<Tuple> offen = datenbankverbinder.getQueryFactory()
				.select(kandidaten.ticId, kandidaten.datenid, daten.ra, daten.decl)
				.from(kandidaten)
				.leftJoin(daten).on(kandidaten.datenid.eq(daten.id))
				.where(kandidaten.autoValid.eq(NICHT_UNTERSUCHT))
				.orderBy(kandidaten.ticId.asc())
				.limit(Math.max(0, limit))
				.fetch();
		logger.info("analyzing " + offen.size() + " PHT EB candidates");
		for (final Tuple kandidat : offen) {
			final long ticId = kandidat.get(kandidaten.ticId);
			final Integer datenId = kandidat.get(kandidaten.datenid);
			// Without a datenid there are no names, so both Gaia numbers become 0 and the KIC name
			// becomes null.
			final List<String> namen = datenId == null ? List.of() : objektnamenRepository.getNamenByDatenId(datenId, ObjektnamenSortierung.KEINE_SORTIERUNG);
			final Double ra = kandidat.get(daten.ra);
			final Double decl = kandidat.get(daten.decl);
			// Missing coordinates are passed as 0. The KIC entry is passed as the whole name
			// including its prefix, while the Gaia entries are reduced to their numbers.
			final Optional<String> katalog = ebCatalogEntryFinder.findEbCatalogNameForTic(ticId, nummer(namen, "Gaia DR2 "), nummer(namen, "Gaia DR3 "),
					namen.stream().filter(name -> name.startsWith("KIC ")).findFirst().orElse(null), ra == null ? 0 : ra, decl == null ? 0 : decl);
			// A failed update is only logged and the loop goes on. That row keeps its not-examined
			// value and is picked up again by the next call.
			try {
				datenbankverbinder.getNewSqlUpdateClause(kandidaten)
						.set(kandidaten.ebCatalog, katalog.orElse(null))
						.set(kandidaten.autoValid, katalog.isPresent() ? IN_KATALOG : IN_KEINEM_KATALOG)
						.where(kandidaten.ticId.eq(ticId))
						.execute();
				logger.info("TIC " + ticId + ": " + katalog.orElse("no EB catalog"));
			} catch (final SQLException e) {
				logger.error("saving the result for TIC " + ticId + " failed", e);
			}
		}
	}

	/**
	 * @return die Nummer des ersten Namens mit dem Präfix, 0 wenn keiner
	 */
	private static long nummer(final List<String> namen, final String praefix) {
		// The first name that parses wins. For example, ["Gaia DR2 x1", "Gaia DR2 42"] gives 42,
		// because the first name throws NumberFormatException and the search continues. The
		// trailing space in the prefix keeps "Gaia DR3 " from matching DR2 names.
		for (final String name : namen) {
			if (name.startsWith(praefix)) {
				try {
					return Long.parseLong(name.substring(praefix.length()).trim());
				} catch (final NumberFormatException e) {
					// kein reiner Zahlenname, weiter suchen
				}
			}
		}
		return 0;
	}
}
