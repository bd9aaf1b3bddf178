/*
 * Looks up one Gaia DR3 source and turns its row into a GaiaAstrometricDto with traffic lights for
 * the companion indicators. There are three entry points: a DR2 name, which is first resolved to a
 * DR3 id through the neighbourhood table, a DR3 id, or a position. All of them end in abfrage and
 * then erzeugeDto. Every failure, whether network, HTTP or parsing, is logged and turned into an
 * empty Optional, so callers never see an exception. Instances hold only a logger, so one instance
 * can serve repeated calls.
 */
package de.elrovan.datenbank.gaia.doublestar;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.GaiaNonSingleStar;
import de.elrovan.datenbank.gaia.GaiaArchivAbfrage;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Fragt im Gaia-Archiv (Tabelle gaiadr3.gaia_source) die Werte ab, die auf einen unaufgelösten
 * Begleiter hinweisen: non_single_star, RUWE, astrometrisches Zusatzrauschen, IPD-Werte,
 * BP/RP-Überschuss und Fehler der Radialgeschwindigkeit.
 */
public class GaiaDoubleStarIndicatorService {

    /**
     * Used by both the id and the position query. The names must match the keys erzeugeDto reads,
     * since the row map is keyed by the CSV header.
     */
    private static final String SPALTEN = "source_id, ruwe, astrometric_excess_noise, astrometric_excess_noise_sig, non_single_star, "
        + "ipd_frac_multi_peak, ipd_gof_harmonic_amplitude, phot_bp_rp_excess_factor, radial_velocity, radial_velocity_error";
    /** Suchradius der Positionssuche: 2 Bogensekunden */
    private static final double SUCHRADIUS_GRAD = 2.0 / 3600.0;
    /**
     * Applies per request; a lookup by DR2 name makes two requests, so it can wait up to twice
     * this long.
     */
    private static final int TIMEOUT_IN_MS = 15_000;

    /** Schwellen, ab denen ein Wert auf einen Begleiter hinweist */
    private static final double RUWE_GRENZE = 1.4;
    private static final double AEN_GRENZE_MAS = 0.5;
    private static final double AENS_GRENZE = 2.0;
    /**
     * Compared against the archive value in km/s, before it is converted to m/s.
     */
    private static final double RV_FEHLER_GRENZE_KM_S = 5.0;

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

    /**
     * @param gaiaDr2Name Name wie "Gaia DR2 4623036865373793408"; die DR3-Quelle wird über
     *        gaiadr3.dr2_neighbourhood ermittelt
     * @return die Werte der DR3-Quelle, leer wenn keine gefunden oder die Abfrage fehlschlägt
     */
    public Optional<GaiaAstrometricDto> queryGaia(final String gaiaDr2Name) {
        if (Check.isEmpty(gaiaDr2Name)) {
            return Optional.empty();
        }
        try {
            // Removes a leading "Gaia DR2" and any whitespace, then parses the rest. Text that is
            // not numeric throws NumberFormatException, which the catch below logs and turns into
            // an empty result.
            final long dr2Id = Long.parseLong(gaiaDr2Name.trim().replaceFirst("^Gaia DR2\\s*", ""));
            final List<Map<String, String>> zeilen = GaiaArchivAbfrage.abfrage(
                "SELECT dr3_source_id, angular_distance FROM gaiadr3.dr2_neighbourhood WHERE dr2_source_id = " + dr2Id
                    + " ORDER BY angular_distance", TIMEOUT_IN_MS);
            if (zeilen.isEmpty() || Check.isEmpty(zeilen.get(0).get("dr3_source_id"))) {
                return Optional.empty();
            }
            // queryGaiaByGaiaDr3 catches its own failures, so the catch here covers only the name
            // parsing, the first query and this id parse.
            return queryGaiaByGaiaDr3(Long.parseLong(zeilen.get(0).get("dr3_source_id")));
        } catch (final IOException | RuntimeException e) {
            logger.error("Gaia query failed for " + gaiaDr2Name, e);
            return Optional.empty();
        }
    }

    /**
     * @param gaiaDr3Id source_id in Gaia DR3
     * @return die Werte der Quelle, leer wenn keine gefunden oder die Abfrage fehlschlägt
     */
    public Optional<GaiaAstrometricDto> queryGaiaByGaiaDr3(final long gaiaDr3Id) {
        // Zero or negative ids return empty without any request being sent.
        if (gaiaDr3Id <= 0) {
            return Optional.empty();
        }
        return abfrage("SELECT " + SPALTEN + " FROM gaiadr3.gaia_source WHERE source_id = " + gaiaDr3Id, "Gaia DR3 " + gaiaDr3Id);
    }

    /**
     * @param raHours Rektaszension J2000 in Stunden
     * @param decDeg Deklination J2000 in Grad
     * @return die Werte der nächsten Quelle innerhalb von 2", leer wenn keine gefunden
     */
    public Optional<GaiaAstrometricDto> queryGaiaByCoordinates(final double raHours, final double decDeg) {
        // Right ascension in hours times 15 gives degrees, so 6.5 h becomes 97.5. Locale.ROOT
        // keeps a decimal point even under a German default locale, where the query would
        // otherwise get commas.
        final String raDeg = String.format(Locale.ROOT, "%.7f", raHours * 15.0);
        final String dec = String.format(Locale.ROOT, "%.7f", decDeg);
        // The circle filter limits the search to the radius, and TOP 1 with ORDER BY dist keeps
        // the nearest source. The radius of 2/3600 degree prints as 0.0005556.
        return abfrage("SELECT TOP 1 " + SPALTEN + ", DISTANCE(POINT('ICRS', ra, dec), POINT('ICRS', " + raDeg + ", " + dec + ")) AS dist"
            + " FROM gaiadr3.gaia_source WHERE 1 = CONTAINS(POINT('ICRS', ra, dec), CIRCLE('ICRS', " + raDeg + ", " + dec + ", "
            + String.format(Locale.ROOT, "%.7f", SUCHRADIUS_GRAD) + ")) ORDER BY dist", "position " + raDeg + " " + dec);
    }

    private Optional<GaiaAstrometricDto> abfrage(final String adql, final String ziel) {
        try {
            final List<Map<String, String>> zeilen = GaiaArchivAbfrage.abfrage(adql, TIMEOUT_IN_MS);
            if (zeilen.isEmpty()) {
                return Optional.empty();
            }
            // Only the first row is read. A row without source_id makes Long.parseLong throw
            // inside erzeugeDto, which the catch turns into an empty result.
            return Optional.of(erzeugeDto(zeilen.get(0)));
        } catch (final IOException | RuntimeException e) {
            logger.error("Gaia query failed for " + ziel, e);
            return Optional.empty();
        }
    }

    GaiaAstrometricDto erzeugeDto(final Map<String, String> zeile) {
        final GaiaAstrometricDto dto = new GaiaAstrometricDto();
        dto.setGaiaDr3Id(Long.parseLong(zeile.get("source_id")));

        final Double nonSingleStar = GaiaArchivAbfrage.zahl(zeile.get("non_single_star"));
        if (nonSingleStar != null) {
            // intValue truncates, and the bit field is expected to arrive as a whole number
            // anyway.
            final int bits = nonSingleStar.intValue();
            dto.setIsSingleStar(bits == 0);
            // The type is looked up only for non-zero values; nonSingleStarType is never called
            // with 0.
            dto.setNonSingleStarType(bits == 0 ? null : nonSingleStarType(bits));
            dto.setNonSingleStarStatus(bits == 0 ? IconPoolCustom.AMPEL_ROT : IconPoolCustom.AMPEL_GRUEN);
        }

        dto.setRuwe(GaiaArchivAbfrage.zahl(zeile.get("ruwe")));
        if (dto.getRuwe() != null) {
            dto.setRuweStatus(dto.getRuwe() > RUWE_GRENZE ? IconPoolCustom.AMPEL_GRUEN : IconPoolCustom.AMPEL_ROT);
        }

        dto.setAstrometricExcessNoise(GaiaArchivAbfrage.zahl(zeile.get("astrometric_excess_noise")));
        dto.setAstrometricExcessNoiseSignificance(GaiaArchivAbfrage.zahl(zeile.get("astrometric_excess_noise_sig")));
        if (dto.getAstrometricExcessNoiseSignificance() != null) {
            // Example: a significance of 3 with noise 0.3 mas gives yellow, with noise 0.8 mas
            // gives green, and a significance of 1.5 gives red whatever the noise.
            final boolean signifikant = dto.getAstrometricExcessNoiseSignificance() > AENS_GRENZE;
            final boolean gross = dto.getAstrometricExcessNoise() != null && dto.getAstrometricExcessNoise() > AEN_GRENZE_MAS;
            dto.setAstrometricStatus(signifikant && gross ? IconPoolCustom.AMPEL_GRUEN
                : signifikant ? IconPoolCustom.AMPEL_GELB : IconPoolCustom.AMPEL_ROT);
        }

        final Double multiPeak = GaiaArchivAbfrage.zahl(zeile.get("ipd_frac_multi_peak"));
        dto.setIpdFracMultiPeak(multiPeak == null ? null : multiPeak.intValue());
        dto.setIpdGofHarmonicAmplitude(GaiaArchivAbfrage.zahl(zeile.get("ipd_gof_harmonic_amplitude")));
        dto.setPhotBpRpExcessFactor(GaiaArchivAbfrage.zahl(zeile.get("phot_bp_rp_excess_factor")));

        // Gaia gibt die Radialgeschwindigkeit in km/s an
        final Double rv = GaiaArchivAbfrage.zahl(zeile.get("radial_velocity"));
        final Double rvError = GaiaArchivAbfrage.zahl(zeile.get("radial_velocity_error"));
        dto.setRvInMeterPerSeconds(rv == null ? null : rv * 1000.0);
        if (rvError != null) {
            dto.setRvErrorInMeterPerSeconds(rvError * 1000.0);
            dto.setRvErrorStatus(rvError > RV_FEHLER_GRENZE_KM_S ? IconPoolCustom.AMPEL_GRUEN : IconPoolCustom.AMPEL_ROT);
        }
        return dto;
    }

    /**
     * Bitfeld non_single_star: 1 astrometrisch, 2 spektroskopisch, 4 bedeckend.
     */
    private static GaiaNonSingleStar nonSingleStarType(final int bits) {
        // Masking with 7 keeps the three lowest bits, so 3 gives the combined astrometric and
        // spectroscopic type. A value with none of those bits set, such as 8, falls to UNKNOWN.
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
