/*
 * Looks up a Kepler star by KIC number in a VizieR catalogue table over TAP and reports the result
 * as a traffic light on an EclipsingBinaryCatalogDto. findEntry strips the name down to the
 * number, appends it to a fixed ADQL query URL, parses the VOTable reply into key/value pairs and
 * reads KIC and Per. Every outcome, including failures, comes back as a DTO that always carries
 * the catalogue link.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.core.Check;
import de.elrovan.datenbank.vizier.UrlQueryUtil;
import de.elrovan.datenbank.vizier.VotTableParser;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Sucht einen KIC-Stern im Kepler Eclipsing Binary Catalog (Kirk+ 2016, VizieR J/AJ/151/68).
 */
public class KeplerEbCatalogService {

    /**
     * The KIC number is appended right after "KIC=" in the URL-encoded ADQL query, which selects
     * KIC and Per from the catalogue table.
     */
    private static final String BASE_URL = "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/sync?request=doQuery"
        + "&lang=ADQL&query=SELECT%20KIC,Per%20FROM%20%22J/AJ/151/68/catalog%22%20WHERE%20KIC=";
    private static final String LINK_URL = "https://vizier.cds.unistra.fr/viz-bin/VizieR-3?-source=J/AJ/151/68/catalog"
        + "&-out.max=50&-out.form=HTML%20Table&-out.add=_r&-out.add=_RAJ,_DEJ&-sort=_r&-oc.form=sexa";
    private static final int TIMEOUT_IN_MS = 10_000;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    /**
     * @param keplerName Name wie "KIC 3327980"
     * @return nie null: grün = im Katalog (mit Periode), rot = nicht im Katalog, gelb = Abfragefehler
     */
    public EclipsingBinaryCatalogDto findEntry(final String keplerName) {
        final EclipsingBinaryCatalogDto dto = new EclipsingBinaryCatalogDto();
        dto.setLink(LINK_URL);
        try {
            // Trimming and removing a leading "KIC" with any following spaces turns "KIC 3327980"
            // into "3327980". A name without the prefix passes through unchanged.
            final String kicId = keplerName.trim().replaceFirst("^KIC\\s*", "");
            // only digits go into the ADQL condition
            Long.parseLong(kicId);
            final List<String> response = UrlQueryUtil.getListResponseFromUrlQuery(BASE_URL + kicId, TIMEOUT_IN_MS);
            final Map<String, String> data = new VotTableParser().parseKeysAndValues(response);
            // An empty parse result or a missing KIC value means the catalogue has no row for this
            // star, which is red, not an error.
            if (data.isEmpty() || Check.isEmpty(data.get("KIC"))) {
                dto.setEntryStatus(IconPoolCustom.AMPEL_ROT);
                return dto;
            }
            // A row with a KIC but no Per still ends green, with the period left null.
            if (Check.isFilled(data.get("Per"))) {
                dto.setPeriodInDays(Double.valueOf(data.get("Per")));
            }
            dto.setEntryStatus(IconPoolCustom.AMPEL_GRUEN);
        } catch (final IOException | RuntimeException e) {
            // A non-numeric name fails the parse check with NumberFormatException, and a null name
            // fails on trim with NullPointerException. Both land here as yellow, the same as a
            // network failure.
            logger.warn("query of Kepler EB catalog failed for '" + keplerName + "': " + e.getMessage());
            dto.setEntryStatus(IconPoolCustom.AMPEL_GELB);
        }
        return dto;
    }
}
