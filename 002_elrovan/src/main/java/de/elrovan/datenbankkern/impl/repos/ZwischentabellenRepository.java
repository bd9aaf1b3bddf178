package de.elrovan.datenbankkern.impl.repos;

import com.google.inject.Inject;
import com.querydsl.sql.SQLQuery;
import com.querydsl.sql.dml.SQLDeleteClause;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.cache.ISternbildSpracheCache;
import de.elrovan.datenbankkern.api.repos.EntdeckerTyp;
import de.elrovan.datenbankkern.api.repos.IBilderRepository;
import de.elrovan.datenbankkern.api.repos.IEntdeckerRepository;
import de.elrovan.datenbankkern.api.repos.ISternbilderRepository;
import de.elrovan.datenbankkern.api.repos.IZwischentabellenRepository;
import de.elrovan.datenbankkern.querydsl5.Bilder;
import de.elrovan.datenbankkern.querydsl5.Entdecker;
import de.elrovan.datenbankkern.querydsl5.QZt;
import de.elrovan.datenbankkern.querydsl5.QZtentdecker;
import de.elrovan.datenbankkern.querydsl5.Sternbilder;
import de.elrovan.datenbankkern.querydsl5.Zt;
import de.elrovan.datenbankkern.querydsl5.Ztentdecker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Klasse ZwischentabellenRepository für SQLDatenbankverbinder.
 */
public final class ZwischentabellenRepository implements IZwischentabellenRepository {

	private final IDatenbankverbinder datenbankverbinder;
	private final IBilderRepository bilderRepository;
	private final ISternbilderRepository sternbilderRepository;
	/**
	 * Path objects shared by all queries of this class.
	 */
	private final QZt qZt = QZt.zt;
	private final QZtentdecker qZtentdecker = QZtentdecker.ztentdecker;
	private final IEntdeckerRepository entdeckerRepository;
	private final ISternbildSpracheCache sternbildSpracheCache;

	@Inject
	public ZwischentabellenRepository(final IDatenbankverbinder pDatenbankverbinder,
									  final IBilderRepository pBilderRepository,
									  final ISternbilderRepository pSternbilderRepository,
									  final IEntdeckerRepository pEntdeckerRepository,
									  final ISternbildSpracheCache pSpracheCache) {

		datenbankverbinder = pDatenbankverbinder;
		bilderRepository = pBilderRepository;
		sternbilderRepository = pSternbilderRepository;
		entdeckerRepository = pEntdeckerRepository;
		sternbildSpracheCache = pSpracheCache;
	}

	/**
	 * Speichert Bilder und Sternbild für die gegebene datenid.
	 *
	 * @param sternbildId sternbild
	 * @param datenId     datenid
	 * @param bilder      bilder
	 * @throws SQLException exc
	 */
	@Override
	public void save(final Integer sternbildId, final Integer datenId, final Set<String> bilder) throws SQLException {

		//Löschen der alten Einträge mit datenid
		datenbankverbinder.getNewSqlDeleteClause(qZt)
				.where(qZt.datenid.eq(datenId))
				.execute();

		//Ist das Sternbild null und sind die Bilder leer, so muss nicht weitergemacht werden
		if (sternbildId == null && Check.isEmpty(bilder)) {
			// The old rows for datenId are already deleted at this point. A call with no sternbild
			// and no pictures therefore just clears the links.
			return;
		}

		//Existieren keine Bilder, so muss ein Eintrag nur mit Sternbild und datenId erzeugt werden
		if (Check.isEmpty(bilder)) {
			//Erzeuge Zwischentabelleneintrag
			Zt zt = new Zt();
			// A single row with a null bildid keeps the sternbild link when no pictures are given.
			zt.setDatenid(datenId);
			zt.setSternbildid(sternbildId);
			//Kein Bild angegeben
			zt.setBildid(null);

			//Einfügen des Eintrags
			datenbankverbinder.getNewSqlInsertClause(qZt)
					.populate(zt)
					.execute();
			return;

		}
		//Einfügen der Bildernamen
		for (final String b : bilder) {
			//Gibt es das Bild bereits?
			Integer bildId = bilderRepository.getId(b);
			//Sollte bildId null sein, so muss das Bild erzeugt werden
			if (bildId == null) {
				//Erzeugen eines neuen Bildes
				Bilder neuesBild = new Bilder();
				// Unknown picture names are created first so every row gets a bildid. Example:
				// bilder {a, b} with only a new gives one create and two zt rows, both with the
				// same sternbildId.
				neuesBild.setBild(b);
				//Speichern des Bildes
				bildId = bilderRepository.create(neuesBild);
			}

			//Bild ist nun vorhanden
			//Erzeugen des Zwischentabellenobjektes
			Zt zt = new Zt();
			//Setze die datenid
			zt.setDatenid(datenId);
			//Setze das Sternbild
			zt.setSternbildid(sternbildId);
			//Setze Bild
			zt.setBildid(bildId);
			//Einfügen des Objektes
			datenbankverbinder.getNewSqlInsertClause(qZt)
					.populate(zt)
					.execute();
		}
	}

	/**
	 * Speichert eine neue Beziehung zwischen Entdecker und  Objekt.
	 *
	 * @param datenid    datenid
	 * @param entdeckerid entdeckerId
	 * @throws SQLException exc
	 */
	@Override
	public void save(final Integer datenid, final Integer entdeckerid) throws SQLException {

		if (datenid == null) {
			throw new IllegalArgumentException("datenId is null");
		}

		if (entdeckerid == null) {
			throw new IllegalArgumentException("entdeckerId is null");
		}

		//Erzeugen einer Query auf die Tabelle ztentdecker
		SQLQuery<Ztentdecker> query = datenbankverbinder.getQueryFactory()
				.selectFrom(QZtentdecker.ztentdecker)
				//Bedingungen
				.where(QZtentdecker.ztentdecker.datenid.eq(datenid).and(QZtentdecker.ztentdecker.entdeckerid.eq(entdeckerid)));

		// The insert below runs only when the pair is absent, so repeated calls leave one row.
		// fetchOne throws if the pair already occurs more than once.
		Ztentdecker zie = query.fetchOne();

		//Noch kein Eintrag in der Datenbank
		if (zie == null) {
			zie = new Ztentdecker();
			zie.setDatenid(datenid);
			zie.setEntdeckerid(entdeckerid);

			datenbankverbinder.getNewSqlInsertClause(qZtentdecker)
					.populate(zie).execute();
		}

	}

	/**
	 * Fragt nach, welche ententdeckerid mit den Eintrag zur gegebenen datenid
	 * stehen.
	 *
	 * @param datenid datenId
	 * @return entdeckerids
	 */
	@Override
	public List<Integer> getEntdeckerIdsInZwischentabelle(final int datenid) {

		SQLQuery<Ztentdecker> query = datenbankverbinder.getQueryFactory()
				.selectFrom(qZtentdecker)
				//Bedingung
				.where(qZtentdecker.datenid.eq(datenid));

		// Keeps duplicates and the order the database returns.
		return query.fetch().stream().map(Ztentdecker::getEntdeckerid)
				.collect(Collectors.toList());

	}

	/**
	 * Löscht die Beziehung zwischen gegebener datenid und gegebener entdeckerid.
	 *
	 * @param datenid     datenid
	 * @param entdeckerid entdeckerid
	 * @throws SQLException exc
	 */
	@Override
	public void deleteLink(final int datenid, final int entdeckerid) throws SQLException {

		//Erzeugen einer Querye für das Löschen
		final SQLDeleteClause deleteClause = datenbankverbinder.getNewSqlDeleteClause(qZtentdecker)
				//Bedingung
				.where(qZtentdecker.datenid.eq(datenid).and(qZtentdecker.entdeckerid.eq(entdeckerid)));

		//Löschen des gefundenen Objektes
		deleteClause.execute();
	}

	/**
	 * Fragt nach, welche Bilder zur gegebenen datenid stehen.
	 *
	 * @param datenid datenId
	 * @return bilder
	 * @throws SQLException exc
	 */
	@Override
	public Set<String> getBilder(final int datenid) throws SQLException {

		// A HashSet, so repeated picture names collapse and order is not kept.
		Set<String> bilderstrings = new HashSet<>();
		//Alle Zwischentabelleneinträge finden, welche zum Objekt gehören
		SQLQuery<Zt> query = datenbankverbinder.getQueryFactory().select(qZt).from(qZt);
		//Bedingung
		query = query.where(qZt.datenid.eq(datenid));

		// Rows written by addBildFuerSternbild have no datenid and never match here.
		List<Zt> zts = query.fetch();

		//Iteriere durch alle Zwischentabelleneinträge
		for (final Zt z : zts) {
			//Nehme das Bild aus der Bildtabelle und füge es der Ergebnismenge hinzu
			Integer id = z.getBildid();
			//Bild nur abspeichern, sollte in der Zwischentabelle eines sein
			if (id != null) {
				Bilder b = bilderRepository.read(id);

				String bildstring = b.getBild();
				bilderstrings.add(bildstring);
			}
		}
		return bilderstrings;
	}

	/**
	 * Fragt nach, welches Sternbild mit gegebener datenid in der Zwischentabelle
	 * steht.
	 *
	 * @param datenid datenId
	 * @return sternbild
	 * @throws SQLException exc
	 */
	@Override
	public Sternbilder getSternbild(final int datenid) throws SQLException {

		//Query bezüglich des Sternbildes
		SQLQuery<Zt> querySternbild = datenbankverbinder.getQueryFactory().select(qZt).from(qZt);

		//Bedingung
		querySternbild = querySternbild.where(qZt.datenid.eq(datenid));

		//Erzeugung des Sternbildeintrages
		Zt z = querySternbild.fetchFirst();

		//Sollte nach einem Eintrag nicht gefunden werden
		if (z == null) {
			// Save writes the same sternbildId on every row of a datenid, so the first row is
			// enough. Null here means no row exists.
			return null;
		}
		//Erhalte das Sternbild
		Integer sterbildId = z.getSternbildid();

		//Sollte das Sternbild null sein, so gibt es keines mit der datenid
		if (sterbildId == null) {
			// A row without a sternbild, as from a call with null sternbildId, also yields null.
			return null;
		}
		//Gefundenes Sternbild
		return sternbilderRepository.read(sterbildId);
	}

	/**
	 * Fragt nach, welche Liste von Entdeckern mit der gegebenen datenid in der Zwischentabelle steht.
	 *
	 * @param datenid datenId
	 * @return entdecker
	 * @throws SQLException exc
	 */
	@Override
	public List<Entdecker> getEntdecker(final int datenid) throws SQLException {

		//Leere Liste, welche befüllt werden soll
		List<Entdecker> entdecker = new ArrayList<>();

		//Waehle alle ententdeckerid bei denen die datenid übereinstimmt
		//Erzeuge Query zum entsprechenden Zugriff der Datenbank
		SQLQuery<Integer> query = datenbankverbinder.getQueryFactory().select(qZtentdecker.entdeckerid).from(qZtentdecker);

		//Setze Bedingung
		query = query.where(qZtentdecker.datenid.eq(datenid));

		//Erzeuge Liste mit allen Integers die konform zur Bedingung sind
		List<Integer> entdecker_ids = query.fetch();

		//Wandle die Liste aus Ids mittels des EntdeckerRepositories in Entdeckerobjekte um
		//Durchlaufe die Id-Liste
		for (final Integer id : entdecker_ids) {
			//Lese Id aus der Id-Liste und speichere den entsprechenden Entdecker
			entdecker.add(entdeckerRepository.read(id.intValue()));
		}
		// Entries follow the order of the fetched ids; duplicate links give duplicate entries.
		return entdecker;
	}

	/**
	 * Fügt für das gegebene Sternbild das gegebene Bild ein.
	 *
	 * @param sternbildname sternbild
	 * @param bildname      bild
	 * @throws SQLException exc
	 */
	@Override
	public void addBildFuerSternbild(final String sternbildname, final String bildname) throws SQLException {

		//Id des Bildes bekommen
		Integer bildid = bilderRepository.getId(bildname);

		//Id des Sternbildes bekommen
		Integer sternbildid = sternbilderRepository.getId(sternbildname);

		//Überprüfe ob das Bild schon vorhanden ist
		if (bildid == null) {
			// Both ids are looked up before either check. Unlike save, nothing is created here:
			// both picture and sternbild must already exist.
			throw new IllegalArgumentException("Bild '" + bildname + "' nicht gefunden!");
		}

		//Überprüfe ob das Sternbild überhaupt existiert
		if (sternbildid == null) {
			throw new IllegalArgumentException("Sternbild '" + sternbildname + "' nicht gefunden!");
		}

		//Füge Zwischentabelleneintrag ein
		Zt zt = new Zt();
		// No datenid is set, so this row links the picture to the sternbild only.
		zt.setSternbildid(sternbildid);
		zt.setBildid(bildid);
		//Füge den erzeugten Zwischentabelleneintrag in die Datenbank ein
		datenbankverbinder.getNewSqlInsertClause(qZt)
				.populate(zt)
				.execute();
	}

	/**
	 * Löscht alle, zum gegebenen Objekt gehörigen Entdecker,
	 * indem alle in der Zwischentabelle ztentdecker, zu der
	 * gegebenen, Objekt gehörigen, Einträge gelöscht werden.
	 *
	 * @param datenid datenid.
	 */
	@Override
	public void deleteEntdecker(final Integer datenid) throws SQLException {

		//Löschen des Eintrags
		datenbankverbinder.getNewSqlDeleteClause(qZtentdecker)
				//Bedingung: Entdeckerobjekt hatte dieses Objekt
				.where(qZtentdecker.datenid.eq(datenid))
				//und löschen
				.execute();
	}

	/**
	 * Sucht für die gegebene Menge an Objektids die Entdecker.
	 * Schreibt die nach der Haeufigkeit des Eigentums geordneten
	 * Listen für Entdeckernamen und Anzahl in die gegebenen Listen.
	 *
	 * @throws SQLException exc
	 */
	@Override
	public void getEntdeckerFuerObjektIds(final List<Integer> objektIds,
										  final List<String> entdeckerNamen, final List<Integer> entdeckerAnzahlen) throws SQLException {

		// An empty id list is rejected rather than treated as having no results.
		if (objektIds == null || objektIds.isEmpty()) {
			throw new IllegalArgumentException("no objects given!");
		}

		// The result lists are only appended to; any existing contents stay in front.
		if (entdeckerNamen == null || entdeckerAnzahlen == null) {
			throw new IllegalArgumentException("no fillable lists given!");
		}

		// Only discoverers with a null type or type PERSON are counted. They are keyed by "Vorname
		// Nachname", so two discoverers with the same full name share one count, and a null part
		// shows as "null".
		Map<String, Integer> map = new TreeMap<>();

		//Durchlaufe die Liste der Objekte
		for (final Integer currentObjektId : objektIds) {

			//Durchlaufe alle Entdecker zum aktuellen Objekte
			for (final Entdecker e : getEntdecker(currentObjektId)) {
				//Nur Entdecker ohne Typ oder vom Typ Person
				if (e.getTyp() == null || e.getTyp().intValue() == EntdeckerTyp.PERSON.getType().intValue()) {
					//Sammle Entdeckernamen und deren Vorkommen
					final String entdeckerName = e.getVorname() + " " + e.getNachname();

					// A discoverer counts once per link, so one linked twice to the same object
					// counts twice.
					if (map.containsKey(entdeckerName)) {
						map.put(entdeckerName, map.get(entdeckerName) + 1);
					} else {
						map.put(entdeckerName, 1);
					}
				} // if nur Entdecker, keine anderen
			} // for entdecker
		} // for objektid

		//Sortiere absteigend über die Anzahl
		Map<Integer, List<String>> m = new TreeMap<>();
		// Inverts the map to count to names. Names come in key order, so each list is
		// alphabetical. Example: {Ada=2, Bob=1, Cy=2} gives {1=[Bob], 2=[Ada, Cy]}.
		for (final Map.Entry<String, Integer> e : map.entrySet()) {
			final int anzahl = e.getValue();
			List<String> entdeckerForAnzahl = new ArrayList<>();
			if (m.containsKey(anzahl)) {
				entdeckerForAnzahl.addAll(m.get(anzahl));
			}
			entdeckerForAnzahl.add(e.getKey());
			m.put(anzahl, entdeckerForAnzahl);
		}

		TreeMap<Integer, List<String>> sortedMap = new TreeMap<>();
		sortedMap.putAll(m);

		// Highest count first. The example yields names [Ada, Cy, Bob] and counts [2, 2, 1], and
		// the two lists stay index-aligned.
		for (final Integer currentAnzahl : sortedMap.descendingKeySet()) {
			//Zu allen Entdeckern mit gleichem Eigentum
			for (final String currentName : sortedMap.get(currentAnzahl)) {
				entdeckerNamen.add(currentName);
				entdeckerAnzahlen.add(currentAnzahl);
			}
		}
	}

	/**
	 * Gibt den Namen des Sternbildes zu angegebener datenid in der
	 * eingestellten Sprache zurück, oder "unbekannt", falls keines existiert.
	 *
	 * @param datenid datenid
	 * @return name
	 * @throws SQLException exc
	 */
	@Override
	public String getSternbildFuerDatenid(final int datenid) throws SQLException {

		//Id des Sternbildes
		SQLQuery<Integer> querySternbildid = datenbankverbinder.getQueryFactory().select(qZt.sternbildid).from(qZt);

		//Bedingung
		querySternbildid = querySternbildid.where(qZt.datenid.eq(datenid));

		// Only the first row is read. A null result covers both a missing row and a row without a
		// sternbild, and both give "unbekannt".
		querySternbildid = querySternbildid.limit(1);

		//Gefundene Sternbildid
		Integer id = querySternbildid.fetchFirst();

		//Überprüfe ob das Objekt nicht in der Zwischentabelle vorhanden ist
		if (id == null) {
			//Liefere Unbekannt zurück
			return "unbekannt";
		}

		//Nehme das Sternbild mit dieser Id
		Sternbilder s = sternbilderRepository.read(id);

		//Überprüfe ob diese Id nicht zur einem Sternbild in der Sternbildtabelle gehört
		if (s == null) {
			//Wenn ja, so liefere Unbekannt
			return "unbekannt";
		}

		// Any language other than ENGLISCH or LATEINISCH, including null, falls back to the German
		// name. equals is called on the constant, so a null from the cache causes no exception.
		if (SternbildSprache.ENGLISCH.equals(sternbildSpracheCache.getSternbildSprache())) {
			return s.getEngbezeichnung();
		}
		if (SternbildSprache.LATEINISCH.equals(sternbildSpracheCache.getSternbildSprache())) {
			return s.getLatbezeichnung();
		}
		//Liefere den Namen des Sternbildes
		return s.getDtbezeichnung();
	}
}
