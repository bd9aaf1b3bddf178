package de.elrovan.datenbank.phtebs;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datenbank.doublestar.queries.EclipsingBinaryCatalogDto;
import de.elrovan.datenbank.doublestar.queries.KeplerEbCatalogService;
import de.elrovan.datenbank.doublestar.queries.SesameResponseDto;
import de.elrovan.datenbank.doublestar.queries.SesameService;
import de.elrovan.datenbank.doublestar.queries.VizierGalahSurveySb2Service;
import de.elrovan.datenbank.doublestar.queries.VizierKeltFalsePositiveService;
import de.elrovan.datenbank.doublestar.queries.VizierSuperWaspFalsePositiveService;
import de.elrovan.datenbank.doublestar.queries.VizierTessOBAtypeEbCatalogService;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.BedeckungsveraenderlicherKandidatMapper;
import de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad.BedeckungsveraenderlicherMapper;
import de.elrovan.datenbank.vizier.VizierQueryException;
import de.elrovan.datenbank.vsx.AavsoDatabaseApiClient;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.net.UnknownHostException;
import java.util.Optional;

/**
 * Ermittelt den EB-Katalog, in dem ein TIC-Objekt eingetragen ist
 */
public class EbCatalogEntryFinder {

	/** Service zur Recherche in der VizieR-Datenbank für die TESS OBA-EB-Kataloge */
	private final VizierTessOBAtypeEbCatalogService tessEbCatalogService;

	/** Service zur Recherche in der VizieR-Datenbank für die SuperWASP-Katalog */
	private final VizierSuperWaspFalsePositiveService superwaspService;

	/** Service zur Recherche in der VizieR-Datenbank für die KELT-Kataloge */
	private final VizierKeltFalsePositiveService keltService;

	/** Service zur Recherche in der VizieR-Datenbank für die GALAH-Survey */
	private final VizierGalahSurveySb2Service galahService;

	/** Service zur Recherche in der VSX-Datenbank */
	private final AavsoDatabaseApiClient aavsoService;

	/** Service zur Recherche in der Kepler-EB-Datenbank */
	private final KeplerEbCatalogService keplerService;

	/** Sesame-Service, um die vom Simbad vergebenen Objekttypen auswerten zu können */
	private final SesameService sesameService;

	/** Supportklasse, damit für Simbad-Objekttypen die PHT spezifischen Objekt-Typen ermittelt werden können */
	private final BedeckungsveraenderlicherMapper simbadEbTypeMapper;

	/** Supportklasse, damit für Simbad-Objekttypen die PHT spezifischen Objekt-Typen ermittelt werden können (für EB-Kandidaten) */
	private final BedeckungsveraenderlicherKandidatMapper simbadEbCandidateTypeMapper;

	/** Logger */
	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/**
	 * Konstruktor
	 */
	public EbCatalogEntryFinder() {

		// Services initialisieren
		tessEbCatalogService = new VizierTessOBAtypeEbCatalogService();
		superwaspService = new VizierSuperWaspFalsePositiveService();
		keltService = new VizierKeltFalsePositiveService();
		galahService = new VizierGalahSurveySb2Service();
		aavsoService = new AavsoDatabaseApiClient();
		keplerService = new KeplerEbCatalogService();
		sesameService = new SesameService();
		simbadEbTypeMapper = new BedeckungsveraenderlicherMapper();
		simbadEbCandidateTypeMapper = new BedeckungsveraenderlicherKandidatMapper();
	}

	/**
	 * Recherchiert im Internet mithilfe der übergebenen Parameter nach den EB-Katalogen
	 * und gibt jenen zurück, wo der Eintrag gefunden wurde.
	 * 
	 * @param ticID mit der TICID wird nach dem Eintrag im VizieR-TESS Katalog gesucht
	 * @param gaiaID optional, weil für manche Transit-Kandidaten keine Gaia-ID bekannt ist. Ist z.B. für die GALAH-Abfrage notwendig
	 * @param aavsoId die AAVSO-ID, wird für die AAVSO-Abfrage gebraucht
	 * @param keplerId optional String, weil nur Einträge aus dem Kepler-Satelliten in den Kepler-Katalog fallen können
	 * @param rektaszensionDecimal benötigt für die AAVSO-Abfrage
	 * @param deklinationDecimal ebenso
	 * @return der Name des EB-Katalogs oder leer, wenn nicht gefunden
	 */
	public Optional<String> findEbCatalogNameForTic(long ticID, long gaiaID, long aavsoId, String keplerId, double rektaszensionDecimal, double deklinationDecimal) {
		
		// Versuchs-Reihenfolge:
		// 1. TESS (VizieR)
		// 2. SuperWASP (VizieR)
		// 3. KELT (VizieR)
		// 4. GALAH survey (VizieR) (abhängig von der Gaia-ID)
		// 5. Kepler
		// 6. AAVSO/VSX (via ID)
		// 7. Simbad (via Sesame-Schnittstelle) (abhängig vom Simbad-Objekttyp)
		
		long startTime;

		// 1. VizieR "TESS"
		startTime = System.currentTimeMillis();
		// Sources are asked in the order listed above, and the first hit decides the returned
		// label, so reordering changes results. A failed VizieR query is logged and treated as no
		// hit.
		try {
			Optional<?> optionalEbCatalogName = tessEbCatalogService.query("" + ticID);
			// The duration is logged only when the query returns. A failing query logs just the
			// warning.
			logger.debug("duration of TESS EB query: " + (System.currentTimeMillis() - startTime) + "ms");
			if (optionalEbCatalogName.isPresent()) {
				return Optional.of("TESS OBA-type EBs");
			}
		} catch (VizierQueryException e) {
			logger.warn("Querying TESS EB catalog failed for TIC=" + ticID + ": " + e.getMessage());
		}

		// 2. SuperWASP
		startTime = System.currentTimeMillis();
		try {
			// Unlike the other VizieR services, this one takes the TIC number as a long.
			Optional<?> optionalEbCatalogName = superwaspService.querySuperWasp(ticID);
			logger.debug("duration of SuperWASP query: " + (System.currentTimeMillis() - startTime) + "ms");
			if (optionalEbCatalogName.isPresent()) {
				return Optional.of("SuperWASP FP catalog");
			}
		} catch (VizierQueryException e) {
			logger.warn("Querying SuperWASP catalog failed for TIC=" + ticID + ": " + e.getMessage());
		}

		// 3. KELT "KELT transit false positive catalog"
		startTime = System.currentTimeMillis();
		try {
			Optional<?> optionalEbCatalogName = keltService.query("" + ticID);
			logger.debug("duration of KELT query: " + (System.currentTimeMillis() - startTime) + "ms");
			if (optionalEbCatalogName.isPresent()) {
				return Optional.of("KELT transit FP catalog");
			}
		} catch (VizierQueryException e) {
			logger.warn("Querying KELT catalog failed for TIC=" + ticID + ": " + e.getMessage());
		}

		// 4. GALAH survey
		if (gaiaID > 0) {
			startTime = System.currentTimeMillis();
			try {
				// The identifier is "Gaia DR2 " followed by the number, e.g. "Gaia DR2 123".
				Optional<?> optionalEbCatalogName = galahService.query("Gaia DR2 " + gaiaID);
				logger.debug("duration of GALAH query: " + (System.currentTimeMillis() - startTime) + "ms");
				if (optionalEbCatalogName.isPresent()) {
					return Optional.of("GALAH survey FGK binaries");
				}
			} catch (VizierQueryException e) {
				logger.warn("Querying GALAH survey failed for Gaia DR2 " + gaiaID + ": " + e.getMessage());
			}
		}
		
		// 5. Kepler EB-Katalog
		if (Check.isFilled(keplerId)) {
			startTime = System.currentTimeMillis();
			// Runs only for a non-empty keplerId. Anything this call throws is not caught here and
			// ends the whole search.
			EclipsingBinaryCatalogDto keplerEbCatalogEntry = keplerService.findEntry(keplerId);
			logger.debug("duration of Kepler query: " + (System.currentTimeMillis() - startTime) + "ms");
			// Only entries with status AMPEL_GRUEN count. A null result or any other status falls
			// through to AAVSO.
			if (keplerEbCatalogEntry != null && keplerEbCatalogEntry.getEntryStatus() == IconPoolCustom.AMPEL_GRUEN) {
				return Optional.of("Kepler EB catalog");
			}
		}

		// Korrektur der RA von dezimal Stunden in dezimal Gradzahl "weil 360/24 = 15"
		double rektaszension = (rektaszensionDecimal * 360.0) / 24.0;

		// 6. AAVSO
		startTime = System.currentTimeMillis();
		// RA is passed in degrees: 6.5 h becomes 6.5*360/24 = 97.5°. Anything this call throws is
		// not caught here.
		Optional<StarObjectType> optionalAavsoObjectType = aavsoService.fetchObjectType(ticID, rektaszension, deklinationDecimal, aavsoId);
		logger.debug("duration of AAVSO/VSX query: " + (System.currentTimeMillis() - startTime) + "ms");
		if (optionalAavsoObjectType.isPresent()) {
			// Any other object type, or none, falls through to Simbad.
			if (StarObjectType.ECLIPSING_BINARY.equals(optionalAavsoObjectType.get())) {
				return Optional.of("AAVSO/VSX database (as EB)");
			}
		}

		// 7. Sesame (erkennt Simbad)
		try {
			startTime = System.currentTimeMillis();
			// Sesame is asked with the identifier "TIC " plus the number.
			Optional<SesameResponseDto> sesameResponse = sesameService.querySesame("TIC " + ticID);
			logger.debug("duration of Sesame query: " + (System.currentTimeMillis() - startTime) + "ms");
			if (sesameResponse.isPresent()) {
				String simbadObjectType = sesameResponse.get().getSimbadObjectTypeShort();

				// Abfrage des von Simbad ermittelten Objekttyps
				if (simbadObjectType != null) {
					// Confirmed EB types and EB candidate types both give the same label.
					if (simbadEbTypeMapper.istZustaendig(simbadObjectType)
							|| simbadEbCandidateTypeMapper.istZustaendig(simbadObjectType)) {
						return Optional.of("Simbad (as EB)");
					}
				}
			}
		} catch (UnknownHostException e) {
			// Only UnknownHostException is caught, and the search then ends empty. Other
			// exceptions from the Sesame query propagate.
			logger.error("simbad query failed for TIC " + ticID, e);
		}

		// nichts gefunden
		return Optional.empty();
	}
}
