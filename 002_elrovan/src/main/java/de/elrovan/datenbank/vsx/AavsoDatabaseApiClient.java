/*
 * Resolves a star's variability type from AAVSO VSX and maps it to a StarObjectType.
 * fetchObjectType first queries VSX by TIC identifier, parses the VOTable into key-value pairs and
 * maps its VarType entry. If that gives nothing and coordinates are present, it searches VSX by
 * position and picks a type from the XML list in extractVariableTypeFromXml. Both paths end in
 * AavsoObjectTypeMapper. Timeouts, parse failures and empty results all come back as an empty
 * Optional.
 */
package de.elrovan.datenbank.vsx;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datenbank.vizier.VotTableParser;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * API client to fetch the variable star type from the AAVSO VSX database.
 */
public class AavsoDatabaseApiClient {

    private static final String BASE_URL_TIC_ID = "https://vsx.aavso.org/index.php?view=query.votable&ident=TIC+";
    /**
     * The {0} and {1} placeholders are filled by plain string replacement, not MessageFormat.
     * Radius, magnitude limit and ordering are fixed.
     */
    private static final String BASE_URL_COORDS =
        "https://vsx.aavso.org/index.php?view=api.list&ra={0}&dec={1}&radius=0.02&tomag=20&order=9";

    /**
     * The coordinate search gets a longer timeout (25 s) than the identifier lookup (15 s).
     */
    private static final int TIMEOUT_IN_MS_QUERY_BY_ID = 15_000;
    private static final int TIMEOUT_IN_MS_QUERY_BY_COORDS = 25_000;
    private final HttpClient client;
    private final VotTableParser parser;
    private final ILogging logger = LoggingFactory.getLoggerForClass(this.getClass());
    private final AavsoObjectTypeMapper mapper;

    public AavsoDatabaseApiClient() {
        this.client = de.elrovan.core.Aussenserver.umleiten(HttpClient.newBuilder().build());
        this.parser = new VotTableParser();
        this.mapper = new AavsoObjectTypeMapper();
    }

    public Optional<StarObjectType> fetchObjectType(long ticId, final double ra, final double dec, long gaiaId) {
        try {
            //https://vsx.aavso.org/index.php?view=query.votable&ident=TIC+257231240
            String baseUrl = BASE_URL_TIC_ID + ticId;
            HttpRequest request = HttpRequest.newBuilder().uri(new URI(baseUrl)).GET().timeout(Duration.ofMillis(TIMEOUT_IN_MS_QUERY_BY_ID)).build();
            // ofLines delivers the body as a stream of lines, which the VOTable parser consumes
            // once.
            HttpResponse<Stream<String>> response = client.send(request, HttpResponse.BodyHandlers.ofLines());
            Optional<StarObjectType> variableType = extractVariableTypeFromVottable(response.body(), ticId);
            // RA and Dec both exactly 0 are taken to mean no coordinates, so the position search
            // is skipped in that case.
            if (variableType.isPresent()) {
                return variableType;
            } else if (ra == 0 && dec == 0) {
                // no coordinates for the fallback query
                return Optional.empty();
            }
            // fallback query by coordinates
            // https://vsx.aavso.org/index.php?view=api.list&ra=270&dec=-33&radius=0.02&tomag=20&order=9
            baseUrl = BASE_URL_COORDS.replace("{0}", ra + "").replace("{1}", dec + "");
            // The URL built above uses Double.toString, so ra 270 and dec -33 appear as "270.0"
            // and "-33.0".
            request = HttpRequest.newBuilder().uri(new URI(baseUrl)).GET().timeout(Duration.ofMillis(TIMEOUT_IN_MS_QUERY_BY_COORDS)).build();
            HttpResponse<String> responseStr = client.send(request, HttpResponse.BodyHandlers.ofString());
            return extractVariableTypeFromXml(responseStr.body(), ticId, gaiaId, ra, dec);
        } catch (HttpTimeoutException e) {
            return Optional.empty();
        } catch (URISyntaxException | IOException | InterruptedException e) {
            logger.error(e);
            return  Optional.empty();
        }
    }

    private Optional<StarObjectType> extractVariableTypeFromVottable(Stream<String> body, long ticId) {
        // Only the VarType entry matters; a null or empty value means the identifier query found
        // no type.
        Map<String, String> keyValues = parser.parseKeysAndValues(body.toList());
        String variableType = keyValues.get("VarType");
        if (Check.isEmpty(variableType)) {
            return Optional.empty();
        } else {
            return mapper.getObjectTypeForVariableType(variableType, ticId);
        }
    }

    Optional<StarObjectType> extractVariableTypeFromXml(String resultXml, long ticId, long gaiaId, double ra, double dec) {
        try {
            // Responses without a VSXObject element skip unmarshalling and give an empty result
            // without logging.
            if (resultXml != null && resultXml.contains("<VSXObject>")) {
                VSXObjectsXmlDto vsxObjectsDto = (VSXObjectsXmlDto)JAXBContext.newInstance(VSXObjectsXmlDto.class).
                    createUnmarshaller().unmarshal(new StringReader(resultXml));
                if (vsxObjectsDto != null && Check.isFilled(vsxObjectsDto.VSXObject)) {
                    double closestSeparation = 5.0;
                    String closestMatchingName = "";
                    String closestVariabilityType = "";
                    for (VSXObjectXmlDto currentVsxObjectsDto :  vsxObjectsDto.VSXObject) {
                        final double currentAngularSeperation = angularSeparation(ra, dec, currentVsxObjectsDto.RA2000, currentVsxObjectsDto.Declination2000);
                        if (currentAngularSeperation < closestSeparation) {
                            closestSeparation = currentAngularSeperation;
                            closestMatchingName = currentVsxObjectsDto.Name;
                            closestVariabilityType = currentVsxObjectsDto.VariabilityType;
                        }
                    }
                    List<String> variabilityType = new ArrayList<>();
                    // With a Gaia id, an entry named exactly "Gaia DR3 <id>" wins at once; for
                    // example, gaiaId 42 matches "Gaia DR3 42". Otherwise the first entry, in
                    // response order, whose name does not start with "Gaia " supplies the type.
                    if (gaiaId > 0) {
                        for (VSXObjectXmlDto currentVsxObjectsDto :  vsxObjectsDto.VSXObject) {
                            if (currentVsxObjectsDto.Name.equals("Gaia DR3 " + gaiaId)) {
                                return translateVariableType(currentVsxObjectsDto.VariabilityType, ticId);
                            } else if (!currentVsxObjectsDto.Name.startsWith("Gaia ")){
                                variabilityType.add(currentVsxObjectsDto.VariabilityType);
                            }
                        }
                        // If every entry is some other Gaia source, there is no usable match.
                        if (variabilityType.isEmpty()) {
                            return Optional.empty();
                        }
                        return translateVariableType(variabilityType.getFirst(), ticId);
                    } else {
                        // Without a Gaia id, the first entry in response order is taken.
                        return translateVariableType(vsxObjectsDto.VSXObject.getFirst().VariabilityType, ticId);
                    }
                } else {
                    logger.warn("VSX result not parseable: " + resultXml);
                }
            }
        } catch (JAXBException e) {
            // The raw XML is logged together with the exception to show what failed to parse.
            logger.error(resultXml, e);
        }
        return Optional.empty();
    }

    double angularSeparation(double ra, double dec, double ra2, double dec2) {
        return Math.sin(dec) * Math.sin(dec2) + Math.cos(dec) * Math.cos(dec2) * Math.cos(ra - ra2);
    }

    /**
     * Shared final step: an empty or null type string maps to nothing; otherwise the mapper
     * decides.
     */
    private Optional<StarObjectType> translateVariableType(String variableTypes, long ticId) {
        if (Check.isEmpty(variableTypes)) {
            return Optional.empty();
        } else {
            return mapper.getObjectTypeForVariableType(variableTypes, ticId);
        }
    }
}
