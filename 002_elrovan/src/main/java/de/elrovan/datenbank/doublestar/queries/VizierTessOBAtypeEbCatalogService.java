/*
 * Looks up a TIC id in the OBA-type eclipsing-binary table on VizieR and builds an
 * EclipsingBinaryCatalogDto from the matched row. The request and parsing follow the same steps as
 * the other catalog services. This one reads eclPer as the period and stores it only when it is
 * positive. Blank input, no data or a row without TIC give an empty Optional, and failures become
 * VizierQueryException.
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

public class VizierTessOBAtypeEbCatalogService {

    private static final String BASE_URL = "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/"
        + "sync?request=doQuery&lang=ADQL&query=SELECT%20TIC,eclPer%20FROM%20"
        + "%22J/A%2bA/652/A120/eb-cat%22%20WHERE%20TIC=";
    private static final String LINK_URL = "https://vizier.cds.unistra.fr/viz-bin/"
        + "VizieR-3?-source=J/A%2bA/652/A120/eb-cat&-out.max=50&-out.form=HTML%20Table&"
        + "-out.add=_r&-out.add=_RAJ,_DEJ&-sort=_r&-oc.form=sexa";

    private static final int TIMEOUT_IN_MS = 10000;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    public Optional<EclipsingBinaryCatalogDto> query(final String ticId)
        throws VizierQueryException {

        if (Check.isEmpty(ticId)) {
            return Optional.empty();
        }

        try {
            final List<String> response =
                UrlQueryUtil.getListResponseFromUrlQuery(BASE_URL + ticId, TIMEOUT_IN_MS);
            final Map<String, String> data = new VotTableParser().parseKeysAndValues(response);

            // Unlike the other services, an empty result is logged at debug level before returning
            // empty.
            if (data.isEmpty()) {
                logger.debug("no data found for TIC " + ticId);
                return Optional.empty();
            }

            final EclipsingBinaryCatalogDto dto = new EclipsingBinaryCatalogDto();
            if (Check.isEmpty(data.get("TIC"))) {
                logger.warn("query Vizier for TESS EB catalog ok but no id found "
                    + "for 'TIC " + ticId + "'?");
                return Optional.empty();
            }

            if (Check.isFilled(data.get("eclPer"))) {
                // parseDouble throws on non-numeric text, and the RuntimeException catch below
                // wraps that.
                final double p = Double.parseDouble(data.get("eclPer"));
                // Only a positive period is kept, so "0" or "-1.5" leaves the period unset while
                // the entry is still reported green.
                if (p > 0) {
                    dto.setPeriodInDays(p);
                }
            }
            dto.setLink(LINK_URL);
            dto.setEntryStatus(IconPoolCustom.AMPEL_GRUEN);

            return Optional.of(dto);
        } catch (final SocketTimeoutException timeoutEx) {
            throw new VizierQueryException("Timeout while querying TESS OBA-type EB catalog "
                + "for TIC=" + ticId, timeoutEx);
        } catch (IOException | RuntimeException ex) {
            logger.error(ex);
            throw new VizierQueryException("Failed to query TESS OBA-type EB catalog for "
                + "TIC=" + ticId, ex);
        }
    }

}
