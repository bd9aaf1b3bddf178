/*
 * Resolves an object name through the CDS Sesame service, asking only SIMBAD for XML that includes
 * all aliases, and turns the reply into a SesameResponseDto. querySesame encodes the name, fetches
 * the XML, lets parse extract names and object type, and then adds a SIMBAD link. A missing
 * network is rethrown as UnknownHostException; every other failure or unknown object gives an
 * empty Optional.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.core.Check;
import de.elrovan.datenbank.vizier.UrlQueryUtil;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fragt den CDS-Namensauflöser Sesame (nur SIMBAD, XML-Ausgabe mit allen Namen) nach einem
 * Objekt.
 */
public class SesameService {

    /** -oxI: XML mit allen Namen (aliases), S: nur SIMBAD */
    private static final String BASE_URL = "https://cds.unistra.fr/cgi-bin/nph-sesame/-oxI/S?";
    private static final String SIMBAD_URL = "https://simbad.u-strasbg.fr/simbad/sim-id?Ident=";
    private static final int TIMEOUT_IN_MS = 10_000;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    /**
     * @param ticId TIC-Nummer
     * @return SIMBAD-Daten zu "TIC ticId", leer wenn SIMBAD das Objekt nicht kennt oder die
     *         Abfrage fehlschlägt
     * @throws UnknownHostException ohne Netzwerk
     */
    public Optional<SesameResponseDto> querySesame(final long ticId) throws UnknownHostException {
        // Builds the identifier from the number, e.g. 261136679 becomes "TIC 261136679".
        return querySesame("TIC " + ticId);
    }

    /**
     * @param ident Objektname, z.B. "HD 39091"
     * @return SIMBAD-Daten, leer wenn SIMBAD das Objekt nicht kennt oder die Abfrage fehlschlägt
     * @throws UnknownHostException ohne Netzwerk
     */
    public Optional<SesameResponseDto> querySesame(final String ident) throws UnknownHostException {
        // A null or empty name returns empty without any network call.
        if (Check.isEmpty(ident)) {
            return Optional.empty();
        }
        // URLEncoder uses form encoding, which turns spaces into '+'. Replacing those with %20
        // makes "HD 39091" into "HD%2039091". A literal '+' is already encoded as %2B, so the
        // replace touches only spaces.
        final String encodedIdent = URLEncoder.encode(ident.trim(), StandardCharsets.UTF_8).replace("+", "%20");
        try {
            final String xml = UrlQueryUtil.getResponseFromUrlQuery(BASE_URL + encodedIdent, TIMEOUT_IN_MS).toString();
            final Optional<SesameResponseDto> result = parse(xml);
            // The link uses the encoded queried identifier, not SIMBAD's main name, and is added
            // only when parsing produced a DTO.
            result.ifPresent(dto -> dto.setSimbadLink(SIMBAD_URL + encodedIdent));
            return result;
        } catch (final UnknownHostException e) {
            throw e;
        } catch (final IOException | RuntimeException e) {
            logger.error("Sesame query failed for '" + ident + "'", e);
            return Optional.empty();
        }
    }

    /**
     * Wertet die XML-Antwort aus: Objekttyp (otype), Hauptname (oname) und alle Namen (alias).
     */
    Optional<SesameResponseDto> parse(final String xml) throws IOException {
        final Document document;
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Enables the JAXP secure-processing feature, which limits entity expansion and
            // similar resource use while parsing the reply.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Strips leading whitespace because the XML declaration must be the very first thing
            // in the document, or the parser rejects it.
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.strip())));
        } catch (final ParserConfigurationException | SAXException e) {
            throw new IOException("Sesame answer not readable", e);
        }
        final NodeList resolvers = document.getElementsByTagName("Resolver");
        // No Resolver element means SIMBAD did not resolve the name, so the result is empty rather
        // than an error.
        if (resolvers.getLength() == 0) {
            return Optional.empty();
        }
        // Only the first resolver is read, since the query asks SIMBAD alone.
        final Element resolver = (Element) resolvers.item(0);
        final SesameResponseDto dto = new SesameResponseDto();
        final String oname = text(resolver, "oname");
        if (Check.isFilled(oname)) {
            dto.getNames().add(oname);
        }
        final NodeList aliases = resolver.getElementsByTagName("alias");
        for (int i = 0; i < aliases.getLength(); i++) {
            // Collapses runs of whitespace, so "HD   39091" becomes "HD 39091". Names then match
            // the main name and duplicates fold together in the set.
            final String alias = aliases.item(i).getTextContent().trim().replaceAll("\\s+", " ");
            if (Check.isFilled(alias)) {
                dto.getNames().add(alias);
            }
        }
        final String otype = text(resolver, "otype");
        if (Check.isFilled(otype)) {
            dto.setSimbadObjectTypeOriginal(otype);
            dto.setSimbadObjectTypeShort(otype);
            dto.setSimbadObjectType(readableType(otype));
        }
        // The main name is added first, so it wins if it is itself a "Gaia DR2 " name. Otherwise
        // the first such alias in reply order wins.
        for (final String name : dto.getNames()) {
            if (name.startsWith("Gaia DR2 ")) {
                dto.setGaiaName(name);
                break;
            }
        }
        return Optional.of(dto);
    }

    /**
     * Falls back to the raw otype when the mapper throws, so a readable type is always set
     * whenever otype is present.
     */
    private String readableType(final String otype) {
        try {
            return SimbadObjectType2ReadableNameMapper.getStarTypeName(otype);
        } catch (final IOException | RuntimeException e) {
            logger.warn("no readable name for SIMBAD object type '" + otype + "': " + e.getMessage());
            return otype;
        }
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children. The result is the
     * trimmed text of the first match, or null when the tag is absent.
     */
    private static String text(final Element parent, final String tag) {
        final NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
