/*
 * Implements IDatenbankService, ElrovanObjektPrueferDAO and ISternkartenBasisDao in one class.
 * Most methods pass straight to an injected repository. Object types, data ids and existence
 * checks are queried here through the connection's QueryDSL query factory, and schema creation and
 * removal go through a DatenbankSchemaGenerator. The constellation language lives in an injected
 * cache rather than in this class. The only mutable field is a lazily filled list of all object
 * types.
 */
package de.elrovan.datenbankkern.impl;

import com.google.inject.Inject;

import de.elrovan.datamodel.api.ISternbild;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.ISternkartenBasisDao;
import de.elrovan.datenbankkern.api.cache.ISternbildSpracheCache;
import de.elrovan.datenbankkern.api.kategorien.IGalaxienUndNebelRepository;
import de.elrovan.datenbankkern.api.kategorien.IPlanetenRepository;
import de.elrovan.datenbankkern.api.kategorien.ISterneRepository;
import de.elrovan.datenbankkern.api.kategorien.ISternhaufenRepository;
import de.elrovan.datenbankkern.api.repos.IAutorRepository;
import de.elrovan.datenbankkern.api.repos.IEntdeckungsmethodenRepository;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.datenbankkern.impl.tabellenmanipulation.DatenbankSchemaGenerator;
import de.elrovan.datenbankkern.querydsl5.QDaten;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.Sternbilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Facade für den Zugriff auf die Datenbank
 *
 */
public final class Datenbankfassade
		implements IDatenbankService, ElrovanObjektPrueferDAO, ISternkartenBasisDao {

	/**
	 * Supplies the query factory for the queries built in this class and is handed to every
	 * DatenbankSchemaGenerator made here.
	 */
	private final IDatenbankverbinder datenbankverbinder;

	/**
	 * Holds the constellation language; setSternbildsprache writes it and getSternbildsprache
	 * reads it.
	 */
	private final ISternbildSpracheCache sternbildSpracheCache;

	/**
	 * Targets of the pass-through methods; the constructor stores them without checking for null.
	 */
	private final IEntdeckungsmethodenRepository entdeckungsmethodenRepository;
	private final IObjektnamenRepository objektnamenRepository;
	private final IKategorienRepository kategorienRepository;
	private final ISternbilderRepository sternbilderRepository;
	private final ISterneRepository sterneRepository;
	private final IGalaxienUndNebelRepository galaxienUndNebelRepository;
	private final IPlanetenRepository planetenRepository;
	private final ISternhaufenRepository sternhaufenRepository;
	private final IAutorRepository autorRepository;

	/**
	 * All object type names, filled by the first getObjekttypen call without a category and never
	 * reassigned, so later calls return that first result.
	 */
	private List<String> objekttypenAlle;

	/**
	 * Guice supplies every collaborator; the constructor only stores them and runs no query.
	 */
	@Inject
	public Datenbankfassade(final IDatenbankverbinder datenbankverbinder,
			final ISternbildSpracheCache sternbildSpracheCache,
			final IEntdeckungsmethodenRepository entdeckungsmethodenRepository,
			final IObjektnamenRepository objektnamenRepository,
			final IKategorienRepository kategorienRepository,
			final ISternbilderRepository sternbilderRepository, final ISterneRepository sterneRepository,
			final IGalaxienUndNebelRepository galaxienUndNebelRepository,
			final IPlanetenRepository planetenRepository, final ISternhaufenRepository sternhaufenRepository,
			final IAutorRepository autorRepository) {
		this.datenbankverbinder = datenbankverbinder;
		this.sternbildSpracheCache = sternbildSpracheCache;
		this.entdeckungsmethodenRepository = entdeckungsmethodenRepository;
		this.objektnamenRepository = objektnamenRepository;
		this.kategorienRepository = kategorienRepository;
		this.sternbilderRepository = sternbilderRepository;
		this.sterneRepository = sterneRepository;
		this.galaxienUndNebelRepository = galaxienUndNebelRepository;
		this.planetenRepository = planetenRepository;
		this.sternhaufenRepository = sternhaufenRepository;
		this.autorRepository = autorRepository;
	}

	/**
	 * Gibt alle Objekttypen (Planet, Exoplanet, Stern, Sterngruppe, etc.)
	 * zurück, wenn keine Kategorie angegeben ist. Falls eine Kategorie angegeben ist,
	 * werden nur die zu dieser Kategorie passenden Objekttypen zurückgegeben.
	 * Die Objekttypen werden alphabetisch sortiert aufsteigend zurückgegeben.
	 * 
	 * @return Liste von Strings mit den Objekttypen oder eine leere Liste, wenn
	 *         keine Objekttypen vorhanden sind
	 * @throws SQLException
	 *             falls während der Verbindung mit der Datenbank ein Fehler auftritt
	 */
	@Override
	public List<String> getObjekttypen(String kategorie) throws SQLException {
		try {
			QObjekttypen objekttypen = QObjekttypen.objekttypen;
			// A null or empty category both mean "all types" and take the cached path.
			if (kategorie == null || kategorie.isEmpty()) {
				// alle Objekttypen
				if (objekttypenAlle == null) {
					// Only the first such call queries; the types come back sorted ascending.
					objekttypenAlle = datenbankverbinder	.getQueryFactory()
															.select(objekttypen.typ)
															.from(objekttypen)
															.orderBy(objekttypen.typ.asc())
															.fetch();
				}
				// The unmodifiable view keeps callers from changing the shared cache through the
				// returned list.
				return Collections.unmodifiableList(objekttypenAlle);
			} else {
				// nur Objekttypen der gewählten Kategorie
				QKategorie k = QKategorie.kategorie;
				// Not cached: each call joins object types to categories on kategorieid and keeps
				// the types whose category name equals the argument; an unknown name yields an
				// empty list.
				return datenbankverbinder	.getQueryFactory()
											.select(objekttypen.typ)
											.from(objekttypen)
											.join(k)
											.on(objekttypen.kategorieid.eq(k.id))
											.where(k.name.eq(kategorie))
											.orderBy(objekttypen.typ.asc())
											.fetch();
			}
		} catch (RuntimeException e) {
			// QueryDSL failures from either branch are runtime exceptions; here they become a
			// checked SQLException whose message names the category, e.g. "Fehler in
			// getObjekttypen(Stern)".
			throw new SQLException("Fehler in getObjekttypen(" + kategorie + ")", e);
		}
	}

	/**
	 * Löscht alle Tabellen der bestehenden Datenbank
	 * 
	 * @throws SQLException
	 */
	@Override
	public boolean dropAllTables() throws SQLException {
		// A fresh generator is built per call around the shared connection; true only means that
		// no exception was thrown.
		new DatenbankSchemaGenerator(datenbankverbinder).entferneAlleTabellen();
		return true;
	}

	/*
	 * Erstellt alle Tabellen und Indexe der Datenbank.
	 */
	@Override
	public boolean createAllTables() throws SQLException {
		DatenbankSchemaGenerator generator = new DatenbankSchemaGenerator(datenbankverbinder);
		generator.erstelleAlleTabellen();
		// Indexes are created after the tables because they need those tables to exist.
		generator.erstelleIndexes();
		return true;

	}

	/**
	 * Declared by ElrovanObjektPrueferDAO; passes straight through to the discovery method
	 * repository.
	 */
	@Override
	public List<String> getEntdeckungsmethoden() throws SQLException {
		return entdeckungsmethodenRepository.getEntdeckungsmethoden();
	}

	/**
	 * Überprüft, ob die in der Liste enthaltenen Objekte sich in der Datenbank
	 * befinden.
	 * 
	 * @param objekte
	 *            String-Liste von Objekten
	 * @return integer, der angibt, wie viele Objekte aus der in Parameter
	 *         übergebenen Liste auch in der Datenbank existieren
	 */

	@Override
	public int isObjektInDatenbank(List<String> objekte) throws SQLException {
		// Counts names that resolve to a data id, one lookup per name. Duplicates count each time,
		// e.g. ["Mars", "Mars", "X"] with only Mars stored gives 2. An empty list gives 0.
		int p = 0;
		for (String obj : objekte) {
			Integer datenid = objektnamenRepository.readDatenid(obj);
			if (datenid != null) {
				p++;
			}
		}
		return p;
	}

	/**
	 * Überprüft, ob das Objekt mit der entsprechenden ID bereits in der Datenbank
	 * existiert
	 * 
	 * @param id
	 *            des Objektes, welches überprüft wird
	 * @return boolean, ob Objekt schon (true) oder noch nicht (false) in der
	 *         Datenbank existiert
	 * @throws SQLException
	 *             wenn ein Datenbankfehler aufgetreten ist
	 */

	@Override
	public boolean isObjectInDB(Integer id) throws SQLException {

		// fetchOne returns null when no Daten row has this id, so the result is true exactly when
		// such a row exists.
		return datenbankverbinder	.getQueryFactory()
									.selectFrom(QDaten.daten)
									.where(QDaten.daten.id.eq(id))
									.fetchOne() != null;

	}

	@Override
	public List<String> getKategorien() throws SQLException {
		return kategorienRepository.getKategorien();
	}

	@Override
	public List<Integer> getAllDatenids() throws SQLException {
		// No ordering is applied, so the ids come in the database's row order; an empty table
		// gives an empty list.
		return datenbankverbinder	.getQueryFactory()
									.select(QDaten.daten.id)
									.from(QDaten.daten)
									.fetch();
	}

	@Override
	public String getSternbildLateinisch(String name) throws SQLException {
		return sternbilderRepository.getSternbildLateinisch(name);
	}

	@Override
	public void setSternbildsprache(SternbildSprache sternbildsprache) {
		// Writes through to the cache; this class keeps no copy of the language.
		sternbildSpracheCache.setSternbildSprache(sternbildsprache);
	}

	@Override
	public List<String> getSpektraltypen(String kategorieName) throws SQLException {
		return sterneRepository.getSpektraltypen(kategorieName);
	}

	@Override
	public List<Double> getSpektraltypen2(boolean alleWerte) throws SQLException {
		return sterneRepository.getSpektraltypen2(alleWerte);
	}

	@Override
	public List<String> getLeuchtkraftklassen() throws SQLException {
		return sterneRepository.getLeuchtkraftklassen();
	}

	@Override
	public Integer getIDFuerSpektraltyp(String typ, String kategorieName) throws SQLException {
		return sterneRepository.getIDFuerSpektraltyp(typ, kategorieName);
	}

	@Override
	public Integer getIDFuerLeuchtkraftklasse(String typ) throws SQLException {
		return sterneRepository.getIDFuerLeuchtkraftklasse(typ);
	}

	@Override
	public List<Integer> getObjekttypenidsPlaneten() throws SQLException {
		return planetenRepository.getObjekttypenidsPlaneten();
	}

	/**
	 * One method serves both IDatenbankService and ISternkartenBasisDao, which declare the same
	 * signature.
	 */
	@Override
	public List<String> getSternbilderNamen(SternbildSprache sprache) throws SQLException {
		return sternbilderRepository.getSternbilderNamen(sprache);
	}

	@Override
	public String getSternbildGenitiv(String fallbezogener_Name) throws SQLException {
		return sternbilderRepository.getSternbildGenitiv(fallbezogener_Name);
	}

	@Override
	public List<String> getGalaxienformen() throws SQLException {
		return galaxienUndNebelRepository.getGalaxienformen();
	}

	@Override
	public List<String> getNebelformen(String objekttyp) throws SQLException {
		return galaxienUndNebelRepository.getNebelformen(objekttyp);
	}

	@Override
	public List<String> getGalaxienarten() throws SQLException {
		return galaxienUndNebelRepository.getGalaxienarten();
	}

	@Override
	public List<String> getSternhaufenformen(String objekttyp) throws SQLException {
		return sternhaufenRepository.getSternhaufenformen(objekttyp);
	}

	/**
	 * Also shared by both interfaces; reads the value that setSternbildsprache put into the cache.
	 */
	@Override
	public SternbildSprache getSternbildsprache() {
		return sternbildSpracheCache.getSternbildSprache();
	}

	@Override
	public boolean getAllDataSternbild(ISternbild sternbild, String sternbildname) throws SQLException {
		// The repository builds a full ISternbild by name; its values are then copied setter by
		// setter into the caller's object, so the caller keeps its own instance.
		ISternbild s = sternbilderRepository.getSternbild(sternbildname);
		sternbild.setBilder(s.getBilder());
		sternbild.setObjekteImSternbild(s.getObjekteImSternbild());
		sternbild.setSternbildBisDECL(s.getSternbildBisDECL());
		sternbild.setSternbildBisRA(s.getSternbildBisRA());
		sternbild.setSternbildCode(s.getSternbildCode());
		sternbild.setSternbildDTBezeichnung(s.getSternbildDTBezeichnung());
		sternbild.setSternbildENGBezeichnung(s.getSternbildENGBezeichnung());
		sternbild.setSternbildGenitiv(s.getSternbildGenitiv());
		sternbild.setSternbildLATBezeichnung(s.getSternbildLATBezeichnung());
		sternbild.setSternbildVonDECL(s.getSternbildVonDECL());
		sternbild.setSternbildVonRA(s.getSternbildVonRA());
		// Returns true whenever the copying finishes, unlike getSternbildDatenMinimal, which can
		// report false.
		return true;
	}

	@Override
	public List<String> getAutoren() throws SQLException {
		List<String> autoren = autorRepository.getAutoren();
		return autoren;
	}

	@Override
	public List<Integer> getDatenIdsFuerAutor(String autor) throws SQLException {
		List<Integer> datenids = autorRepository.getDatenIdsFuerAutor(autor);
		return datenids;
	}

	/**
	 * Holt aus der Datenbank für ein Sternbild Informationen
	 * 
	 * @param sternbild
	 *            ISternbild-Objekt, in welches dann die Sternbild-Daten
	 *            geschrieben werden
	 * @param sternbildname
	 *            der Name des Sternbildes
	 * @return boolean, ob die Daten erfolgreich eingelesen werden konnten
	 * @throws SQLException
	 *             wenn ein Fehler bei der Verbindung zur Datenbank auftritt
	 */
	@Override
	public boolean getSternbildDatenMinimal(ISternbild sternbild, String sternbildname) throws SQLException {
		// The name is resolved to an id first; a null id means an unknown constellation and
		// returns false, leaving the passed object unchanged.
		Integer sternbildid = sternbilderRepository.getIdVonNamen(sternbildname);
		if (sternbildid == null) {
			return false;
		}
		// Reads the raw Sternbilder row, whose column getters are mapped onto the ISternbild
		// setters below.
		Sternbilder s = sternbilderRepository.read(sternbildid);

		// Unlike getAllDataSternbild, no objects or images are loaded; both are set to new empty
		// lists, so this call makes just two repository lookups.
		sternbild.setObjekteImSternbild(new ArrayList<>());
		sternbild.setBilder(new ArrayList<>());
		sternbild.setSternbildBisDECL(s.getBisdecl());
		sternbild.setSternbildBisRA(s.getBisra());
		// The Latin abbreviation serves as the code, and the Latin genitive fills the genitive
		// field.
		sternbild.setSternbildCode(s.getLatabk());
		sternbild.setSternbildDTBezeichnung(s.getDtbezeichnung());
		sternbild.setSternbildENGBezeichnung(s.getEngbezeichnung());
		sternbild.setSternbildGenitiv(s.getLatgenitiv());
		sternbild.setSternbildLATBezeichnung(s.getLatbezeichnung());
		sternbild.setSternbildVonDECL(s.getVondecl());
		sternbild.setSternbildVonRA(s.getVonra());

		// Reached only after every field has been set from the row.
		return true;

	}

}
