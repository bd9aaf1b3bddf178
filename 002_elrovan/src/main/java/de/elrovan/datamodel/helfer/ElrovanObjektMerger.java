/*
 * Copies data from a source object into a target so that the target keeps every value it already
 * knows: name and discoverer sets are unioned, the confirmed flag can only become true, and each
 * other field is filled only when the target reports it unknown and the source knows it. The
 * source is only read through getters; all writes go through the target's setters, which may throw
 * SQLException and then leave the fields written before already changed.
 */
package de.elrovan.datamodel.helfer;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.errorlogger.api.ILogging;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * Führt die Daten eines Quellobjekts in ein Zielobjekt zusammen. Namen und Entdecker werden
 * vereinigt, eine bestätigte Entdeckung bleibt bestätigt; alle anderen Werte des Quellobjekts
 * werden nur übernommen, wo das Zielobjekt den Wert nicht kennt. Objekttyp, Notiz, Bilder,
 * Referenzen und Sternbild behandelt der Aufrufer (DefaultMerger).
 */
public final class ElrovanObjektMerger {

	private ElrovanObjektMerger() {
		// Utility Class -> kann nicht instanziert werden
	}

	/**
	 * @param logger Logger für die übernommenen Werte
	 * @param quelle Objekt, aus dem gemergt wird
	 * @param ziel Objekt, in das gemergt wird
	 * @throws SQLException wenn ein Setter des Ziels gegen die Datenbank prüft und dabei scheitert
	 */
	public static void merge(final ILogging logger, final IElrovanObjekt quelle, final IElrovanObjekt ziel)
			throws SQLException {

		// The union through HashSet drops duplicates and loses any order the name collection had;
		// the target's own names are always kept.
		final Set<String> namen = new HashSet<>(ziel.getObjektNamen());
		namen.addAll(quelle.getObjektNamen());
		ziel.setObjektNamen(namen);

		// Duplicate discoverers are recognized through equals and hashCode, so an enum constant
		// present in both objects stays a single entry.
		final Set<Discoverer> entdecker = new HashSet<>(ziel.getDiscoverers());
		entdecker.addAll(quelle.getDiscoverers());
		ziel.setDiscoverers(entdecker);

		// Only ever raises the flag: an unconfirmed source never resets a confirmed target.
		if (quelle.isEntdeckungBestaetigt()) {
			ziel.setEntdeckungBestaetigt(true);
		}
		if (ziel.isEntdeckungsdatumUnbekannt() && !quelle.isEntdeckungsdatumUnbekannt()) {
			ziel.setEntdeckungsdatum(quelle.getEntdeckungsdatum());
		}
		// The year has no unknown flag; 0 stands for unknown, so a target year of 0 is always
		// replaced by a nonzero source year.
		if (ziel.getEntdeckungsjahr() == 0 && quelle.getEntdeckungsjahr() != 0) {
			ziel.setEntdeckungsjahr(quelle.getEntdeckungsjahr());
		}
		if (ziel.isEntdeckungsmethodeUnbekannt() && !quelle.isEntdeckungsmethodeUnbekannt()) {
			ziel.setEntdeckungsmethode(quelle.getEntdeckungsmethode());
		}
		// Null marks an unknown bib code here, unlike the flag checks around it.
		if (ziel.getBibCode() == null && quelle.getBibCode() != null) {
			ziel.setBibCode(quelle.getBibCode());
		}

		// From here on every field follows the same rule, e.g. target age unknown and source 4.6
		// sets the target to 4.6, while a known target value stays even if the source differs.
		if (ziel.isAlterInMrdJahreUnbekannt() && !quelle.isAlterInMrdJahreUnbekannt()) {
			ziel.setAlterInMrdJahre(quelle.getAlterInMrdJahre());
		}
		if (ziel.isGalaxienformUnbekannt() && !quelle.isGalaxienformUnbekannt()) {
			ziel.setGalaxienform(quelle.getGalaxienform());
		}
		if (ziel.isGalaxienartUnbekannt() && !quelle.isGalaxienartUnbekannt()) {
			ziel.setGalaxienart(quelle.getGalaxienart());
		}
		if (ziel.isRotverschiebungUnbekannt() && !quelle.isRotverschiebungUnbekannt()) {
			ziel.setRotverschiebung(quelle.getRotverschiebung());
		}
		if (ziel.isSternentstehungUnbekannt() && !quelle.isSternentstehungUnbekannt()) {
			ziel.setSternentstehung(quelle.getSternentstehung());
		}
		if (ziel.isSternhaufenformUnbekannt() && !quelle.isSternhaufenformUnbekannt()) {
			ziel.setSternhaufenform(quelle.getSternhaufenform());
		}
		if (ziel.isNebelformUnbekannt() && !quelle.isNebelformUnbekannt()) {
			ziel.setNebelform(quelle.getNebelform());
		}
		if (ziel.isBVUnbekannt() && !quelle.isBVUnbekannt()) {
			ziel.setBV(quelle.getBV());
		}
		if (ziel.isMetallizitaetUnbekannt() && !quelle.isMetallizitaetUnbekannt()) {
			ziel.setMetallizitaet(quelle.getMetallizitaet());
		}
		if (ziel.isEntfernungUnbekannt() && !quelle.isEntfernungUnbekannt()) {
			ziel.setEntfernung(quelle.getEntfernung());
		}
		if (ziel.isDurchmesserUnbekannt() && !quelle.isDurchmesserUnbekannt()) {
			ziel.setDurchmesser(quelle.getDurchmesser());
		}
		if (ziel.isGalaxiendurchmesserInLyUnbekannt() && !quelle.isGalaxiendurchmesserInLyUnbekannt()) {
			ziel.setGalaxienDurchmesserInLy(quelle.getGalaxienDurchmesserInLy());
		}
		if (ziel.isMasseUnbekannt() && !quelle.isMasseUnbekannt()) {
			ziel.setMasse(quelle.getMasse());
		}
		if (ziel.isUmlaufszeitUnbekannt() && !quelle.isUmlaufszeitUnbekannt()) {
			ziel.setUmlaufszeit(quelle.getUmlaufszeit());
		}
		if (ziel.isExzentritaetUnbekannt() && !quelle.isExzentritaetUnbekannt()) {
			ziel.setExzentritaet(quelle.getExzentritaet());
		}
		if (ziel.isTemperaturUnbekannt() && !quelle.isTemperaturUnbekannt()) {
			ziel.setTemperatur(quelle.getTemperatur());
		}
		if (ziel.isAlbedoUnbekannt() && !quelle.isAlbedoUnbekannt()) {
			ziel.setAlbedo(quelle.getAlbedo());
		}
		if (ziel.isGeschwindigkeitUnbekannt() && !quelle.isGeschwindigkeitUnbekannt()) {
			ziel.setGeschwindigkeit(quelle.getGeschwindigkeit());
		}
		if (ziel.isScheinbareHelligkeitUnbekannt() && !quelle.isScheinbareHelligkeitUnbekannt()) {
			ziel.setScheinbareHelligkeit(quelle.getScheinbareHelligkeit());
		}
		if (ziel.isAbsoluteHelligkeitUnbekannt() && !quelle.isAbsoluteHelligkeitUnbekannt()) {
			ziel.setAbsoluteHelligkeit(quelle.getAbsoluteHelligkeit());
		}
		if (ziel.isFlaechenhelligkeitUnbekannt() && !quelle.isFlaechenhelligkeitUnbekannt()) {
			ziel.setFlaechenhelligkeit(quelle.getFlaechenhelligkeit());
		}
		// RA and DECL are copied as a pair under one flag, so the target never ends up with one
		// source coordinate next to its own other one.
		if (ziel.isKoordinatenUnbekannt() && !quelle.isKoordinatenUnbekannt()) {
			ziel.setRA(quelle.getRA());
			ziel.setDECL(quelle.getDECL());
		}
		// The subclass is taken whatever its state in the source, because only the class flag is
		// checked.
		if (ziel.isSpektralklasseUnbekannt() && !quelle.isSpektralklasseUnbekannt()) {
			// Spektraltyp und Unterklasse gehören zusammen
			ziel.setSpektralklasse(quelle.getSpektralklasse());
			ziel.setSpektralklasse2(quelle.getSpektralklasse2());
		}
		if (ziel.isLeuchtkraftklasseUnbekannt() && !quelle.isLeuchtkraftklasseUnbekannt()) {
			ziel.setLeuchtkraftklasse(quelle.getLeuchtkraftklasse());
		}

		// Gaia values are filled one by one, so the target can end up with some from itself and
		// some from the source.
		if (ziel.isGaiaRvErrorUnbekannt() && !quelle.isGaiaRvErrorUnbekannt()) {
			ziel.setGaiaRvError(quelle.getGaiaRvError());
		}
		if (ziel.isGaiaRuweUnbekannt() && !quelle.isGaiaRuweUnbekannt()) {
			ziel.setGaiaRuwe(quelle.getGaiaRuwe());
		}
		if (ziel.isGaiaAstroExNoiseSigUnbekannt() && !quelle.isGaiaAstroExNoiseSigUnbekannt()) {
			ziel.setGaiaAstroExNoiseSig(quelle.getGaiaAstroExNoiseSig());
		}
		if (ziel.isGaiaNonSingleUnbekannt() && !quelle.isGaiaNonSingleUnbekannt()) {
			ziel.setGaiaNonSingle(quelle.getGaiaNonSingle());
		}

		// The guard skips building the message when debug output is off; it runs after merging, so
		// the second list already contains the source names.
		if (logger.isDebugEnabled()) {
			logger.debug("gemergt: " + quelle.getObjektNamen() + " in " + ziel.getObjektNamen());
		}
	}
}
