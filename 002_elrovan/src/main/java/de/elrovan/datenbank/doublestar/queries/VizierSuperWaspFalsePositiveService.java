/*
 * Looks up a TIC number in a SuperWASP false-positive table on VizieR and maps the matching row
 * into a SuperWaspFalsePositiveDto. querySuperWasp sends the TAP request and parses the VOTable
 * lines into a key/value map. It then translates the Flag and Ffollowup codes into text through
 * mapToFlagText and mapToFollowUpFlagText. isEclipsingBinary reads the raw codes, not the
 * translated text, to choose a green or yellow icon. No data yields an empty Optional, and request
 * or parse failures are wrapped in VizierQueryException.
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

public class VizierSuperWaspFalsePositiveService {

    private static final String BASE_URL = "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/"
        + "sync?request=doQuery&lang=ADQL&query=SELECT%20swasp,flag,ffollowup%20FROM%20"
        + "%22J/MNRAS/488/4905/table2%22%20WHERE%20tess=";
    private static final String LINK_URL = "https://vizier.cds.unistra.fr/viz-bin/VizieR-3?"
        + "-source=J/MNRAS/488/4905/table2&-out.max=50&" + "-out.form=HTML%20Table&-out.add=_r&-out.add=_RAJ,_DEJ&-sort=_r&" + "-oc.form=sexa";

    private static final int TIMEOUT_IN_MS = 10000;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    /**
     * Takes the TIC as a long, so unlike the string-based services there is no blank-input check,
     * and any value, including zero or a negative one, is sent.
     */
    public Optional<SuperWaspFalsePositiveDto> querySuperWasp(final long tic)
        throws VizierQueryException {
        try {
            // the TIC id is sent with a decimal suffix
            final String queryUrl = BASE_URL + tic + ".0";

            final List<String> response =
                UrlQueryUtil.getListResponseFromUrlQuery(queryUrl, TIMEOUT_IN_MS);
            final Map<String, String> data = new VotTableParser().parseKeysAndValues(response);

            if (data.isEmpty()) {
                return Optional.empty();
            }

            final SuperWaspFalsePositiveDto dto = new SuperWaspFalsePositiveDto();
            // A parsed row with no SWASP value counts as no match and only logs a warning.
            if (!Check.isFilled(data.get("SWASP"))) {
                logger.warn("query Vizier for SuperWasp catalog ok but no id found "
                    + "for TIC " + tic + "?");
                return Optional.empty();
            }

            dto.setSuperWaspName(data.get("SWASP"));
            // Flag is left unset when the column is empty, whereas the follow-up flag below falls
            // back to an empty string.
            if (Check.isFilled(data.get("Flag"))) {
                dto.setFlag(mapToFlagText(data.get("Flag")));
            }
            if (Check.isFilled(data.get("Ffollowup"))) {
                dto.setFollowupFlag(mapToFollowUpFlagText(data.get("Ffollowup")));
            } else {
                dto.setFollowupFlag("");
            }
            dto.setLink(LINK_URL);

            // The raw codes are passed, and both comparisons call equals on a constant, so null or
            // empty columns simply do not match and give yellow.
            if (isEclipsingBinary(data.get("Flag"), data.get("Ffollowup"))) {
                dto.setFlagStatus(IconPoolCustom.AMPEL_GRUEN);
            } else {
                dto.setFlagStatus(IconPoolCustom.AMPEL_GELB);
            }

            return Optional.of(dto);
        } catch (final SocketTimeoutException timeoutEx) {
            throw new VizierQueryException("Timeout while querying SuperWASP catalog "
                + "for TIC=" + tic, timeoutEx);
        } catch (final IOException | RuntimeException ex) {
            logger.error(ex);
            throw new VizierQueryException("Failed to query SuperWASP catalog for "
                + "TIC=" + tic, ex);
        }
    }

    /**
     * Called only with a filled value, and unknown codes pass through unchanged.
     */
    private String mapToFlagText(String flag) {
        switch (flag) {
            case "EB":
                return "Eclipsing binary";
            case "Blend":
                return "Blend with nearby Star(s)";
            case "EBLM":
                return "Low Mass Companion";
            case "V":
                return "Variable Star";
            case "X":
                return "False Detection";
            case "RAF":
                return "Rejected after follow-up";
            default:
                return flag;
        }
    }

    /**
     * Follows the same pass-through rule as mapToFlagText: a code outside the eight listed cases
     * is returned as given.
     */
    private String mapToFollowUpFlagText(String flag) {
        String text;
        switch (flag) {
            case "SB1":
                text = "Single lines eclipsing binary (spectral)";
                break;
            case "SB2":
                text = "Double lined eclipsing binary (spectral)";
                break;
            case "LB":
                text = "Line bissector variations (spectral)";
                break;
            case "RR":
                text = "Rapid rotator, generally FWHM > 8km^s";
                break;
            case "G":
                text = "Giant star";
                break;
            case "BEB":
                text = "blended eclipsing binary";
                break;
            case "FP":
                text = "Non-astrophysical false positive";
                break;
            case "O":
                text = "Other";
                break;
            default:
                text = flag;
        }
        return text;
    }

    /**
     * True when Flag is EB or EBLM, or when the follow-up flag is SB1 or SB2; for example Flag
     * "Blend" with follow-up "SB2" still returns true.
     */
    private boolean isEclipsingBinary(String flag, String ffollowup) {
        if ("EB".equals(flag) || "EBLM".equals(flag)) {
            return true;
        }
        if ("SB1".equals(ffollowup) || "SB2".equals(ffollowup)) {
            return true;
        }

        return false;
    }

}
