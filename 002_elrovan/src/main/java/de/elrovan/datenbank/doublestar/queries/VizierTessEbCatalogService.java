/*
 * Checks whether a TIC id appears in the TESS eclipsing-binary table on VizieR. On a match it
 * returns an EclipsingBinaryCatalogDto with the optional period, the catalog link and a green
 * status. Blank input or no matching row gives an empty Optional, and any IO or runtime failure is
 * logged and rethrown as VizierQueryException.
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
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class VizierTessEbCatalogService {

    private static final String BASE_URL =
        "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/sync?request=doQuery&lang=ADQL&"
            + "query=SELECT%20TIC,Per%20FROM%20%22J/ApJS/258/16/tess-ebs%22%20WHERE%20TIC=";
    private static final String LINK_URL = "https://vizier.cds.unistra.fr/viz-bin/"
        + "VizieR-3?-source=J/ApJS/258/16&-out.max=50&-out.form=HTML%20Table&"
        + "-out.add=_r&-out.add=_RAJ,_DEJ&-sort=_r&-oc.form=sexa";

    private static final int TIMEOUT_IN_MS = 10000;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    /**
     * Every returned dto carries the green icon; the absence of an entry is signalled by an empty
     * Optional rather than by a different status.
     */
    public Optional<EclipsingBinaryCatalogDto> query(String ticId) throws VizierQueryException {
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

            final EclipsingBinaryCatalogDto dto = new EclipsingBinaryCatalogDto();
            // The TIC column is checked only to confirm that a row came back; the id value is not
            // copied into the dto.
            if (Check.isEmpty(data.get("TIC"))) {
                logger.warn("query Vizier for TESS EB catalog ok but no id found "
                    + "for 'TIC " + ticId + "'?");
                return Optional.empty();
            }

            if (Check.isFilled(data.get("Per"))) {
                // A non-numeric Per throws NumberFormatException and lands in the catch below.
                dto.setPeriodInDays(Double.valueOf(data.get("Per")));
            }
            dto.setLink(LINK_URL);
            dto.setEntryStatus(IconPoolCustom.AMPEL_GRUEN);

            return Optional.of(dto);
        } catch (final IOException | RuntimeException ex) {
            logger.error(ex);
            throw new VizierQueryException(
                "Failed to query TESS EB catalog for TIC=" + ticId, ex);
        }

    }

}
