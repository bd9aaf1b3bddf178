package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.core.Check;
import de.elrovan.datenbank.vizier.UrlQueryUtil;
import de.elrovan.datenbank.vizier.VizierQueryException;
import de.elrovan.datenbank.vizier.VotTableParser;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Looks up a CoRoT identifier in a VizieR catalogue table through a synchronous TAP query. The
 * returned key/value pairs are mapped into a CorotBinaryDto with the period, a catalogue link and
 * a green status icon. No hit gives an empty Optional, and a failed query throws.
 */
public class VizierCorotBinariesService {

    /**
     * The ADQL query is already URL-encoded and ends with the WHERE comparison, so the identifier
     * is appended as the last token. For example, id 102 produces ...%22CoRoT-ID%22=102.
     */
    private static final String BASE_URL
            = "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/sync?request=doQuery&lang=ADQL&query=SELECT%20%22CoRoT-ID%22,Per%20"
            + "FROM%20%22J/A%2bA/602/A117/table1%22%20"
            + "WHERE%20%22CoRoT-ID%22=";
    /**
     * Fixed link to the catalogue page; it is the same for every result and does not contain the
     * queried id.
     */
    private static final String LINK_URL
            = "https://vizier.cds.unistra.fr/viz-bin/VizieR-3?-source=J/A%2bA/602/A117/table1&"
            + "-out.max=50&-out.form=HTML%20Table&-out.add=_r&-out.add=_RAJ,_DEJ&-sort=_r&-oc.form=sexa";
    private static final int TIMEOUT_IN_MS = 10_000;
    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    public Optional<CorotBinaryDto> query(final String id) throws VizierQueryException {
        // Null or empty ids return empty without any network call.
        if (Check.isEmpty(id)) {
            return Optional.empty();
        }
        String query = BASE_URL + id;
        try {
            List<String> votableResponse = UrlQueryUtil.getListResponseFromUrlQuery(query, TIMEOUT_IN_MS);
            VotTableParser parser = new VotTableParser();
            Map<String, String> sumValues = parser.parseKeysAndValues(votableResponse);
            // An empty parse result means the catalogue has no entry for this id.
            if (sumValues.isEmpty()) {
                return Optional.empty();
            }
            CorotBinaryDto result = new CorotBinaryDto();
            if (Check.isFilled(sumValues.get("CoRoT-ID"))) {
                // A non-numeric id in the response throws NumberFormatException, which the catch
                // below turns into a VizierQueryException. The period is optional and stays unset
                // when absent.
                result.setCorotId(Long.parseLong(sumValues.get("CoRoT-ID")));
                if (Check.isFilled(sumValues.get("Per"))) {
                    result.setPeriodInDays(Double.valueOf(sumValues.get("Per")));
                }
                result.setLink(LINK_URL);
                result.setStatus(IconPoolCustom.AMPEL_GRUEN);
            } else {
                logger.warn("query Vizier for CoRoT binary catalog ok but no id found for '" + id + "'?");
                return Optional.empty();
            }
            return Optional.of(result);
        } catch (IOException | RuntimeException e) {
            // I/O and runtime failures are logged and rethrown wrapped. An exception therefore
            // signals that the query itself failed, while an empty Optional means no match.
            logger.error(e);
            throw new VizierQueryException("Failed to query CoRoT binary catalog for id=" + id, e);
        }
    }

}
