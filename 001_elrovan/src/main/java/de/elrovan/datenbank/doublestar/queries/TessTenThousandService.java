package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.core.Check;
import de.elrovan.datenbank.vizier.UrlQueryUtil;
import de.elrovan.datenbank.vizier.VizierQueryException;
import de.elrovan.datenbank.vizier.VotTableParser;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/*
 * Holt die Periode zu TESS eclipsing binaries aus dem VizieR-Katalog J/ApJS/279/50, Tabelle 3.
 */
public class TessTenThousandService {

	/**
	 * The target is appended unencoded after "TIC=", so it must already be URL-safe, such as plain
	 * TIC digits.
	 */
	private static final String BASE_URL = "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/sync?request=doQuery"
		+ "&lang=ADQL&query=SELECT%20TIC,Per%20FROM%20%22J/ApJS/279/50/table3%22%20WHERE%20TIC=";

	/**
	 * A fixed catalog page, the same link for every target.
	 */
	private static final String LINK_URL = "https://vizier.cds.unistra.fr/viz-bin/VizieR-3?-source=J/ApJS/279/50/table3&-out.max=50&-out.form=HTML%20Table&-out.add=_r&-out.add=_RAJ,_DEJ&-sort=_r&-oc.form=sexa";

	private static final int TIMEOUT_IN_MS = 10_000;
	private final ILogging logger = LoggingFactory.getLoggerForClass(this.getClass());

	/**
	 * Abfrage des Zieles in der TESS 10k Tabelle. Das Ziel wird mit der TIC-Nummer angefragt! Für das Ziel wird dann
	 * die Periode dieses Zieles zurückgegeben
	 *
	 * Bei Fehlern wird eine {@link VizierQueryException} geworfen:
	 * <ul>
	 * <li>{@code IOException} bei Netzwerk-Fehlern (inkl. Socket-Timeout) oder fehlerhaftem Response-Parsing</li>
	 * <li>{@code RuntimeException} bei HTTP-5xx-Serverfehlern oder anderen Laufzeitfehlern</li>
	 * </ul>
	 *
	 * @param target TIC-Nummer des Ziel-Sterns
	 * @return Katalogeintrag mit Periode als Optional
	 * @throws VizierQueryException bei jedem Abfragefehler gegen den Vizier-Server
	 */
	public Optional<EclipsingBinaryCatalogDto> query(String target) throws VizierQueryException {
		// No request is made for an empty target.
		if (Check.isEmpty(target)) {
			return Optional.empty();
		}

		try {
			List<String> stringList = UrlQueryUtil.getListResponseFromUrlQuery(BASE_URL + target, TIMEOUT_IN_MS);
			Map<String, String> map = new VotTableParser().parseKeysAndValues(stringList);

			if (map.isEmpty()) {
				return Optional.empty();
			}

			final EclipsingBinaryCatalogDto dto = new EclipsingBinaryCatalogDto();
			if (Check.isEmpty(map.get("TIC"))) {
				logger.warn("query Vizier for TESS 10-thousand catalog ok but no id found for 'TIC " + target + "'?");
				return Optional.empty();
			}

			if (Check.isFilled(map.get("Per"))) {
				// A non-numeric Per throws NumberFormatException, which the RuntimeException catch
				// wraps. A zero or negative period leaves the DTO without a period but still
				// green.
				double period = Double.parseDouble(map.get("Per"));
				if (period > 0) {
					dto.setPeriodInDays(period);
				}
			}
			dto.setLink(LINK_URL);
			dto.setEntryStatus(IconPoolCustom.AMPEL_GRUEN);
			return Optional.of(dto);
		} catch (SocketTimeoutException e) {
			throw new VizierQueryException("Timeout while querying TESS 10k catalog for TIC=" + target, e);
		} catch (IOException | RuntimeException e) {
			// A 5xx response is logged only as a warning, anything else as an error; both are
			// rethrown.
			if (UrlQueryUtil.isHttp5xx(e)) {
				logger.warn("Server unavailable (HTTP 5xx) while querying TESS 10k catalog for TIC=" + target, e);
			} else {
				logger.error(e);
			}
			throw new VizierQueryException("Failed to query TESS 10k catalog for TIC=" + target, e);
		}
	}
}
