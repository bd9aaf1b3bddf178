/*
 * Looks up a Gaia EDR3 source id in the VIVACE variable-star table on VizieR. It returns a
 * VivaceDto with the numeric VIVACE id, a readable class name, the optional period, the link and a
 * status icon. query never throws to its caller: invalid ids, missing rows, timeouts and other
 * failures all come back as an empty Optional, and only the non-timeout failures are logged.
 * mapToName turns the Class code into text, and isTypeEclipsingBinary decides the icon from the
 * same raw code.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.core.Check;
import de.elrovan.datenbank.vizier.UrlQueryUtil;
import de.elrovan.datenbank.vizier.VotTableParser;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class VizierVivaceCatalogService {

    private static final String BASE_URL = "https://tapvizier.cds.unistra.fr/TAPVizieR/tap/"
        + "sync?request=doQuery&lang=ADQL&query=SELECT%20VIVACE,Class,Period%20FROM%20"
        + "%22J/MNRAS/509/2566/vivace%22%20WHERE%20GaiaEDR3=";
    private static final String LINK_URL = "https://vizier.cds.unistra.fr/viz-bin/"
        + "VizieR-3?-source=J/MNRAS/509/2566/vivace&-out.max=50&-out.form=HTML%20Table&"
        + "-out.add=_r&-out.add=_RAJ,_DEJ&-sort=_r&-oc.form=sexa";

    private static final int TIMEOUT_IN_MS = 10000;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    /**
     * Ids of zero or below are rejected before any request, while a positive id such as 42
     * produces a query ending in GaiaEDR3=42.
     */
    public Optional<VivaceDto> query(long gaiaId) {
        if (gaiaId <= 0) {
            return Optional.empty();
        }

        try {
            final List<String> response =
                UrlQueryUtil.getListResponseFromUrlQuery(BASE_URL + gaiaId, TIMEOUT_IN_MS);
            final Map<String, String> data = new VotTableParser().parseKeysAndValues(response);

            if (data.isEmpty()) {
                return Optional.empty();
            }

            final VivaceDto dto = new VivaceDto();
            // A row without a VIVACE value is treated as no match and only produces a warning.
            if (!Check.isFilled(data.get("VIVACE"))) {
                logger.warn("query Vizier for VIVACE catalog ok but no VIVACE id found "
                    + "for 'Gaia EDR3 " + gaiaId + "'?");
                return Optional.empty();
            }

            // The id must be an integer string; otherwise parseInt throws and the method returns
            // empty through the catch below.
            dto.setVivaceId(Integer.parseInt(data.get("VIVACE")));
            String classValue = data.get("Class");
            // A null Class throws inside the switch, which also ends in the logged empty result.
            dto.setType(mapToName(classValue));
            if (Check.isFilled(data.get("Period"))) {
                dto.setPeriodInDays(Double.valueOf(data.get("Period")));
            }
            dto.setLink(LINK_URL);

            // Green when the class is one of the nine codes that mapToName names, yellow for
            // anything else.
            if (isTypeEclipsingBinary(classValue)) {
                dto.setStatus(IconPoolCustom.AMPEL_GRUEN);
            } else {
                dto.setStatus(IconPoolCustom.AMPEL_GELB);
            }

            return Optional.of(dto);
        } catch (final SocketTimeoutException timeoutEx) {
            return Optional.empty();
        } catch (final IOException | RuntimeException ex) {
            logger.error(ex);
            return Optional.empty();
        }
    }

    /**
     * Unknown classes are wrapped as "? (code)", so "ROT" becomes "? (ROT)", instead of being
     * passed through as in the other services.
     */
    private String mapToName(final String vivaceClass) {
        String text;
        switch (vivaceClass) {
            case "RRab":
                text = "RR Lyrae ab (RRab)";
                break;
            case "RRcd":
                text = "RR Lyrae c/d (RRcd)";
                break;
            case "CEP":
                text = "Classical Cepheid (CEP)";
                break;
            case "T2CEP":
                text = "Type II Cepheid (T2CEP)";
                break;
            case "LPV":
                text = "Long period Variable (LPV)";
                break;
            case "EA/EB":
                text = "Detached Eclipsing Binary (EA/EB)";
                break;
            case "EW":
                text = "Contact Eclipsing Binary (EW)";
                break;
            case "Ell":
                text = "Ellipsoidal Binary (Ell)";
                break;
            case "DSCT":
                text = "Delta Scuti (DSCT)";
                break;
            default:
                text = "? (" + vivaceClass + ")";
                break;
        }
        return text;
    }

    /**
     * Returns true for exactly the nine codes that mapToName translates (RRab, RRcd, CEP, T2CEP,
     * LPV, EA/EB, EW, Ell, DSCT) and false otherwise, and the matching is case-sensitive.
     */
    private boolean isTypeEclipsingBinary(String vivaceClass) {
        boolean result;
        switch (vivaceClass) {
            case "RRab":
                result = true;
                break;
            case "RRcd":
                result = true;
                break;
            case "CEP":
                result = true;
                break;
            case "T2CEP":
                result = true;
                break;
            case "LPV":
                result = true;
                break;
            case "EA/EB":
                result = true;
                break;
            case "EW":
                result = true;
                break;
            case "Ell":
                result = true;
                break;
            case "DSCT":
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

}
