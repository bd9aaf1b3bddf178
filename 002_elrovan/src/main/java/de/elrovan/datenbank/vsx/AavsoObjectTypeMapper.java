/*
 * Splits a VSX type at "+", "|" or "/", removes ":" markers, and checks each part against two
 * fixed sets. A certain eclipsing part returns ECLIPSING_BINARY at once. Otherwise an uncertain
 * eclipsing part beats any close-binary part, and that beats the single-star default. A blank type
 * gives an empty Optional instead of a type.
 */
package de.elrovan.datenbank.vsx;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * Ordnet einen Variablentyp des AAVSO VSX (z.B. "EA", "EW:", "EA+DSCT", "ELL|RS") einem
 * Sternobjekttyp zu.
 */
public class AavsoObjectTypeMapper {

    /** bedeckende Doppelsterne (E, EA, EB, EW, EC, ED, ESD; EP sind Planetentransite) */
    private static final Set<String> BEDECKUNGSVERAENDERLICHE = Set.of("E", "EA", "EB", "EW", "EC", "ED", "ESD");

    /** enge Doppelsterne ohne Bedeckung */
    private static final Set<String> DOPPELSTERNE = Set.of("ELL", "R", "RS", "HB", "AR", "BY+RS", "NL", "UG", "UGSS", "UGSU", "UGZ",
        "UGWZ", "UGER", "AM", "DQ", "IBWD", "ZAND", "CV", "N", "NA", "NB", "NC", "NR", "X", "XB", "XN", "SB");

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    /**
     * @param vsxType Variablentyp laut VSX, mehrere mit "+" oder "|" verbunden, ":" für unsicher
     * @param ticId TIC-Nummer des Sterns (für das Protokoll)
     * @return Bedeckungsveränderlicher (Kandidat bei ":"), Doppelstern oder sonst Einzelstern; leer
     *         ohne Typ
     */
    public Optional<StarObjectType> getObjectTypeForVariableType(final String vsxType, final long ticId) {
        if (Check.isEmpty(vsxType) || vsxType.isBlank()) {
            return Optional.empty();
        }
        boolean kandidat = false;
        boolean doppelstern = false;
        // Parts are upper-cased, so "ea" matches "EA". For example, "EW:+RS" sets kandidat from
        // EW: and doppelstern from RS, so the result is the candidate type. "ELL|EA" returns
        // ECLIPSING_BINARY as soon as EA is reached.
        for (final String teil : vsxType.trim().toUpperCase(Locale.ROOT).split("[+|/]")) {
            final boolean unsicher = teil.endsWith(":");
            // The uncertainty flag looks only at a trailing colon, but every colon is removed
            // before the set lookup.
            final String typ = teil.replace(":", "").trim();
            if (BEDECKUNGSVERAENDERLICHE.contains(typ)) {
                if (!unsicher) {
                    return Optional.of(StarObjectType.ECLIPSING_BINARY);
                }
                kandidat = true;
            } else if (DOPPELSTERNE.contains(typ)) {
                doppelstern = true;
            }
        }
        // The type is logged only when no certain eclipsing part was found.
        logger.debug("VSX type '" + vsxType + "' for TIC " + ticId);
        if (kandidat) {
            return Optional.of(StarObjectType.ECLIPSING_BINARY_CANDIDATE);
        }
        if (doppelstern) {
            return Optional.of(StarObjectType.DOUBLE_STAR_REAL);
        }
        // Parts in neither set, such as EP or unknown codes, end here as a single star.
        return Optional.of(StarObjectType.SINGLE_STAR);
    }
}
