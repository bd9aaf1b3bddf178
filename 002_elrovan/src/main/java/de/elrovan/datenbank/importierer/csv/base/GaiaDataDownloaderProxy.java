/*
 * Fetches Gaia DR3 quality values for selected stars and writes them onto the object. Callers
 * first put object names on a thread-safe whitelist. downloadAndSetGaiaData then queries only a
 * star that has a whitelisted name and a name "Gaia DR3 <source_id>". The static methods extract
 * the ID from the names and run the archive query and the field mapping, so they also work on
 * their own.
 */
package de.elrovan.datenbank.importierer.csv.base;

import de.elrovan.datamodel.api.GaiaNonSingleStar;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.gaia.GaiaArchivAbfrage;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Laedt fuer Sterne mit einem Namen "Gaia DR3 &lt;source_id&gt;" RUWE, Fehler der
 * Radialgeschwindigkeit, Signifikanz des astrometrischen Zusatzrauschens und die
 * Doppelsternloesung aus dem Gaia-Archiv. Abgefragt werden nur Sterne, von denen ein Name auf der
 * Whitelist steht, damit ein Import nicht fuer jeden Stern das Archiv befragt.
 */
public final class GaiaDataDownloaderProxy {

    /**
     * Includes the trailing space, so only "Gaia DR3 " followed by the ID matches.
     */
    private static final String GAIA_DR3_PRAEFIX = "Gaia DR3 ";
    /**
     * Passed to every archive query as its timeout in milliseconds.
     */
    private static final int TIMEOUT_MS = 20000;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    /**
     * A concurrent set, so names can be added from other threads while downloads run.
     */
    private final Set<String> whiteList = ConcurrentHashMap.newKeySet();

    public void addObjectNameToGaiaQueryWhiteList(final String objectName) {
        whiteList.add(objectName);
    }

    /**
     * Setzt die Gaia-Werte des Sterns, wenn einer seiner Namen auf der Whitelist steht und er eine
     * Gaia-DR3-Kennung hat. Fehler beim Abruf werden nur protokolliert.
     *
     * @param stern Stern
     */
    public void downloadAndSetGaiaData(final ElrovanObjektPruefer stern) {
        // Both checks run before any network access. A star with no whitelisted name is never
        // queried.
        if (stern == null || stern.getObjektNamen().stream().noneMatch(whiteList::contains)) {
            return;
        }
        final Optional<Long> sourceId = findeGaiaDr3Id(stern.getObjektNamen());
        if (sourceId.isEmpty()) {
            return;
        }
        try {
            // The boolean result is ignored, so a source the archive does not know leaves the star
            // unchanged without any log entry.
            ladeUndSetze(sourceId.get(), stern);
        } catch (final IOException | RuntimeException e) {
            logger.warn("Gaia DR3 " + sourceId.get() + ": " + e.getMessage());
        }
    }

    /**
     * @param namen Objektnamen
     * @return die source_id aus einem Namen "Gaia DR3 &lt;source_id&gt;"
     */
    public static Optional<Long> findeGaiaDr3Id(final List<String> namen) {
        // The first name with the prefix and a parseable number wins. For example "Gaia DR3 123 "
        // gives 123 after trimming. "Gaia DR3 x1" fails to parse and the next name is tried.
        for (final String name : namen) {
            if (name != null && name.startsWith(GAIA_DR3_PRAEFIX)) {
                try {
                    return Optional.of(Long.parseLong(name.substring(GAIA_DR3_PRAEFIX.length()).trim()));
                } catch (final NumberFormatException e) {
                    // kein gueltiger Gaia-Name
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Fragt die Werte einer Gaia-DR3-Quelle ab und setzt sie im Objekt.
     *
     * @param sourceId Gaia DR3 source_id
     * @param objekt Objekt, das die Werte erhaelt
     * @return false, wenn das Archiv die Quelle nicht kennt
     * @throws IOException bei Fehlern des Abrufs
     */
    public static boolean ladeUndSetze(final long sourceId, final IElrovanObjekt objekt) throws IOException {
        // The ID is a long, so only digits go into the query text. The query selects exactly one
        // source by its ID.
        final List<Map<String, String>> zeilen = GaiaArchivAbfrage.abfrage(
                "SELECT source_id, ruwe, radial_velocity_error, astrometric_excess_noise_sig, non_single_star "
                        + "FROM gaiadr3.gaia_source WHERE source_id = " + sourceId, TIMEOUT_MS);
        // No rows means the archive has no such source, and the object is left as it is.
        if (zeilen.isEmpty()) {
            return false;
        }
        // Only the first row is used, since the query filters on a single source_id.
        final Map<String, String> zeile = zeilen.getFirst();
        final Double ruwe = GaiaArchivAbfrage.zahl(zeile.get("ruwe"));
        // Each value is set only when zahl returns a number. A null value leaves the object's
        // earlier value in place.
        if (ruwe != null) {
            objekt.setGaiaRuwe(ruwe);
        }
        final Double rvError = GaiaArchivAbfrage.zahl(zeile.get("radial_velocity_error"));
        if (rvError != null) {
            objekt.setGaiaRvError(rvError);
        }
        final Double noiseSig = GaiaArchivAbfrage.zahl(zeile.get("astrometric_excess_noise_sig"));
        if (noiseSig != null) {
            objekt.setGaiaAstroExNoiseSig(noiseSig);
        }
        final Double nonSingle = GaiaArchivAbfrage.zahl(zeile.get("non_single_star"));
        if (nonSingle != null) {
            // The parsed value is cut to an int before being decoded as a bit field.
            objekt.setGaiaNonSingle(nonSingleStar(nonSingle.intValue()));
        }
        return true;
    }

    /**
     * Bitfeld non_single_star: 1 astrometrisch, 2 spektroskopisch, 4 bedeckend.
     */
    private static GaiaNonSingleStar nonSingleStar(final int bits) {
        // Only the low three bits count. For example 3 gives ASTRO_SPECTRO_BINARY, 9 is masked to
        // 1 and gives ASTROMETRIC_BINARY, and 0 gives UNKNOWN.
        return switch (bits & 7) {
            case 1 -> GaiaNonSingleStar.ASTROMETRIC_BINARY;
            case 2 -> GaiaNonSingleStar.SPECTROSCOPIC_BINARY;
            case 3 -> GaiaNonSingleStar.ASTRO_SPECTRO_BINARY;
            case 4 -> GaiaNonSingleStar.ECLIPSING_BINARY;
            case 5 -> GaiaNonSingleStar.ASTRO_ECLIPSING_BINARY;
            case 6 -> GaiaNonSingleStar.SPECTRO_ECLIPSING_BINARY;
            case 7 -> GaiaNonSingleStar.ASTRO_SPECTRO_ECLIPSING_BINARY;
            default -> GaiaNonSingleStar.UNKNOWN;
        };
    }
}
