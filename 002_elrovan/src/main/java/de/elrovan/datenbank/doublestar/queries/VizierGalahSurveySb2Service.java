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

/**
 * Queries a VizieR catalogue by Gaia DR2 source id through a synchronous TAP request. The spectrum
 * id and RUWE value are mapped into a GalahSurveyDto with a fixed catalogue link and green status.
 * No hit gives an empty Optional, and any failure throws a VizierQueryException.
 */
public class VizierGalahSurveySb2Service {

    private static final String BASE_URL
            = "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/sync?request=doQuery&lang=ADQL&query=SELECT%20spectID,ruwe"
            + "%20FROM%20%22J/A%2bA/638/A145/catalog%22%20"
            + "WHERE%20gaiadr2=";
    private static final String LINK_URL
            = "https://vizier.cds.unistra.fr/viz-bin/VizieR-3?-source=J/A%2bA/638/A145/catalog&" +
            "-out.max=50&-out.form=HTML%20Table&-out.add=_r&-out.add=_RAJ,_DEJ&-sort=_r&-oc.form=sexa";
    private static final int TIMEOUT_IN_MS = 10_000;
    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    public Optional<GalahSurveyDto> query(final String eingabe) throws VizierQueryException {
        try {
            // The input is split on single spaces and the third token becomes the id; for example,
            // "Gaia DR2 123456" gives 123456. Fewer than three tokens, or null input, throw a
            // runtime exception that is wrapped below.
            String query = BASE_URL + eingabe.split(" ")[2];
            List<String> votableResponse = UrlQueryUtil.getListResponseFromUrlQuery(query, TIMEOUT_IN_MS);
            VotTableParser parser = new VotTableParser();
            Map<String, String> sumValues = parser.parseKeysAndValues(votableResponse);
            // No parsed values means there is no catalogue row for this id.
            if (sumValues.isEmpty()) {
                return Optional.empty();
            }
            GalahSurveyDto result = new GalahSurveyDto();
            // Only a present spectrum id counts as a hit; a missing RUWE value still yields a
            // result.
            if (Check.isFilled(sumValues.get("spectID"))) {
                result.setId(sumValues.get("spectID"));
                result.setRuwe(sumValues.get("RUWE"));
                result.setLink(LINK_URL);
                result.setStatus(IconPoolCustom.AMPEL_GRUEN);
            } else {
                logger.warn("query Vizier for GALAH survey ok but no id found for '" + eingabe + "'?");
                return Optional.empty();
            }
            return Optional.of(result);
        } catch (SocketTimeoutException e) {
            throw new VizierQueryException("Timeout while querying GALAH survey for " + eingabe, e);
        }
        catch (IOException | RuntimeException e) {
            // Other I/O and runtime failures are logged before being wrapped.
            logger.error(e);
            throw new VizierQueryException("Failed to query GALAH survey for " + eingabe, e);
        }
    }

}
