/*
 * Extends the data object with setters that look each text value up in lists fetched through the
 * DAO. On a match they store the database spelling; otherwise they return false and keep the old
 * value. Copying a whole object, through the second constructor or setDatenVonDto, bypasses these
 * checks by calling only the superclass setters, and then marks the object as unchanged. Some
 * lookups depend on values already stored: object types and spectral types follow the category,
 * and cluster and nebula forms follow the object type. Callers should therefore set the category
 * first, then the object type, then the dependent forms. Every checking setter queries the DAO on
 * each call and passes its SQLException on.
 */
package de.elrovan.datamodel.impl;

import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.IElrovanObjektPruefer;
import de.elrovan.datamodel.api.ObjektKategorie;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

/**
 * Ein Elrovan Objekt, dessen Textwerte vor dem Setzen gegen die Nachschlagetabellen der Datenbank
 * geprüft werden (Objekttyp, Spektraltyp, Leuchtkraftklasse, Entdeckungsmethode, Formen, Referenz
 * auf das umkreiste Objekt). Ein unbekannter Wert wird nicht übernommen, der Setter liefert dann
 * false. Ein leerer Wert (null oder "") setzt den Wert auf unbekannt. Groß- und Kleinschreibung
 * wird toleriert; übernommen wird die Schreibweise der Datenbank.
 */
public class ElrovanObjektPruefer extends ElrovanObjekt implements IElrovanObjektPruefer {

	/**
	 * Source of every lookup list. It is queried anew on each checking setter call; nothing is
	 * cached in this class.
	 */
	private final ElrovanObjektPrueferDAO dao;

	/**
	 * Konstruktor für ein neues, leeres Objekt.
	 *
	 * @param dao Zugriff auf die Nachschlagetabellen
	 */
	public ElrovanObjektPruefer(final ElrovanObjektPrueferDAO dao) {
		super();
		this.dao = dao;
	}

	/**
	 * Konstruktor, der die Daten eines vorhandenen Objekts übernimmt (ohne Prüfung, die Daten
	 * stammen aus der Datenbank). Danach gilt das Objekt als nicht geändert.
	 *
	 * @param dao Zugriff auf die Nachschlagetabellen
	 * @param objekt Objekt, dessen Daten übernommen werden
	 */
	public ElrovanObjektPruefer(final ElrovanObjektPrueferDAO dao, final IElrovanObjekt objekt) {
		this(dao);
		uebernehmeDaten(objekt);
	}

	/**
	 * Übernimmt alle Daten des übergebenen Objekts. Danach gilt das Objekt als nicht geändert,
	 * {@link #isGeaendert()} meldet also nur spätere Änderungen.
	 */
	@Override
	public void setDatenVonDto(final IElrovanObjekt content) throws SQLException {
		// Makes no database lookups itself. A SQLException from the superclass setters reaches the
		// caller as an IllegalStateException.
		uebernehmeDaten(content);
	}

	private void uebernehmeDaten(final IElrovanObjekt o) {
		// The checked exception is turned into an unchecked one so that the copying constructor
		// does not have to declare SQLException.
		try {
			uebernehmeWerte(o);
		} catch (final SQLException e) {
			// die Setter von ElrovanObjekt prüfen nicht gegen die Datenbank
			throw new IllegalStateException(e);
		}
		// Runs only after every value has been copied, so the setter calls made during the copy do
		// not count as changes.
		nichtMehrGeaendert();
	}

	private void uebernehmeWerte(final IElrovanObjekt o) throws SQLException {
		// Every call goes to super, which bypasses the lookups of this class. Copying therefore
		// needs no database access and does not depend on the order in which category and object
		// type are set.
		super.setDatenid(o.getDatenid());
		super.setCategory(o.getCategory());
		super.setObjekttyp(o.getObjekttyp());
		// Each collection is passed as a freshly built HashSet, so the set handed to the
		// superclass is never the source's own set instance.
		super.setObjektNamen(new HashSet<>(o.getObjektNamen()));
		super.setAutor(o.getAutor());
		super.setStamp(o.getStamp());
		super.setNotiz(o.getNotiz());
		super.setBilder(new HashSet<>(o.getBilder()));
		super.setEntdeckungsdatum(o.getEntdeckungsdatum());
		super.setEntdeckungsjahr(o.getEntdeckungsjahr());
		super.setEntdeckungsmethode(o.getEntdeckungsmethode());
		super.setDiscoverers(new HashSet<>(o.getDiscoverers()));
		super.setAlterInMrdJahre(o.getAlterInMrdJahre());
		super.setGalaxienform(o.getGalaxienform());
		super.setGalaxienart(o.getGalaxienart());
		super.setRotverschiebung(o.getRotverschiebung());
		super.setSternentstehung(o.getSternentstehung());
		super.setSternhaufenform(o.getSternhaufenform());
		super.setNebelform(o.getNebelform());
		super.setBV(o.getBV());
		super.setMetallizitaet(o.getMetallizitaet());
		super.setEntfernung(o.getEntfernung());
		super.setDurchmesser(o.getDurchmesser());
		super.setGalaxienDurchmesserInLy(o.getGalaxienDurchmesserInLy());
		super.setMasse(o.getMasse());
		super.setUmlaufszeit(o.getUmlaufszeit());
		super.setExzentritaet(o.getExzentritaet());
		super.setTemperatur(o.getTemperatur());
		super.setAlbedo(o.getAlbedo());
		super.setGeschwindigkeit(o.getGeschwindigkeit());
		super.setScheinbareHelligkeit(o.getScheinbareHelligkeit());
		super.setAbsoluteHelligkeit(o.getAbsoluteHelligkeit());
		super.setFlaechenhelligkeit(o.getFlaechenhelligkeit());
		super.setRA(o.getRA());
		super.setDECL(o.getDECL());
		super.setSpektralklasse(o.getSpektralklasse());
		super.setSpektralklasse2(o.getSpektralklasse2());
		super.setLeuchtkraftklasse(o.getLeuchtkraftklasse());
		super.setUmkreistObjekt(o.getUmkreistObjekt());
		super.setUmkreistDatenId(o.getUmkreistDatenId());
		super.setWirdUmkreistVon(new HashSet<>(o.getWirdUmkreistVonNamen()));
		super.setWirdUmkreistVonIDs(new HashSet<>(o.getWirdUmkreistVonIDs()));
		super.setSternbildCode(o.getSternbildCode());
		super.setSternbildDTBezeichnung(o.getSternbildDTBezeichnung());
		super.setSternbildENGBezeichnung(o.getSternbildENGBezeichnung());
		super.setSternbildLATBezeichnung(o.getSternbildLATBezeichnung());
		super.setEntdeckungBestaetigt(o.isEntdeckungBestaetigt());
		super.setBibCode(o.getBibCode());
		// die Gaia-Getter werfen bei unbekanntem Wert eine NullPointerException
		if (!o.isGaiaRvErrorUnbekannt()) {
			super.setGaiaRvError(o.getGaiaRvError());
		}
		if (!o.isGaiaRuweUnbekannt()) {
			super.setGaiaRuwe(o.getGaiaRuwe());
		}
		if (!o.isGaiaAstroExNoiseSigUnbekannt()) {
			super.setGaiaAstroExNoiseSig(o.getGaiaAstroExNoiseSig());
		}
		super.setGaiaNonSingle(o.getGaiaNonSingle());
	}

	/**
	 * Der Objekttyp muss zur Kategorie passen (ohne Kategorie: irgendein Objekttyp der Datenbank).
	 */
	@Override
	public boolean setObjekttyp(final String objekttyp) throws SQLException {
		// Empty input is rejected with false and leaves the stored object type unchanged. Unlike
		// the other text setters, this one never resets its value to unknown.
		if (istLeer(objekttyp)) {
			return false;
		}
		// The candidate list depends on the stored category, so the category must be set before
		// the object type.
		final String treffer = finde(dao.getObjekttypen(getKategorienName()), objekttyp);
		if (treffer == null) {
			return false;
		}
		return super.setObjekttyp(treffer);
	}

	@Override
	public boolean setEntdeckungsmethode(final String entdeckungsmethode) throws SQLException {
		if (istLeer(entdeckungsmethode)) {
			// Empty input clears the value without a lookup; the result is whatever the superclass
			// setter returns.
			return super.setEntdeckungsmethode(null);
		}
		final String treffer = finde(dao.getEntdeckungsmethoden(), entdeckungsmethode);
		if (treffer == null) {
			return false;
		}
		return super.setEntdeckungsmethode(treffer);
	}

	@Override
	public boolean setGalaxienform(final String galaxienform) throws SQLException {
		if (istLeer(galaxienform)) {
			return super.setGalaxienform(null);
		}
		final String treffer = finde(dao.getGalaxienformen(), galaxienform);
		if (treffer == null) {
			return false;
		}
		return super.setGalaxienform(treffer);
	}

	@Override
	public boolean setGalaxienart(final String galaxienart) throws SQLException {
		if (istLeer(galaxienart)) {
			return super.setGalaxienart(null);
		}
		final String treffer = finde(dao.getGalaxienarten(), galaxienart);
		if (treffer == null) {
			return false;
		}
		return super.setGalaxienart(treffer);
	}

	/**
	 * Die Sternhaufenform muss zum Objekttyp passen.
	 */
	@Override
	public boolean setSternhaufenform(final String sternhaufenform) throws SQLException {
		if (istLeer(sternhaufenform)) {
			return super.setSternhaufenform(null);
		}
		// The allowed forms are chosen by the stored object type, so the object type must be set
		// first.
		final String treffer = finde(dao.getSternhaufenformen(getObjekttyp()), sternhaufenform);
		if (treffer == null) {
			return false;
		}
		return super.setSternhaufenform(treffer);
	}

	/**
	 * Die Nebelform muss zum Objekttyp passen.
	 */
	@Override
	public boolean setNebelform(final String nebelform) throws SQLException {
		if (istLeer(nebelform)) {
			return super.setNebelform(null);
		}
		// The nebula form depends on the stored object type in the same way as the cluster form.
		final String treffer = finde(dao.getNebelformen(getObjekttyp()), nebelform);
		if (treffer == null) {
			return false;
		}
		return super.setNebelform(treffer);
	}

	/**
	 * Der Spektraltyp muss zur Kategorie passen.
	 */
	@Override
	public boolean setSpektralklasse(final String spektralklasse) throws SQLException {
		if (istLeer(spektralklasse)) {
			return super.setSpektralklasse(null);
		}
		// Like the object type, the allowed spectral types are chosen by the stored category.
		final String treffer = finde(dao.getSpektraltypen(getKategorienName()), spektralklasse);
		if (treffer == null) {
			return false;
		}
		return super.setSpektralklasse(treffer);
	}

	/**
	 * Die Unterklasse muss in der Datenbank stehen; 0.0 (unbekannt) ist immer erlaubt.
	 */
	@Override
	public boolean setSpektralklasse2(final double spektralklasse2) throws SQLException {
		// Membership uses exact double equality against the values from the DAO, so 2.5 passes
		// only if exactly 2.5 is listed.
		if (spektralklasse2 != 0.0 && !dao.getSpektraltypen2(false).contains(spektralklasse2)) {
			return false;
		}
		return super.setSpektralklasse2(spektralklasse2);
	}

	@Override
	public boolean setLeuchtkraftklasse(final String leuchtkraftklasse) throws SQLException {
		if (istLeer(leuchtkraftklasse)) {
			return super.setLeuchtkraftklasse(null);
		}
		final String treffer = finde(dao.getLeuchtkraftklassen(), leuchtkraftklasse);
		if (treffer == null) {
			return false;
		}
		return super.setLeuchtkraftklasse(treffer);
	}

	/**
	 * Das umkreiste Objekt muss unter diesem Namen in der Datenbank stehen.
	 */
	@Override
	public boolean setUmkreistObjekt(final String name) throws SQLException {
		if (istLeer(name)) {
			// Null or an empty string is passed to the superclass as given, without being
			// converted to null.
			return super.setUmkreistObjekt(name);
		}
		// A result of 0 from the DAO rejects the name. The name is checked exactly as given,
		// without the case-insensitive matching of finde, and is stored in the caller's spelling.
		if (dao.isObjektInDatenbank(List.of(name)) == 0) {
			return false;
		}
		return super.setUmkreistObjekt(name);
	}

	/**
	 * Das umkreiste Objekt muss mit dieser Datenid in der Datenbank stehen.
	 */
	@Override
	public boolean setUmkreistDatenId(final Integer umkreistDatenId) throws SQLException {
		// Null clears the reference without a database call; any other ID must exist in the
		// database.
		if (umkreistDatenId != null && !dao.isObjectInDB(umkreistDatenId)) {
			return false;
		}
		return super.setUmkreistDatenId(umkreistDatenId);
	}

	private String getKategorienName() {
		final ObjektKategorie kategorie = getCategory();
		// Without a category, the lookups receive an empty name instead of failing with a
		// NullPointerException.
		return kategorie == null ? "" : kategorie.getKategorienName();
	}

	private static boolean istLeer(final String wert) {
		return wert == null || wert.isEmpty();
	}

	/**
	 * @return den Eintrag der Liste, der dem Wert entspricht (zuerst genau, dann ohne Beachtung
	 *         der Groß- und Kleinschreibung), oder null
	 */
	private static String finde(final List<String> liste, final String wert) {
		// On an exact hit the caller's string is returned, which is equal to the list entry.
		if (liste.contains(wert)) {
			return wert;
		}
		for (final String eintrag : liste) {
			// The fallback ignores case and surrounding spaces of the input. If the list holds
			// "III", the input " iii " returns "III". Null entries are skipped and the first match
			// wins. The input must not be null; all callers ensure this beforehand.
			if (eintrag != null && eintrag.equalsIgnoreCase(wert.trim())) {
				return eintrag;
			}
		}
		return null;
	}
}
