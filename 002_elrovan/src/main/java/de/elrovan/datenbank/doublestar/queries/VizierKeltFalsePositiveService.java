/*
 * Looks up a TIC identifier in the KELT false-positive table on VizieR's TAP service and turns the
 * first parsed row into a KeltFalsePositiveDto. query builds the request URL from BASE_URL plus
 * the raw id and hands the response lines to VotTableParser. It then fills the KELT name, a
 * readable type from mapToName, the optional period and the fixed LINK_URL. isTypeEclipsingBinary
 * picks the traffic-light icon from the same FName code. Empty input or no data give an empty
 * Optional, while network and parsing failures become VizierQueryException.
 */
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

public class VizierKeltFalsePositiveService {

    private static final String BASE_URL =
        "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/sync?request=doQuery&lang=ADQL&" + "query=SELECT%20KELT,FName,Per%20FROM%20%22J/AJ/156/234/table4%22%20WHERE%20TIC=";
    private static final String LINK_URL = "https://vizier.cds.unistra.fr/viz-bin/VizieR-3?" + "-source=J/AJ/156/234/table4&-out.max=50&" + "-out.form=HTML%20Table&-out.add=_r&-out.add=_RAJ,_DEJ&-sort=_r&" + "-oc.form=sexa";

    /**
     * Ten seconds, passed to the single request that query sends.
     */
    private static final int TIMEOUT_IN_MS = 10000;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    /**
     * Returns empty for blank input, for an empty parsed map and for a row without KELT; throws
     * VizierQueryException on a timeout or on any IO or runtime error.
     */
    public Optional<KeltFalsePositiveDto> query(String ticId) throws VizierQueryException {
        if (Check.isEmpty(ticId)) {
            return Optional.empty();
        }

        try {
            final List<String> response =
                UrlQueryUtil.getListResponseFromUrlQuery(BASE_URL + ticId, TIMEOUT_IN_MS);
            final Map<String, String> data = new VotTableParser().parseKeysAndValues(response);

            if (data.isEmpty()) {
                return Optional.empty();
            }

            final KeltFalsePositiveDto dto = new KeltFalsePositiveDto();
            // A row that parses but lacks the KELT column is treated as no match, with a warning
            // instead of an exception.
            if (!Check.isFilled(data.get("KELT"))) {
                logger.warn("query Vizier for KELT false-positive catalog ok but no KELT id"
                    + " found for 'TIC " + ticId + "'?");
                return Optional.empty();
            }

            dto.setKeltName(data.get("KELT"));
            String type = data.get("FName");
            // A missing FName reaches the switch in mapToName as null, which throws a
            // NullPointerException and ends in the generic failure branch below.
            dto.setType(mapToName(type));
            if (Check.isFilled(data.get("Per"))) {
                // A non-numeric Per throws NumberFormatException, which is also wrapped into
                // VizierQueryException.
                dto.setPeriodInDays(Double.valueOf(data.get("Per")));
            }
            dto.setLink(LINK_URL);

            // SB1, SB2, EB1 and EB2 give the green icon; every other code, including unknown ones,
            // gives yellow.
            if (isTypeEclipsingBinary(type)) {
                dto.setStatus(IconPoolCustom.AMPEL_GRUEN);
            } else {
                dto.setStatus(IconPoolCustom.AMPEL_GELB);
            }

            return Optional.of(dto);
        } catch (final SocketTimeoutException timeoutEx) {
            throw new VizierQueryException("Timeout while querying KELT catalog for "
                + "TIC=" + ticId, timeoutEx);
        } catch (final IOException | RuntimeException ex) {
            logger.error(ex);
            throw new VizierQueryException("Failed to query KELT catalog for TIC=" + ticId, ex);
        }
    }

    /**
     * Unknown codes are returned unchanged, so a code outside the nine listed cases shows as its
     * raw text.
     */
    private String mapToName(String fpFlag) {
        switch (fpFlag) {
            case "SB1":
                return "Single-lined binary (RV>1km/s)";
            case "SB2":
                return "Multi-lined binary";
            case "RV0":
                return "No significant RV detected";
            case "Giant":
                return "Spectroscopic Giant";
            case "EB1":
                return "Too deep in follow-up";
            case "EB2":
                return "Different primary and secondary depths";
            case "BEB":
                return "Blend in follow-up aper. (chromaticity)";
            case "Variable":
                return "Variable star caused KELT detection";
            case "NEB":
                return "Nearby EB (blend in KELT aperture)";
            default:
                return fpFlag;
        }
    }

    private boolean isTypeEclipsingBinary(String fpFlag) {
        switch (fpFlag) {
            case "SB1":
            case "SB2":
            case "EB1":
            case "EB2":
                return true;
            default:
                return false;
        }
    }

}
