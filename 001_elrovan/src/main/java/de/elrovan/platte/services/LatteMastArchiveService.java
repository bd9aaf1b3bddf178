package de.elrovan.platte.services;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.elrovan.datenbank.util.UserAgentFactory;
import de.elrovan.platte.dto.LatteAvailableSectors;
import de.elrovan.platte.dto.LatteCoordinates;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteSectorItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client fuer die Suche in den TESS-Archiven (MAST STScI, QLP, TESScut).
 * Ermoeglicht das Suchen von Sektoren, 2-Minuten-/20-Sekunden-Lichtkurven sowie TPF-Cutouts.
 */
public class LatteMastArchiveService {
	private static final Logger LOGGER = LoggerFactory.getLogger(LatteMastArchiveService.class);

	public static final String MAST_INVOKE_URL = "https://mast.stsci.edu/api/v0/invoke";
	public static final String MAST_DOWNLOAD_URL = "https://mast.stsci.edu/api/v0.1/Download/file?uri=";
	public static final long MAST_REQUEST_DELAY_MS = 500;

	public record MastProductUris(String lcDataUri, String tpDataUri, List<String> dvsDataUris) {
		public MastProductUris(String lcDataUri, String tpDataUri, List<String> dvsDataUris) {
			this.lcDataUri = lcDataUri;
			this.tpDataUri = tpDataUri;
			// A null list becomes an empty one, so callers can iterate dvsDataUris without a null
			// check.
			this.dvsDataUris = dvsDataUris != null ? dvsDataUris : Collections.emptyList();
		}
	}

	private static final Object MAST_THROTTLE_LOCK = new Object();
	/**
	 * Starts at 0, so the first request in the process never waits.
	 */
	private static long lastMastRequestTimestamp = 0;

	/**
	 * Droselt Anfragen an das MAST-Backend anhand einer global gespeicherten Zeit.
	 * Wartet bei Bedarf, um 500 ms Abstand zwischen den Requests zu gewaehrleisten.
	 */
	public static void throttleMastRequest() {
		throttleMastRequest(MAST_REQUEST_DELAY_MS);
	}

	/**
	 * Droselt Anfragen an das MAST-Backend anhand einer globalen Zeit.
	 *
	 * @param intervalMs Mindestabstand zwischen den Anfragen in Millisekunden.
	 */
	public static void throttleMastRequest(long intervalMs) {
		// A non-positive interval neither waits nor updates the shared timestamp.
		if (intervalMs <= 0) {
			return;
		}
		// The lock is static and is held while sleeping. All instances and threads share one
		// timeline, and concurrent callers queue up one interval apart.
		synchronized (MAST_THROTTLE_LOCK) {
			long now = System.currentTimeMillis();
			long elapsed = now - lastMastRequestTimestamp;
			if (elapsed < intervalMs) {
				try {
					Thread.sleep(intervalMs - elapsed);
				} catch (InterruptedException e) {
					// On interrupt the flag is restored and the caller proceeds without the full
					// wait. The request itself is still sent.
					Thread.currentThread().interrupt();
				}
			}
			// The timestamp is taken after the wait, so the gap is measured between successive
			// throttle exits, not from when a response arrived.
			lastMastRequestTimestamp = System.currentTimeMillis();
		}
	}

	private final HttpClient httpClient;

	/**
	 * Erzeugt einen neuen MAST-Archiv-Client.
	 */
	public LatteMastArchiveService() {
		// The connect timeout only covers establishing connections. Each request sets its own
		// overall timeout of 20 to 120 seconds.
		this(de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder().followRedirects(HttpClient.Redirect.ALWAYS)
				.connectTimeout(Duration.ofSeconds(23)).build()));
	}

	/**
	 * Konstruktor mit injiziertem HttpClient.
	 * @param httpClient zu verwendender HTTP-Client
	 */
	public LatteMastArchiveService(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * Ermittelt alle bekannten TESS-Sektoren, in denen das Ziel beobachtet wurde.
	 *
	 * @param ticId TIC-Identifikator
	 * @return Liste der Sektornummern
	 */
	public List<Integer> getAvailableSectors(long ticId) throws IOException {
		return getAvailableSectorsInfo(ticId).getSingleSectors();
	}

	/**
	 * Ermittelt alle verfuegbaren Sektoren eines Ziels sowie zusammenhaengende Sektorbloecke.
	 * Formuliert eine Abfrage im MAST-Archiv gegen beobachtete Sektoren.
	 *
	 * @param ticId TIC-Identifikator
	 * @return LatteAvailableSectors Informationen
	 */
	public LatteAvailableSectors getAvailableSectorsInfo(long ticId) throws IOException {
		LOGGER.info("Suche verfuegbare TESS-Sektoren fuer TIC {}", ticId);

		Set<Integer> singleSectors = new TreeSet<>();
		// Key: "Startsektor-Endsektor", Value: Platzhalter (leere Liste)
		Map<String, List<Integer>> blocks = new LinkedHashMap<>();

		// 1. Erste Abfrage für standard TESS Sektoren
		querySectorsAndRangesForCollection(ticId, "TESS", singleSectors, blocks);

		// 2. Zweite Abfrage für QLP/HLSP Produkte (Multi-Sektor Blöcke und fehlende Sektoren)
		querySectorsAndRangesForCollection(ticId, "HLSP", singleSectors, blocks);

		// 3. Falls gar keine Sektoren gefunden wurden -> Fallback auf Name Resolver
		if (singleSectors.isEmpty()) {
			// Reached only when neither collection gave a single sector. This lookup swallows its
			// own errors and returns an empty set, whereas failures of the two queries above
			// propagate as IOException.
			singleSectors.addAll(querySectorsViaNameResolver(ticId));
		}

		// Finale Sektor-Liste zusammenstellen und sortieren
		List<Integer> singleSectorList = new ArrayList<>(singleSectors);
		Collections.sort(singleSectorList);

		// Block-Items berechnen basierend auf der zusammengeführten Sektor-Liste
		List<LatteSectorItem> items = new ArrayList<>();
		// Both the TESS and the HLSP query must finish before this loop, because a block found in
		// one collection may be filled with sectors that only the other returned. A block whose
		// range covers fewer than two observed sectors is dropped, e.g. "10-13" with only sector
		// 10 observed.
		for (String rangeStr : blocks.keySet()) {
			String[] parts = rangeStr.split("-");
			if (parts.length == 2) {
				try {
					int start = Integer.parseInt(parts[0]);
					int end = Integer.parseInt(parts[1]);
					List<Integer> blockMembers = new ArrayList<>();
					for (Integer s : singleSectorList) {
						if (s >= start && s <= end) {
							blockMembers.add(s);
						}
					}
					// Nur als Block-Item hinzufügen, wenn mindestens 2 Sektoren im Block liegen
					if (blockMembers.size() >= 2) {
						items.add(new LatteSectorItem(rangeStr, blockMembers));
					}
				} catch (NumberFormatException ignored) {
				}
			}
		}

		return new LatteAvailableSectors(singleSectorList, items);
	}

	/**
	 * Abfrage an MAST für eine bestimmte Collection (TESS oder HLSP) durchführen und verfuegbare Sektoren sowie Bloecke extrahieren.
	 *
	 * @param ticId      TIC-Identifikator
	 * @param collection collection to query
	 * @param sectors    to append single observed sectors
	 * @param ranges     to append sector-block info
	 * @throws IOException if query fails
	 */
	private void querySectorsAndRangesForCollection(long ticId, String collection, Set<Integer> sectors, Map<String, List<Integer>> ranges) throws IOException {
		JsonObject params = new JsonObject();
		params.addProperty("columns", "sequence_number,obs_collection,target_name,obs_id,dataproduct_type");
		JsonArray filters = new JsonArray();
		JsonObject tf = new JsonObject();
		tf.addProperty("paramName", "target_name");
		JsonArray tfValues = new JsonArray();
		tfValues.add(String.valueOf(ticId));
		tf.add("values", tfValues);
		filters.add(tf);

		JsonObject cf = new JsonObject();
		cf.addProperty("paramName", "obs_collection");
		JsonArray cfValues = new JsonArray();
		cfValues.add(collection);
		cf.add("values", cfValues);
		filters.add(cf);
		params.add("filters", filters);

		JsonObject data = postMastJson("Mast.Caom.Filtered", params);
		if (data.has("data") && data.get("data").isJsonArray()) {
			for (JsonElement el : data.getAsJsonArray("data")) {
				if (el.isJsonObject()) {
					JsonObject obj = el.getAsJsonObject();
					String obsId = obj.has("obs_id") && !obj.get("obs_id").isJsonNull() ? obj.get("obs_id").getAsString() : "";

					// 1. Einzelne beobachtete Sektoren (sequence_number)
					if (obj.has("sequence_number") && !obj.get("sequence_number").isJsonNull()) {
						try {
							int sequenceNum = obj.get("sequence_number").getAsInt();
							if (sequenceNum > 0) {
								// Nur "echte" Einzelsektoren hinzufuegen, Multi-Sektor-IDs werden uebersprungen.
								boolean isSingleSector = isSingleSectorObservation(obsId);
								if (isSingleSector) {
									sectors.add(sequenceNum);
								}
							}
						} catch (NumberFormatException ignored) {}
					}

					// 2. QLP Block-Namen analysieren und Dataproduct-Typ auswerten
					String dpType = obj.has("dataproduct_type") && !obj.get("dataproduct_type").isJsonNull()
							? obj.get("dataproduct_type").getAsString() : "";

					if (!isSingleSectorObservation(obsId) && ("timeseries".equalsIgnoreCase(dpType) || obsId.endsWith("_lc"))) {
						// Zusammengeschriebene Blockbezeichner wie "-s1013-" (Start- und Endsektor ohne Trenner)
						Pattern p = Pattern.compile("[-_]s([1-9]\\d{1,2})([1-9]\\d{1,2})[-_]");
						Matcher m = p.matcher(obsId);
						if (m.find()) {
							int start = Integer.parseInt(m.group(1));
							int end = Integer.parseInt(m.group(2));
							if (start > 0 && end > start) {
								// Only the range key is recorded here. Its members are filled in
								// later, after both collections are read. putIfAbsent keeps a
								// duplicate range at its first insertion position.
								String key = start + "-" + end;
								// Nur den Block hinzufuegen, aber wir warten nachher ab, bis alle Blöcke fertig ausgelesen sind,
								// um die Listen der Sektoren im Block zu füllen!
								ranges.putIfAbsent(key, Collections.emptyList());
							}
						} else {
							// Standard TESS QLP 2-Sektoren Block Namen wie "s0010-s0011" oder "s0001-s0002"
							Pattern p2 = Pattern.compile("[-_]s0*([0-9]+)-s0*([0-9]+)[-_]");
							Matcher m2 = p2.matcher(obsId);
							if (m2.find()) {
								int start = Integer.parseInt(m2.group(1));
								int end = Integer.parseInt(m2.group(2));
								if (start > 0 && end > start) {
									String key = start + "-" + end;
									ranges.putIfAbsent(key, Collections.emptyList());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Ermittelt mittels Muster inklusive Abgrenzung von Wortbestandteilen (\b nicht moeglich wegen Unterstrichen),
	 * ob die Beobachtung nur aus einem Sektor besteht.
	 *
	 * @param obsId Beobachtungs-ID
	 * @return True wenn Einzelsektor, False wenn Sektor-Block
	 */
	public static boolean isSingleSectorObservation(String obsId) {
		// A missing obs_id counts as a single sector. Rows without obs_id still contribute their
		// sequence_number and never produce a block.
		if (obsId == null || obsId.isEmpty()) {
			return true;
		}
		// 1. Mehr als 1 spezifizierter Sektor in der obs_id? (z.B. -s0010-s0011)
		Pattern pAll = Pattern.compile("[-_]s\\d{4}");
		Matcher mAll = pAll.matcher(obsId);
		int count = 0;
		while (mAll.find()) {
			count++;
			if (count > 1) return false;
		}
		// 2. Zusammengeschriebener Block-Bezeichner ueber mehrere Sektoren? (z.B. -s1013-)
		Pattern pRange = Pattern.compile("[-_]s[1-9]\\d{3}[-_]");
		Matcher mRange = pRange.matcher(obsId);
		if (mRange.find()) {
			return false;
		}
		return true;
	}

	/**
	 * Fallback-Abfrage mit dem Zielnamen "TIC <id>", falls kein Sektor im Haupt-Katalog
	 * oder über Unterfilterung HLSP direkt gefunden werden konnte.
	 * @param ticId TIC-Identifikator
	 * @return Set of found sectors
	 */
	private Set<Integer> querySectorsViaNameResolver(long ticId) {
		Set<Integer> sectors = new HashSet<>();
		try {
			JsonObject params = new JsonObject();
			params.addProperty("columns", "sequence_number");
			JsonArray filters = new JsonArray();
			JsonObject tf = new JsonObject();
			tf.addProperty("paramName", "target_name");
			JsonArray tfValues = new JsonArray();
			tfValues.add("TIC " + ticId);
			tf.add("values", tfValues);
			filters.add(tf);
			JsonObject cf = new JsonObject();
			cf.addProperty("paramName", "obs_collection");
			JsonArray cfValues = new JsonArray();
			cfValues.add("TESS");
			cf.add("values", cfValues);
			filters.add(cf);
			params.add("filters", filters);

			JsonObject data = postMastJson("Mast.Caom.Filtered", params);
			if (data.has("data") && data.get("data").isJsonArray()) {
				for (JsonElement el : data.getAsJsonArray("data")) {
					if (el.isJsonObject()) {
						JsonObject obj = el.getAsJsonObject();
						if (obj.has("sequence_number") && !obj.get("sequence_number").isJsonNull()) {
							int sq = obj.get("sequence_number").getAsInt();
							if (sq > 0) {
								sectors.add(sq);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.warn("Fallback-Abfrage ueber Resolver fehlgeschlagen", e);
		}
		return sectors;
	}

	/**
	 * Ermittelt die passende MAST-Beobachtungs-ID (obsid) fuer einen Sektor.
	 *
	 * @param ticId  TIC-Identifikator
	 * @param sector TESS-Sektor
	 * @return Liste aller obsids
	 */
	public List<String> findObsIds(long ticId, int sector) throws IOException {
		List<String> results = queryObsIds(String.valueOf(ticId), sector);
		// The bare numeric id is tried first. "TIC <id>" is queried only if that yields no obsid,
		// so an empty list means both spellings found nothing.
		if (results.isEmpty()) {
			results = queryObsIds("TIC " + ticId, sector);
		}
		LOGGER.info("Gefundene TESS-Beobachtungs-IDs (obsid) fuer TIC {}, Sektor {}: {}", ticId, sector, results);
		return results;
	}

	private List<String> queryObsIds(String targetName, int sector) throws IOException {
		List<String> results = new ArrayList<>();
		JsonObject params = new JsonObject();
		params.addProperty("columns", "obsid,target_name,sequence_number,obs_collection");
		JsonArray filters = new JsonArray();

		JsonObject targetFilter = new JsonObject();
		targetFilter.addProperty("paramName", "target_name");
		JsonArray targetValues = new JsonArray();
		targetValues.add(targetName);
		targetFilter.add("values", targetValues);
		filters.add(targetFilter);

		JsonObject collectionFilter = new JsonObject();
		collectionFilter.addProperty("paramName", "obs_collection");
		JsonArray collValues = new JsonArray();
		collValues.add("TESS");
		collValues.add("HLSP");
		collectionFilter.add("values", collValues);
		filters.add(collectionFilter);

		JsonObject seqFilter = new JsonObject();
		seqFilter.addProperty("paramName", "sequence_number");
		JsonArray seqValues = new JsonArray();
		seqValues.add(sector);
		seqFilter.add("values", seqValues);
		filters.add(seqFilter);

		params.add("filters", filters);

		JsonObject data = postMastJson("Mast.Caom.Filtered", params);
		List<String> prioritizedResults = new ArrayList<>();
		List<String> otherResults = new ArrayList<>();

		if (data.has("data") && data.get("data").isJsonArray()) {
			for (JsonElement el : data.getAsJsonArray("data")) {
				if (el.isJsonObject()) {
					JsonObject obj = el.getAsJsonObject();
					if (obj.has("obsid") && !obj.get("obsid").isJsonNull()) {
						String obsid = obj.get("obsid").getAsString();
						String coll = obj.has("obs_collection") && !obj.get("obs_collection").isJsonNull()
								? obj.get("obs_collection").getAsString() : "";
						if ("TESS".equalsIgnoreCase(coll)) {
							prioritizedResults.add(obsid);
						} else {
							otherResults.add(obsid);
						}
					}
				}
			}
		}
		// TESS-collection obsids come first, each group in server order. The collection comparison
		// ignores case.
		results.addAll(prioritizedResults);
		results.addAll(otherResults);
		return results;
	}

	/**
	 * Sucht unter den uebergebenen obsids nach den Produkt-URIs fuer die Lichtkurve, einen 20s-Dateinamen (FAST)
	 * und das 2-Minuten Target Pixel File (TP). Gibt die Produkt-Daten-URIs zurueck.
	 * <p>
	 * Kaskadierendes Bestes-verfuegbares-Produkt-Suchen:
	 * <ol>
	 * <li>Alle 2-Minuten-Lichtkurven (_lc.fits, SPOC) aus allen TESS-Kandidaten werden geprueft → beste Wahl</li>
	 * <li>Falls keine 2-Minuten-Lichtkurve gefunden: 20-Sekunden-FAST-LC (_fast-lc.fits) ist die zweitbeste Wahl</li>
	 * <li>Falls auch keine FAST-Lichtkurve gefunden: HLSP/QLP-Produkte</li>
	 * <li>TCE-Berichte (_dvs.pdf) werden immer mitgesammelt</li>
	 * </ol>
	 * </p>
	 *
	 * @param obsids Liste der Beobachtungs-IDs
	 * @return Produktdaten-URIs des besten verfuegbaren Produkts
	 */
	public MastProductUris findBestProductDataUris(List<String> obsids) throws IOException {
		// Kandidaten nach Qualitaet gestaffelt
		String bestLcUri = null;      // Standard 2-Minuten-LC (_lc.fits, SPOC) — beste Wahl
		String bestTpUri = null;      // Standard 2-Minuten-TP (_tp.fits, SPOC)
		String fastLcUri = null;      // 20-Sekunden-FAST-LC (_fast-lc.fits, zweitbeste Wahl)
		String fastTpUri = null;      // 20-Sekunden-FAST-TP
		String hlspLcUri = null;      // HLSP/QLP-Lichtkurve (Fallback)
		String hlspTpUri = null;      // HLSP/QLP-TP
		List<String> dvsUris = new ArrayList<>(); // TCE-Reports in Reihenfolge des Auftretens, ohne Duplikate

		// Obsids are visited in the given order. queryObsIds puts TESS-collection obsids first,
		// which lets the early break fire before HLSP candidates are requested.
		for (String obsid : obsids) {
			MastProductUris results = findProductDataUris(obsid);
			String lcUri = results.lcDataUri();
			String tpUri = results.tpDataUri();
			for (String dvsUri : results.dvsDataUris()) {
				if (!dvsUris.contains(dvsUri)) {
					dvsUris.add(dvsUri);
				}
			}

			if (lcUri != null) {
				// Classification goes by substrings of the data URI. A URI matching both the HLSP
				// and the fast test goes to the FAST slot, because that branch is tested first.
				boolean isHlsp = lcUri.contains("HLSP") || lcUri.contains("hlsp") || lcUri.endsWith("_llc.fits");
				boolean isFastLc = lcUri.contains("fast") || lcUri.contains("FAST");

				// For standard and FAST, the first LC is kept and a missing TP may be filled from
				// a later obsid. LC and TP can then belong to different obsids.
				if (!isHlsp && !isFastLc) {
					// Standard 2-Minuten SPOC-LC
					if (bestLcUri == null) {
						bestLcUri = lcUri;
						bestTpUri = tpUri;
					} else if (bestTpUri == null && tpUri != null) {
						bestTpUri = tpUri;
					}
				} else if (isFastLc) {
					// 20-Sekunden-FAST-LC (_fast-lc.fits)
					if (fastLcUri == null) {
						fastLcUri = lcUri;
						fastTpUri = tpUri;
					} else if (fastTpUri == null && tpUri != null) {
						fastTpUri = tpUri;
					}
				} else if (isHlsp) {
					// HLSP/QLP-Lichtkurve als letzter Ausweg
					if (hlspLcUri == null) {
						hlspLcUri = lcUri;
						hlspTpUri = tpUri;
					} else if (hlspTpUri == null && tpUri != null) {
						// Unlike the standard and FAST slots, a later HLSP candidate that has a TP
						// replaces both URIs. The HLSP LC and TP then come from the same obsid.
						hlspLcUri = lcUri;
						hlspTpUri = tpUri;
					}
				}
			} else if (tpUri != null) {
				// A TP without an LC is sorted only into the standard or the HLSP slot. A FAST TP
				// lands in the standard slot.
				boolean isHlsp = tpUri.contains("HLSP") || tpUri.contains("hlsp");
				if (!isHlsp && bestTpUri == null) {
					bestTpUri = tpUri;
				} else if (isHlsp && hlspTpUri == null) {
					hlspTpUri = tpUri;
				}
			}

			// Frueher Ausstieg wenn Standard-LC und Standard-TP gefunden
			if (bestLcUri != null && bestTpUri != null) {
				// Obsids after the break are not requested, so their DVS reports are missing from
				// the result. Each visited obsid costs one throttled request.
				break;
			}
		}

		if (bestLcUri != null) {
			LOGGER.info("Verwende Standard-2-Minuten-Lichtkurve: {}", bestLcUri);
			// A standard or FAST LC without its own TP is paired with the HLSP TP if one was
			// found.
			return new MastProductUris(bestLcUri, bestTpUri != null ? bestTpUri : hlspTpUri, dvsUris);
		}
		// Fallback auf FAST-LC
		if (fastLcUri != null) {
			LOGGER.info("Verwende FAST-LC (20-Sekunden-Kadenz): {}", fastLcUri);
			return new MastProductUris(fastLcUri, fastTpUri != null ? fastTpUri : hlspTpUri, dvsUris);
		}

		if (hlspLcUri != null) {
			LOGGER.info("Verwende HLSP/QLP-Lichtkurve: {}", hlspLcUri);
			return new MastProductUris(hlspLcUri, hlspTpUri, dvsUris);
		}
		if (bestTpUri != null || hlspTpUri != null) {
			return new MastProductUris(null, bestTpUri != null ? bestTpUri : hlspTpUri, dvsUris);
		}
		return new MastProductUris(null, null, dvsUris);
	}

	/**
	 * Ruft alle Produkte unter einer bestimmten obsid im MAST-Backend ab.
	 * Sucht nach: Standard-2-Minuten-LC (_lc.fits), 20-Sekunden-FAST-LC (_fast-lc.fits),
	 * Standard-TP, FAST-TP und TCE-Reports (_dvs.pdf).
	 *
	 * @param obsid OBSID der Beobachtung
	 * @return MastProductUris mit lc_data_uri (beste Lichtkurve), tp_data_uri, dvs_data_uris
	 * @throws IOException Wenn die Anfrage fehlschlaegt
	 */
	public MastProductUris findProductDataUris(String obsid) throws IOException {
		throttleMastRequest();
		JsonObject params = new JsonObject();
		params.addProperty("service", "Mast.Caom.Products");
		params.addProperty("format", "json");
		JsonObject reqParams = new JsonObject();
		reqParams.addProperty("obsid", obsid);
		params.add("params", reqParams);

		// The invoke endpoint takes the whole JSON request as a single URL-encoded form field
		// named "request".
		String requestPayload = "request=" + URLEncoder.encode(params.toString(), StandardCharsets.UTF_8);
		HttpRequest request = HttpRequest.newBuilder()
				.uri(URI.create(MAST_INVOKE_URL))
				.header("User-Agent", UserAgentFactory.getUserAgent())
				.header("Content-Type", "application/x-www-form-urlencoded")
				.timeout(Duration.ofSeconds(33))
				.POST(HttpRequest.BodyPublishers.ofString(requestPayload))
				.build();

		try {
			HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200) {
				// Logs the response body, unlike postMastJson, which only reports the status.
				LOGGER.error("MAST Products API fuer ObsID {} fehlgeschlagen: HTTP {}, Body={}", obsid, response.statusCode(), response.body());
				throw new IOException("MAST Products API Aufruf fuer ObsID " + obsid + " fehlgeschlagen (HTTP " + response.statusCode() + ")");
			}

			// A body that is not a JSON object raises an unchecked Gson exception here, not an
			// IOException.
			JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();

			String standardLcUri = null;
			String standardTpUri = null;
			String fastLcUri = null;
			String fastTpUri = null;

			// Erster Durchlauf: Standard-/FAST-LC und Standard-/FAST-TP
			if (json.has("data") && json.get("data").isJsonArray()) {
				for (JsonElement el : json.getAsJsonArray("data")) {
					if (el.isJsonObject()) {
						JsonObject obj = el.getAsJsonObject();
						String subGroup = obj.has("productSubGroupDescription") && !obj.get("productSubGroupDescription").isJsonNull()
								? obj.get("productSubGroupDescription").getAsString() : "";
						String filename = obj.has("productFilename") && !obj.get("productFilename").isJsonNull()
								? obj.get("productFilename").getAsString() : "";
						String dataUri = obj.has("dataURI") && !obj.get("dataURI").isJsonNull()
								? obj.get("dataURI").getAsString() : null;

						if (dataUri == null) continue;

						// The else-if chain lets one product row fill at most one slot. Each slot
						// keeps the first match in server order.
						if (standardLcUri == null && ("LC".equalsIgnoreCase(subGroup) || (filename.endsWith("_lc.fits") && !filename.contains("fast")) || filename.endsWith("_llc.fits"))) {
							standardLcUri = dataUri;
						} else if (fastLcUri == null && ("FAST-LC".equalsIgnoreCase(subGroup) || filename.endsWith("_fast-lc.fits"))) {
							fastLcUri = dataUri;
						} else if (standardTpUri == null && ("TP".equalsIgnoreCase(subGroup) || (filename.endsWith("_tp.fits") && !filename.contains("fast")))) {
							standardTpUri = dataUri;
						} else if (fastTpUri == null && ("FAST-TP".equalsIgnoreCase(subGroup) || filename.endsWith("_fast-tp.fits"))) {
							fastTpUri = dataUri;
						}
					}
				}
			}

			// TCE-Reports auf MAST finden (_dvs.pdf)
			List<String> dvsDataUris = new ArrayList<>();
			// Second pass over the same rows. Duplicate DVS URIs are dropped, keeping first-seen
			// order.
			if (json.has("data") && json.get("data").isJsonArray()) {
				for (JsonElement el : json.getAsJsonArray("data")) {
					if (el.isJsonObject()) {
						JsonObject obj = el.getAsJsonObject();
						String subGroup = obj.has("productSubGroupDescription") && !obj.get("productSubGroupDescription").isJsonNull()
								? obj.get("productSubGroupDescription").getAsString() : "";
						String filename = obj.has("productFilename") && !obj.get("productFilename").isJsonNull()
								? obj.get("productFilename").getAsString() : "";
						String dataUri = obj.has("dataURI") && !obj.get("dataURI").isJsonNull()
								? obj.get("dataURI").getAsString() : null;
						if (dataUri != null && ("DVS".equalsIgnoreCase(subGroup) || filename.endsWith("_dvs.pdf"))) {
							if (!dvsDataUris.contains(dataUri)) {
								dvsDataUris.add(dataUri);
							}
						}
					}
				}
			}

			// Bestes verfuegbares Paar waehlen:
			// Standard-LC bevorzugen, FAST nur wenn Standard fehlt
			String bestLcUri = standardLcUri != null ? standardLcUri : fastLcUri;
			String bestTpUri = standardTpUri != null ? standardTpUri : fastTpUri;

			LOGGER.debug("ObsID {}: Standard-LC={}, Standard-TP={}, FAST-LC={}, FAST-TP={}, DVS-Count={}",
					obsid, standardLcUri != null, standardTpUri != null, fastLcUri != null, fastTpUri != null, dvsDataUris.size());

			return new MastProductUris(bestLcUri, bestTpUri, dvsDataUris);

		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Abfrage unterbrochen fuer ObsID " + obsid, e);
		}
	}

	/**
	 * Fuellt fehlende TCE-Informationen direkt aus dem MAST-Archiv fuer Zieldatensätze nach,
	 * ohne einen vollstaendigen erneuten Download der Lichtkurvendaten durchzufuehren.
	 * Bei Multi-Sektor-Zielen iteriert die Methode ueber alle Sektoren in der Sektor-Datenmap
	 * und ruft die DVS-Berichte fuer jeden Sektor separat online ab.
	 * @param data Zielzustands-Datensatz, der auf vorhandene TCEs geprueft und ggf. ergaenzt wird
	 */
	public void ensureTceInfoLoaded(LatteLightcurveData data) {
		// Null input is ignored, and nothing is requested when TCE data are already present.
		if (data == null || data.hasTce()) {
			return;
		}

		try {
			// Bei Multi-Sektor-Zielen: Sektor-spezifische TCE-Berichte einzeln online abrufen
			if (data.isMultiSector() && data.getSectorDataMap() != null) {
				for (LatteLightcurveData sectorData : data.getSectorDataMap().values()) {
					if (sectorData == null) {
						continue;
					}
					// Each sector record is completed through the single-sector path below. Its
					// DVS URIs are then merged into the parent without duplicates.
					ensureTceInfoLoaded(sectorData);
					if (sectorData.hasTce()) {
						// Neu entdeckte DVS-Pfade in den Hauptdatensatz uebernehmen
						for (String dvsUri : sectorData.getDvsDataUris()) {
							if (!data.getDvsDataUris().contains(dvsUri)) {
								data.getDvsDataUris().add(dvsUri);
							}
						}
					}
				}
				// A multi-sector record is never queried under its own TIC and sector.
				return;
			}

			long ticId = data.getTicId();
			int sector = data.getSector();
			if (ticId <= 0) {
				return;
			}

			List<String> obsids = findObsIds(ticId, sector);
			if (!obsids.isEmpty()) {
				MastProductUris results = findBestProductDataUris(obsids);
				// An empty result leaves existing DVS URIs untouched rather than clearing them.
				if (!results.dvsDataUris().isEmpty()) {
					data.setDvsDataUris(results.dvsDataUris());
				}
			}
		} catch (Exception e) {
			// Every failure ends here at debug level, including HTTP errors and unexpected JSON.
			// Sector records completed before the failure keep their URIs.
			LOGGER.debug("Konnte TCE-Reports fuer TIC {} nicht online abfragen: {}", data.getTicId(), e.getMessage());
		}
	}

	/**
	 * Hilfsfunktion zum Absetzen von POST-Anfragen an MAST.
	 * @param service Name des Dienstes
	 * @param params JSON-Parameters
	 * @return JsonObject mit Antwort
	 * @throws IOException bei HTTP-Fehler oder Unterbrechung
	 */
	public JsonObject postMastJson(String service, JsonObject params) throws IOException {
		throttleMastRequest();
		JsonObject body = new JsonObject();
		body.addProperty("service", service);
		body.addProperty("format", "json");
		body.add("params", params);

		String requestPayload = "request=" + URLEncoder.encode(body.toString(), StandardCharsets.UTF_8);
		HttpRequest request = HttpRequest.newBuilder()
				.uri(URI.create(MAST_INVOKE_URL))
				.header("User-Agent", UserAgentFactory.getUserAgent())
				.header("Content-Type", "application/x-www-form-urlencoded")
				.timeout(Duration.ofSeconds(33))
				.POST(HttpRequest.BodyPublishers.ofString(requestPayload))
				.build();

		try {
			HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() == 200) {
				return JsonParser.parseString(response.body()).getAsJsonObject();
			}
			throw new IOException("MAST API Aufruf fuer Service '" + service + "' fehlgeschlagen (HTTP " + response.statusCode() + ")");
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Anfrage unterbrochen", e);
		}
	}

	/**
	 * Bestimmt die exakten Himmelskoordinaten (J2000) per Name-Resolver direkt online.
	 *
	 * @param ticId TIC-Identifikator
	 * @return Optional mit LatteCoordinates, leer falls fehlgeschlagen
	 */
	public Optional<LatteCoordinates> resolveCoordinates(long ticId) {
		try {
			throttleMastRequest();
			JsonObject params = new JsonObject();
			params.addProperty("input", "TIC " + ticId);
			JsonObject body = new JsonObject();
			body.addProperty("service", "Mast.Name.Lookup");
			body.addProperty("format", "json");
			body.add("params", params);

			String requestPayload = "request=" + URLEncoder.encode(body.toString(), StandardCharsets.UTF_8);
			HttpRequest request = HttpRequest.newBuilder()
					.uri(URI.create(MAST_INVOKE_URL))
					.header("User-Agent", UserAgentFactory.getUserAgent())
					.header("Content-Type", "application/x-www-form-urlencoded")
					.timeout(Duration.ofSeconds(20))
					.POST(HttpRequest.BodyPublishers.ofString(requestPayload))
					.build();
			HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() == 200) {
				String bodyStr = response.body();
				// A body carrying <ra> and <dec> tags is read with regexes that take the first
				// match of each. Any other body is parsed as JSON (MAST answers with a
				// "resolvedCoordinate" array of ra/decl), and only its first element is used.
				if (bodyStr.contains("<ra>") && bodyStr.contains("<dec>")) {
					// XML Antwort parsen via RegEx (KISS)
					Pattern pRa = Pattern.compile("<ra>([0-9eE.+\\-]+)</ra>");
					Pattern pDec = Pattern.compile("<dec>([0-9eE.+\\-]+)</dec>");
					Matcher mRa = pRa.matcher(bodyStr);
					Matcher mDec = pDec.matcher(bodyStr);
					if (mRa.find() && mDec.find()) {
						double ra = Double.parseDouble(mRa.group(1));
						double dec = Double.parseDouble(mDec.group(1));
						return Optional.of(new LatteCoordinates(ra, dec));
					}
				} else {
					// JSON Fallback
					JsonObject json = JsonParser.parseString(bodyStr).getAsJsonObject();
					if (json.has("resolvedCoordinate") && json.get("resolvedCoordinate").isJsonArray()) {
						JsonArray dataArr = json.getAsJsonArray("resolvedCoordinate");
						if (!dataArr.isEmpty() && dataArr.get(0).isJsonObject()) {
							JsonObject obj = dataArr.get(0).getAsJsonObject();
							if (obj.has("ra") && obj.has("decl")) {
								return Optional.of(new LatteCoordinates(obj.get("ra").getAsDouble(), obj.get("decl").getAsDouble()));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LOGGER.debug("Koordinaten-Lookup fuer TIC {} fehlgeschlagen: {}", ticId, e.getMessage());
		}
		// Any failure, non-200 status or missing field yields an empty Optional.
		return Optional.empty();
	}

	/**
	 * Laedt einen TESScut-Cutout als ZIP-Archiv herunter und speichert das TPF.
	 * Entpackt die enthaltene FITS-Datei und speichert sie atomic im Zielverzeichnis.
	 *
	 * @param ra     Rektaszension
	 * @param dec    Deklination
	 * @param sector TESS-Sektor
	 * @param pixel  Seitenlaenge des Cutouts in Pixeln (z.B. 21 fuer 21x21)
	 * @param destFile Zieldatei
	 * @return true, wenn erfolgreich
	 */
	public boolean downloadTessCutFits(double ra, double dec, int sector, int pixel, File destFile) throws IOException {
		throttleMastRequest();
		// Locale.US keeps a decimal point in the coordinates whatever the default locale is.
		// Coordinates are rounded to six decimals, and x and y both take pixel, so the cutout is
		// square.
		String url = String.format(Locale.US,
			"https://mast.stsci.edu/tesscut/api/v0.1/astrocut?ra=%.6f&dec=%.6f&y=%d&x=%d&sector=%d",
			ra, dec, pixel, pixel, sector);

		HttpRequest request = HttpRequest.newBuilder()
				.uri(URI.create(url))
				.header("User-Agent", UserAgentFactory.getUserAgent())
				.timeout(Duration.ofSeconds(120))
				.GET()
				.build();

		// The partial file sits next to the target so the final move stays on one file system. A
		// leftover from an earlier run is removed first.
		Path tmpPath = destFile.toPath().resolveSibling(destFile.getName() + ".part");
		Files.deleteIfExists(tmpPath);

		try {
			HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
			if (response.statusCode() == 200) {
				boolean found = false;
				try (InputStream is = response.body();
					 ZipInputStream zis = new ZipInputStream(is)) {
					ZipEntry entry;
					while ((entry = zis.getNextEntry()) != null) {
						// Only the first .fits entry is copied, and later entries are ignored.
						if (entry.getName().endsWith(".fits")) {
							// Kopiere den Eintrag streamend direkt auf die Festplatte
							Files.copy(zis, tmpPath, StandardCopyOption.REPLACE_EXISTING);
							found = true;
							break;
						}
					}
				}

				// A copy of 1000 bytes or less is deleted and reported as failure, as is a ZIP
				// without any .fits entry.
				if (found && Files.exists(tmpPath) && Files.size(tmpPath) > 1000) {
					try {
						Files.move(tmpPath, destFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
					} catch (AtomicMoveNotSupportedException e) {
						// Where the file system cannot move atomically, a plain replacing move is
						// used.
						Files.move(tmpPath, destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
					LOGGER.info("TESSCut TPF erfolgreich heruntergeladen: {}", destFile.getAbsolutePath());
					return true;
				} else {
					Files.deleteIfExists(tmpPath);
					LOGGER.warn("Keine gueltige FITS-Datei im TESSCut-ZIP-Archiv fuer Sektor {} gefunden.", sector);
					return false;
				}
			}
			// A non-200 status returns false without writing any file.
			LOGGER.warn("TESSCut-Anfrage fehlgeschlagen (HTTP {}) fuer URL: {}", response.statusCode(), url);
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			Files.deleteIfExists(tmpPath);
			throw new IOException("TESSCut-Download unterbrochen fuer Sektor " + sector, e);
		} catch (Exception e) {
			// This also catches unchecked exceptions, so no .part file is left behind. The rethrow
			// keeps the original exception type.
			Files.deleteIfExists(tmpPath);
			throw e;
		}
	}
}
