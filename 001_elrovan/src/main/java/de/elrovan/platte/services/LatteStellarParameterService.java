/*
 * Fills in a light curve's stellar radius, mass, effective temperature, logg, age and their lower
 * and upper errors by layering sources: FITS header values, TPF results, a TIC v8.2 lookup through
 * the VizieR service, a Gaia DR3 lookup, and finally derivation of mass or radius from the other
 * one plus logg. After the initial header copy, the steps mostly fill only fields that are still
 * NaN, so earlier sources win. needsParameterOrError decides whether the remote lookups run at
 * all. The two enrich methods mutate the LatteLightcurveData they receive, while
 * resolveStellarParametersForPdf clears a copy and rebuilds it catalog-first, using the passed
 * data only as a fallback. appendStellarSource keeps a " + "-joined label of every source that
 * contributed.
 */
package de.elrovan.platte.services;

import de.elrovan.datenbank.gaia.main.GaiaDataRelease;
import de.elrovan.datenbank.gaia.main.GaiaStellarDataDto;
import de.elrovan.datenbank.gaia.main.GaiaStellarDataService;
import de.elrovan.datenbank.tic.VizierTicCatalogDto;
import de.elrovan.datenbank.tic.VizierTicCatalogQueryService;
import de.elrovan.platte.dto.LatteLightcurveData;
import de.elrovan.platte.dto.LatteTpfResult;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no per-call state; everything a call resolves is written into the LatteLightcurveData it
 * is given.
 */
public class LatteStellarParameterService {

    /**
     * Used only to log lookups that threw, which are then skipped instead of propagated.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LatteStellarParameterService.class);

    /**
     * May be null when built through the two-argument constructor; TIC lookups are then skipped
     * and yield no Gaia id.
     */
    private final VizierTicCatalogQueryService vizierTicCatalogQueryService;
    /**
     * May be null; Gaia lookups are then skipped.
     */
    private final GaiaStellarDataService gaiaStellarDataService;

    /**
     * Wires both real lookup services.
     */
    public LatteStellarParameterService() {
        this(new VizierTicCatalogQueryService(), new GaiaStellarDataService());
    }

    /**
     * Either service may be passed as null to switch that lookup off.
     */
    public LatteStellarParameterService(VizierTicCatalogQueryService vizierTicCatalogQueryService,
                                        GaiaStellarDataService gaiaStellarDataService) {
        this.vizierTicCatalogQueryService = vizierTicCatalogQueryService;
        this.gaiaStellarDataService = gaiaStellarDataService;
    }

    /**
     * Takes any still-missing values and errors from the TPF result, then derives mass or radius
     * where possible; does nothing if either argument is null.
     */
    public void enrichStellarParametersFromTpf(LatteLightcurveData data, LatteTpfResult tpfResult) {
        if (data == null || tpfResult == null) {
            return;
        }

        // Radius uses hasStellarRadius to decide that it is missing, while the other three values
        // test for NaN. "TPF Header" is set here only when no label exists yet; appending to an
        // existing label happens further down.
        if (!data.hasStellarRadius() && !Double.isNaN(tpfResult.getStellarRadius())) {
            data.setStellarRadius(tpfResult.getStellarRadius());
            if (data.getStellarSource() == null || data.getStellarSource().isBlank()) {
                data.setStellarSource("TPF Header");
            }
        }

        // Tests the raw mass, so a mass counts as missing only when its stored value is NaN.
        if (Double.isNaN(data.getRawStellarMass()) && !Double.isNaN(tpfResult.getStellarMass())) {
            data.setStellarMass(tpfResult.getStellarMass());
            if (data.getStellarSource() == null || data.getStellarSource().isBlank()) {
                data.setStellarSource("TPF Header");
            }
        }

        // Teff and logg do not touch the label here; the append below covers them.
        if (Double.isNaN(data.getStellarTeff()) && !Double.isNaN(tpfResult.getStellarTeff())) {
            data.setStellarTeff(tpfResult.getStellarTeff());
        }

        if (Double.isNaN(data.getStellarLogg()) && !Double.isNaN(tpfResult.getStellarLogg())) {
            data.setStellarLogg(tpfResult.getStellarLogg());
        }

        // Errors are filled whether or not the matching value came from the TPF, so an existing
        // header radius can receive a TPF radius error.
        applyTpfErrors(tpfResult, data);

        // "TPF Header" is appended whenever the TPF carries any of the four values, even if data
        // already had all of them and none was copied; e.g. "FITS Header" becomes "FITS Header +
        // TPF Header".
        boolean radiusAvailable = !Double.isNaN(tpfResult.getStellarRadius());
        boolean massAvailable = !Double.isNaN(tpfResult.getStellarMass());
        boolean teffAvailable = !Double.isNaN(tpfResult.getStellarTeff());
        boolean loggAvailable = !Double.isNaN(tpfResult.getStellarLogg());

        boolean any = radiusAvailable || massAvailable || teffAvailable || loggAvailable;
        if (any) {
            appendStellarSource(data, "TPF Header");
        }

        // Same derivation as calculateMassIfMissing, mass = 10^(logg - 4.4379) * r^2, e.g. logg
        // 4.7389 and r 2 give about 2 * 4 = 8. Unlike that method, a label of "None" is not
        // replaced by "Calculated" here, only a null or empty one.
        if ((Double.isNaN(data.getRawStellarMass()) || data.getRawStellarMass() <= 0)
                && data.hasStellarRadius()
                && !Double.isNaN(data.getStellarLogg())
                && data.getStellarLogg() > 0) {
            double r = data.getStellarRadius();
            double logg = data.getStellarLogg();
            data.setStellarMass(Math.pow(10.0, logg - 4.4379) * r * r);
            data.setStellarMassCalculated(true);
            if (data.getStellarSource() == null || data.getStellarSource().isEmpty()) {
                data.setStellarSource("Calculated");
            }
        }

        // At most one derivation fires per call: the mass step needs a radius, and this step runs
        // only when the radius is missing.
        calculateRadiusIfMissing(data);
    }

    /**
     * Builds the parameter set shown in the PDF on a copy of data. A copy whose label is exactly
     * TIC v8.2 or Gaia DR3 is returned unchanged. Otherwise the copy is wiped and refilled from
     * the catalogs first, with data's own values only as a last resort. Returns null for null
     * data.
     */
    public LatteLightcurveData resolveStellarParametersForPdf(long ticId, LatteLightcurveData data) {
        if (data == null) {
            return null;
        }
        LatteLightcurveData pdfData = data.shallowCopy();
        // Only an exact, case-insensitive match returns early; a combined label such as "FITS
        // Header + TIC v8.2" goes through the full rebuild.
        if ("TIC v8.2".equalsIgnoreCase(data.getStellarSource())
                || "Gaia DR3".equalsIgnoreCase(data.getStellarSource())) {
            return pdfData;
        }

        // Wiping makes the TIC values win, and lets the later fill-if-NaN steps act on every
        // field. It also sets the label to "None", which the later label updates treat as unset
        // and replace.
        clearStellarParameters(pdfData);

        Long gaiaId = null;
        // Unlike queryAndApplyTicParameters, TIC values here are written without checking for
        // existing ones, and the label is set rather than appended, because the copy was just
        // cleared.
        if (vizierTicCatalogQueryService != null) {
            try {
                Optional<VizierTicCatalogDto> dto = vizierTicCatalogQueryService.findByTicId(ticId);
                if (dto.isPresent()) {
                    VizierTicCatalogDto tic = dto.get();
                    boolean applied = false;
                    // Catalog values must be non-null and positive; a zero or negative entry is
                    // treated as absent.
                    if (tic.getRadius() != null && tic.getRadius() > 0) {
                        pdfData.setStellarRadius(tic.getRadius());
                        applied = true;
                    }
                    if (tic.getMass() != null && tic.getMass() > 0) {
                        pdfData.setStellarMass(tic.getMass());
                        applied = true;
                    }
                    if (tic.getTemperatureInKelvin() != null && tic.getTemperatureInKelvin() > 0) {
                        pdfData.setStellarTeff(tic.getTemperatureInKelvin());
                        applied = true;
                    }
                    if (tic.getLogg() != null && tic.getLogg() > 0) {
                        pdfData.setStellarLogg(tic.getLogg());
                        applied = true;
                    }
                    // Every non-null TIC error is copied, even for a value that was skipped;
                    // errors alone do not mark the label as TIC.
                    applyTicErrors(tic, pdfData);
                    if (applied) {
                        pdfData.setStellarSource("TIC v8.2");
                    }
                    // The Gaia id is kept even if no TIC value was used, so a Gaia lookup can
                    // still follow.
                    gaiaId = tic.getGaiaDr2Id();
                }
            } catch (Exception e) {
                // The rebuild continues with whatever was set before the failure.
                LOGGER.warn("TIC v8.2 Abfrage fuer PDF fehlgeschlagen: {}", e.getMessage());
            }
        }

        // Gaia is consulted only with an id obtained from TIC, and only while some value or error
        // is still missing. Mass, then radius, are derived afterwards, before the header fallback,
        // so derived values take precedence over data's.
        if (needsParameterOrError(pdfData)
                && gaiaId != null) {
            queryAndApplyGaiaParameters(gaiaId, pdfData);
        }

        // Wenn immer noch keine Masse vorhanden ist, aber Radius und logg, berechnen wir die Masse.
        calculateMassIfMissing(pdfData);

        // Wenn der Radius immer noch fehlt, aber Masse und logg vorhanden sind, berechnen wir ihn.
        calculateRadiusIfMissing(pdfData);

        // Fallback auf Header-Daten in data fuer alle noch fehlenden Werte.
        boolean headerApplied = false;
        // Each fallback copies the value together with both of its errors from data, replacing any
        // catalog errors already set for that parameter.
        if (!pdfData.hasStellarRadius() && data.hasStellarRadius()) {
            pdfData.setStellarRadius(data.getStellarRadius());
            pdfData.setStellarRadiusErrorLower(data.getStellarRadiusErrorLower());
            pdfData.setStellarRadiusErrorUpper(data.getStellarRadiusErrorUpper());
            headerApplied = true;
        }
        // Tests the raw mass, so a mass derived in the step above is kept rather than replaced by
        // data's.
        if (Double.isNaN(pdfData.getRawStellarMass()) && !Double.isNaN(data.getRawStellarMass())) {
            pdfData.setStellarMass(data.getRawStellarMass());
            pdfData.setStellarMassErrorLower(data.getStellarMassErrorLower());
            pdfData.setStellarMassErrorUpper(data.getStellarMassErrorUpper());
            headerApplied = true;
        }
        if (Double.isNaN(pdfData.getStellarTeff()) && !Double.isNaN(data.getStellarTeff())) {
            pdfData.setStellarTeff(data.getStellarTeff());
            pdfData.setStellarTeffErrorLower(data.getStellarTeffErrorLower());
            pdfData.setStellarTeffErrorUpper(data.getStellarTeffErrorUpper());
            headerApplied = true;
        }
        // Age has no fallback, so in this path it comes only from Gaia.
        if (Double.isNaN(pdfData.getStellarLogg()) && !Double.isNaN(data.getStellarLogg())) {
            pdfData.setStellarLogg(data.getStellarLogg());
            pdfData.setStellarLoggErrorLower(data.getStellarLoggErrorLower());
            pdfData.setStellarLoggErrorUpper(data.getStellarLoggErrorUpper());
            headerApplied = true;
        }
        if (headerApplied) {
            // data's label is reused unless it is blank or "None", in which case "FITS Header" is
            // used. It then replaces a "None" on the copy or is joined with " + ", e.g. "TIC v8.2
            // + FITS Header".
            String headerSource = data.getStellarSource() != null && !data.getStellarSource().isBlank()
                    && !"None".equalsIgnoreCase(data.getStellarSource())
                    ? data.getStellarSource() : "FITS Header";
            appendStellarSource(pdfData, headerSource);
        }

        return pdfData;
    }

    /**
     * Resets every value, error and age to NaN, clears the derived-mass flag and sets the label to
     * "None".
     */
    private void clearStellarParameters(LatteLightcurveData data) {
        data.setStellarRadius(Double.NaN);
        data.setStellarMass(Double.NaN);
        data.setStellarTeff(Double.NaN);
        data.setStellarLogg(Double.NaN);
        data.setStellarAgeGyr(Double.NaN);
        data.setStellarRadiusErrorLower(Double.NaN);
        data.setStellarRadiusErrorUpper(Double.NaN);
        data.setStellarMassErrorLower(Double.NaN);
        data.setStellarMassErrorUpper(Double.NaN);
        data.setStellarTeffErrorLower(Double.NaN);
        data.setStellarTeffErrorUpper(Double.NaN);
        data.setStellarLoggErrorLower(Double.NaN);
        data.setStellarLoggErrorUpper(Double.NaN);
        data.setStellarAgeErrorLower(Double.NaN);
        data.setStellarAgeErrorUpper(Double.NaN);
        data.setStellarMassCalculated(false);
        data.setStellarSource("None");
    }

    /**
     * Rebuilds data from headerData, then fills gaps from the TPF, TIC, Gaia and derivation, in
     * that order. data's four values, their errors and its label are overwritten by the header
     * copy first. Returns unchanged if data or headerData is null; tpfResult may be null.
     */
    public void enrichStellarParameters(long ticId, LatteLightcurveData data, LatteLightcurveData headerData, LatteTpfResult tpfResult) {
        if (data == null || headerData == null) {
            return;
        }

        copyBaseParameters(headerData, data);

        // A Gaia id from the TPF takes precedence; the id returned by TIC is used only when the
        // TPF gave none. TIC is not queried at all if nothing is missing after the TPF step.
        Long gaiaIdCandidate = null;
        if (tpfResult != null) {
            gaiaIdCandidate = tpfResult.getGaiaId();
        }

        applyTpfParameters(tpfResult, data);

        if (needsParameterOrError(data)) {
            Long gaiaIdFromTic = queryAndApplyTicParameters(ticId, data);
            if (gaiaIdCandidate == null) {
                gaiaIdCandidate = gaiaIdFromTic;
            }
        }

        // Checked again because TIC may have filled everything, in which case Gaia is skipped.
        if (needsParameterOrError(data)) {
            queryAndApplyGaiaParameters(gaiaIdCandidate, data);
        }

        // Mass first, then radius; since mass derivation needs a radius and radius derivation
        // needs its absence, at most one of them fires.
        calculateMassIfMissing(data);
        calculateRadiusIfMissing(data);

        // When nothing set a label, the header's is tried and otherwise "None" is stored, so the
        // label is never left null or blank on return.
        if (data.getStellarSource() == null || data.getStellarSource().isBlank()) {
            String sourceFallback;
            if (headerData.getStellarSource() != null && !headerData.getStellarSource().isBlank()) {
                sourceFallback = headerData.getStellarSource();
            } else {
                sourceFallback = "None";
            }
            data.setStellarSource(sourceFallback);
        }
    }

    /**
     * Overwrites data's four values, their errors and its label with the header's, NaN included;
     * age and the derived-mass flag are left as they were. With no header label, the label becomes
     * "FITS Header" only if the header has a mass, otherwise an empty string that later steps
     * treat as unset.
     */
    private void copyBaseParameters(LatteLightcurveData headerData, LatteLightcurveData data) {
        data.setStellarRadius(headerData.getStellarRadius());
        data.setStellarMass(headerData.getRawStellarMass());
        data.setStellarTeff(headerData.getStellarTeff());
        data.setStellarLogg(headerData.getStellarLogg());
        data.setStellarRadiusErrorLower(headerData.getStellarRadiusErrorLower());
        data.setStellarRadiusErrorUpper(headerData.getStellarRadiusErrorUpper());
        data.setStellarMassErrorLower(headerData.getStellarMassErrorLower());
        data.setStellarMassErrorUpper(headerData.getStellarMassErrorUpper());
        data.setStellarTeffErrorLower(headerData.getStellarTeffErrorLower());
        data.setStellarTeffErrorUpper(headerData.getStellarTeffErrorUpper());
        data.setStellarLoggErrorLower(headerData.getStellarLoggErrorLower());
        data.setStellarLoggErrorUpper(headerData.getStellarLoggErrorUpper());

        String defaultSource;
        if (headerData.getStellarSource() != null && !headerData.getStellarSource().isBlank()) {
            defaultSource = headerData.getStellarSource();
        } else {
            defaultSource = !Double.isNaN(headerData.getRawStellarMass()) ? "FITS Header" : "";
        }
        data.setStellarSource(defaultSource);
    }

    /**
     * Same gap filling as the start of enrichStellarParametersFromTpf, but mass is tested with
     * hasStellarMass and the label is not touched, so values taken only from the TPF leave no
     * label here.
     */
    private void applyTpfParameters(LatteTpfResult tpfResult, LatteLightcurveData data) {
        if (tpfResult == null) {
            return;
        }
        if (!data.hasStellarRadius() && !Double.isNaN(tpfResult.getStellarRadius())) {
            data.setStellarRadius(tpfResult.getStellarRadius());
        }
        if (!data.hasStellarMass() && !Double.isNaN(tpfResult.getStellarMass())) {
            data.setStellarMass(tpfResult.getStellarMass());
        }
        if (Double.isNaN(data.getStellarTeff()) && !Double.isNaN(tpfResult.getStellarTeff())) {
            data.setStellarTeff(tpfResult.getStellarTeff());
        }
        if (Double.isNaN(data.getStellarLogg()) && !Double.isNaN(tpfResult.getStellarLogg())) {
            data.setStellarLogg(tpfResult.getStellarLogg());
        }
        applyTpfErrors(tpfResult, data);
    }

    /**
     * Fills each of the eight error fields from the TPF only where data holds NaN and the TPF
     * value is not NaN; tpfResult must be non-null.
     */
    private void applyTpfErrors(LatteTpfResult tpfResult, LatteLightcurveData data) {
        if (!Double.isNaN(tpfResult.getStellarRadiusErrorLower()) && Double.isNaN(data.getStellarRadiusErrorLower())) {
            data.setStellarRadiusErrorLower(tpfResult.getStellarRadiusErrorLower());
        }
        if (!Double.isNaN(tpfResult.getStellarRadiusErrorUpper()) && Double.isNaN(data.getStellarRadiusErrorUpper())) {
            data.setStellarRadiusErrorUpper(tpfResult.getStellarRadiusErrorUpper());
        }
        if (!Double.isNaN(tpfResult.getStellarMassErrorLower()) && Double.isNaN(data.getStellarMassErrorLower())) {
            data.setStellarMassErrorLower(tpfResult.getStellarMassErrorLower());
        }
        if (!Double.isNaN(tpfResult.getStellarMassErrorUpper()) && Double.isNaN(data.getStellarMassErrorUpper())) {
            data.setStellarMassErrorUpper(tpfResult.getStellarMassErrorUpper());
        }
        if (!Double.isNaN(tpfResult.getStellarTeffErrorLower()) && Double.isNaN(data.getStellarTeffErrorLower())) {
            data.setStellarTeffErrorLower(tpfResult.getStellarTeffErrorLower());
        }
        if (!Double.isNaN(tpfResult.getStellarTeffErrorUpper()) && Double.isNaN(data.getStellarTeffErrorUpper())) {
            data.setStellarTeffErrorUpper(tpfResult.getStellarTeffErrorUpper());
        }
        if (!Double.isNaN(tpfResult.getStellarLoggErrorLower()) && Double.isNaN(data.getStellarLoggErrorLower())) {
            data.setStellarLoggErrorLower(tpfResult.getStellarLoggErrorLower());
        }
        if (!Double.isNaN(tpfResult.getStellarLoggErrorUpper()) && Double.isNaN(data.getStellarLoggErrorUpper())) {
            data.setStellarLoggErrorUpper(tpfResult.getStellarLoggErrorUpper());
        }
    }

    /**
     * True if any of the four values or any of the four error checks is missing, so a lookup runs
     * even when all values are known and, e.g., only the logg error is absent.
     */
    private boolean needsParameterOrError(LatteLightcurveData data) {
        boolean missingParameter = !data.hasStellarRadius()
                || !data.hasStellarMass()
                || Double.isNaN(data.getStellarTeff())
                || Double.isNaN(data.getStellarLogg());
        boolean missingError = !data.hasStellarRadiusError()
                || !data.hasStellarMassError()
                || !data.hasStellarTeffError()
                || !data.hasStellarLoggError();
        return missingParameter || missingError;
    }

    /**
     * Fills still-missing values from the TIC entry for ticId and returns that entry's Gaia DR2
     * id. Returns null when the service is absent, no entry exists or the lookup throws.
     */
    private Long queryAndApplyTicParameters(long ticId, LatteLightcurveData data) {
        if (vizierTicCatalogQueryService == null) {
            return null;
        }
        try {
            Optional<VizierTicCatalogDto> optionalDto = vizierTicCatalogQueryService.findByTicId(ticId);
            if (optionalDto.isEmpty()) {
                return null;
            }
            VizierTicCatalogDto dto = optionalDto.get();
            boolean updated = false;
            // Only positive, non-null catalog values fill a gap; a catalog radius of 0 leaves the
            // radius missing.
            if (!data.hasStellarRadius() && dto.getRadius() != null && dto.getRadius() > 0) {
                data.setStellarRadius(dto.getRadius());
                updated = true;
            }
            if (!data.hasStellarMass() && dto.getMass() != null && dto.getMass() > 0) {
                data.setStellarMass(dto.getMass());
                updated = true;
            }
            if (Double.isNaN(data.getStellarTeff())
                    && dto.getTemperatureInKelvin() != null
                    && dto.getTemperatureInKelvin() > 0) {
                data.setStellarTeff(dto.getTemperatureInKelvin());
                updated = true;
            }
            if (Double.isNaN(data.getStellarLogg())
                    && dto.getLogg() != null
                    && dto.getLogg() > 0) {
                data.setStellarLogg(dto.getLogg());
                updated = true;
            }
            applyTicErrors(dto, data);
            // The label is appended only when a value was taken; filled errors alone add no label.
            if (updated) {
                appendStellarSource(data, "TIC v8.2");
            }
            // Returned even when nothing was applied, so the caller can still hand it to the Gaia
            // step.
            return dto.getGaiaDr2Id();
        } catch (Exception e) {
            LOGGER.warn("Fallback ueber VizierTicCatalogQueryService fehlgeschlagen: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Only null is checked: TIC errors are taken whatever their sign, and only into fields that
     * hold NaN.
     */
    private void applyTicErrors(VizierTicCatalogDto dto, LatteLightcurveData data) {
        if (Double.isNaN(data.getStellarRadiusErrorLower()) && dto.getRadiusErrorLower() != null) {
            data.setStellarRadiusErrorLower(dto.getRadiusErrorLower());
        }
        if (Double.isNaN(data.getStellarRadiusErrorUpper()) && dto.getRadiusErrorUpper() != null) {
            data.setStellarRadiusErrorUpper(dto.getRadiusErrorUpper());
        }
        if (Double.isNaN(data.getStellarMassErrorLower()) && dto.getMassErrorLower() != null) {
            data.setStellarMassErrorLower(dto.getMassErrorLower());
        }
        if (Double.isNaN(data.getStellarMassErrorUpper()) && dto.getMassErrorUpper() != null) {
            data.setStellarMassErrorUpper(dto.getMassErrorUpper());
        }
        if (Double.isNaN(data.getStellarTeffErrorLower()) && dto.getTeffErrorLower() != null) {
            data.setStellarTeffErrorLower(dto.getTeffErrorLower());
        }
        if (Double.isNaN(data.getStellarTeffErrorUpper()) && dto.getTeffErrorUpper() != null) {
            data.setStellarTeffErrorUpper(dto.getTeffErrorUpper());
        }
        if (Double.isNaN(data.getStellarLoggErrorLower()) && dto.getLoggErrorLower() != null) {
            data.setStellarLoggErrorLower(dto.getLoggErrorLower());
        }
        if (Double.isNaN(data.getStellarLoggErrorUpper()) && dto.getLoggErrorUpper() != null) {
            data.setStellarLoggErrorUpper(dto.getLoggErrorUpper());
        }
    }

    /**
     * Queries the DR3 release for the given id and applies radius, mass, teff and logg, then age,
     * in that order. An id that is null or not positive, or a missing service, skips the query.
     * Exceptions are logged and swallowed, and anything applied before the failure stays.
     */
    private void queryAndApplyGaiaParameters(Long gaiaIdCandidate, LatteLightcurveData data) {
        if (gaiaIdCandidate == null || gaiaIdCandidate <= 0 || gaiaStellarDataService == null) {
            return;
        }
        try {
            Optional<GaiaStellarDataDto> optionalDto = gaiaStellarDataService.queryGaia(GaiaDataRelease.DR3, gaiaIdCandidate);
            if (optionalDto.isEmpty()) {
                return;
            }
            GaiaStellarDataDto dto = optionalDto.get();

            applyGaiaRadiusAndErrors(dto, data);
            applyGaiaMassAndErrors(dto, data);
            applyGaiaTeffAndLogg(dto, data);
            applyGaiaAgeAndErrors(dto, data);
        } catch (Exception e) {
            LOGGER.warn("Fallback ueber GaiaStellarDataService fehlgeschlagen: {}", e.getMessage());
        }
    }

    /**
     * Age and its errors are used only when ageFlame is positive. Errors come from the bounds as
     * value minus lower and upper minus value, each clamped at 0; e.g. age 4.0 with bounds 3.5 and
     * 4.6 gives 0.5 and about 0.6.
     */
    private void applyGaiaAgeAndErrors(GaiaStellarDataDto dto, LatteLightcurveData data) {
        if (dto.ageFlame() > 0) {
            if (!data.hasStellarAge()) {
                data.setStellarAgeGyr(dto.ageFlame());
            }
            // Both errors are rewritten when either is NaN, and only if the lower bound is
            // positive; the upper bound has no check of its own.
            if ((Double.isNaN(data.getStellarAgeErrorLower()) || Double.isNaN(data.getStellarAgeErrorUpper()))
                    && dto.ageFlameLower() > 0) {
                data.setStellarAgeErrorLower(Math.max(0.0, dto.ageFlame() - dto.ageFlameLower()));
                data.setStellarAgeErrorUpper(Math.max(0.0, dto.ageFlameUpper() - dto.ageFlame()));
            }
        }
    }

    /**
     * Prefers radiusFlame over radiusGspphot; "Gaia DR3" is appended only when a radius is
     * actually set.
     */
    private void applyGaiaRadiusAndErrors(GaiaStellarDataDto dto, LatteLightcurveData data) {
        if (!data.hasStellarRadius()) {
            if (dto.radiusFlame() > 0) {
                data.setStellarRadius(dto.radiusFlame());
                appendStellarSource(data, "Gaia DR3");
            } else if (dto.radiusGspphot() > 0) {
                data.setStellarRadius(dto.radiusGspphot());
                appendStellarSource(data, "Gaia DR3");
            }
        }
        // The error variant is chosen independently of which radius was used, so a radius from
        // another source can get Gaia errors; e.g. radius 1.2 with bounds 1.1 and 1.35 gives
        // errors 0.1 and 0.15.
        if (Double.isNaN(data.getStellarRadiusErrorLower())
                || Double.isNaN(data.getStellarRadiusErrorUpper())) {
            if (dto.radiusFlame() > 0 && dto.radiusFlameLower() > 0) {
                data.setStellarRadiusErrorLower(Math.max(0.0, dto.radiusFlame() - dto.radiusFlameLower()));
                data.setStellarRadiusErrorUpper(Math.max(0.0, dto.radiusFlameUpper() - dto.radiusFlame()));
            } else if (dto.radiusGspphot() > 0 && dto.radiusGspphotLower() > 0) {
                data.setStellarRadiusErrorLower(Math.max(0.0, dto.radiusGspphot() - dto.radiusGspphotLower()));
                data.setStellarRadiusErrorUpper(Math.max(0.0, dto.radiusGspphotUpper() - dto.radiusGspphot()));
            }
        }
    }

    /**
     * Mass has a single Gaia variant. Its errors are set only when the mass and its lower bound
     * are positive and at least one error field is NaN.
     */
    private void applyGaiaMassAndErrors(GaiaStellarDataDto dto, LatteLightcurveData data) {
        if (!data.hasStellarMass() && dto.massFlame() > 0) {
            data.setStellarMass(dto.massFlame());
            appendStellarSource(data, "Gaia DR3");
        }
        if ((Double.isNaN(data.getStellarMassErrorLower()) || Double.isNaN(data.getStellarMassErrorUpper()))
                && dto.massFlame() > 0
                && dto.massFlameLower() > 0) {
            data.setStellarMassErrorLower(Math.max(0.0, dto.massFlame() - dto.massFlameLower()));
            data.setStellarMassErrorUpper(Math.max(0.0, dto.massFlameUpper() - dto.massFlame()));
        }
    }

    /**
     * Teff prefers teffGspphot over teffGspspec; logg uses only loggGspphot. Neither adds a label,
     * unlike radius and mass.
     */
    private void applyGaiaTeffAndLogg(GaiaStellarDataDto dto, LatteLightcurveData data) {
        if (Double.isNaN(data.getStellarTeff())) {
            if (dto.teffGspphot() > 0) {
                data.setStellarTeff(dto.teffGspphot());
            } else if (dto.teffGspspec() > 0) {
                data.setStellarTeff(dto.teffGspspec());
            }
        }
        applyGaiaTeffErrors(dto, data);

        if (Double.isNaN(data.getStellarLogg()) && dto.loggGspphot() > 0) {
            data.setStellarLogg(dto.loggGspphot());
        }
        if ((Double.isNaN(data.getStellarLoggErrorLower()) || Double.isNaN(data.getStellarLoggErrorUpper()))
                && dto.loggGspphot() > 0
                && dto.loggGspphotLower() > 0) {
            data.setStellarLoggErrorLower(Math.max(0.0, dto.loggGspphot() - dto.loggGspphotLower()));
            data.setStellarLoggErrorUpper(Math.max(0.0, dto.loggGspphotUpper() - dto.loggGspphot()));
        }
    }

    /**
     * Picks the error variant in the same preference order as the teff value, but independently of
     * which variant supplied the value.
     */
    private void applyGaiaTeffErrors(GaiaStellarDataDto dto, LatteLightcurveData data) {
        if ((Double.isNaN(data.getStellarTeffErrorLower()) || Double.isNaN(data.getStellarTeffErrorUpper()))) {
            if (dto.teffGspphot() > 0 && dto.teffGspphotLower() > 0) {
                data.setStellarTeffErrorLower(Math.max(0.0, dto.teffGspphot() - dto.teffGspphotLower()));
                data.setStellarTeffErrorUpper(Math.max(0.0, dto.teffGspphotUpper() - dto.teffGspphot()));
            } else if (dto.teffGspspec() > 0 && dto.teffGspspecLower() > 0) {
                data.setStellarTeffErrorLower(Math.max(0.0, dto.teffGspspec() - dto.teffGspspecLower()));
                data.setStellarTeffErrorUpper(Math.max(0.0, dto.teffGspspecUpper() - dto.teffGspspec()));
            }
        }
    }

    /**
     * Derives mass = 10^(logg - 4.4379) * r^2 when the raw mass is NaN or not positive, and a
     * radius and a positive logg exist; e.g. logg 4.4379 and r 1.5 give 1.0 * 2.25 = 2.25. Marks
     * the mass as derived and sets the label to "Calculated" only if it was unset or "None"; no
     * mass error is derived.
     */
    private void calculateMassIfMissing(LatteLightcurveData data) {
        if ((Double.isNaN(data.getRawStellarMass()) || data.getRawStellarMass() <= 0)
                && data.hasStellarRadius()
                && !Double.isNaN(data.getStellarLogg())
                && data.getStellarLogg() > 0) {
            double r = data.getStellarRadius();
            double logg = data.getStellarLogg();
            data.setStellarMass(Math.pow(10.0, logg - 4.4379) * r * r);
            data.setStellarMassCalculated(true);
            if (data.getStellarSource() == null || data.getStellarSource().isEmpty() || "None".equalsIgnoreCase(data.getStellarSource())) {
                data.setStellarSource("Calculated");
            }
        }
    }

    /**
     * Inverts the same relation, r = sqrt(m / 10^(logg - 4.4379)), when the radius is NaN or not
     * positive and both mass and logg are positive; e.g. m 8 and logg 4.7389 give g about 2 and r
     * = sqrt(4) = 2.
     */
    private void calculateRadiusIfMissing(LatteLightcurveData data) {
        if ((Double.isNaN(data.getStellarRadius()) || data.getStellarRadius() <= 0)
                && !Double.isNaN(data.getRawStellarMass()) && data.getRawStellarMass() > 0
                && !Double.isNaN(data.getStellarLogg()) && data.getStellarLogg() > 0) {
            double mEarth = data.getRawStellarMass();
            double logg = data.getStellarLogg();
            double g = Math.pow(10.0, logg - 4.4379);
            double rEarth = Math.sqrt(mEarth / g);
            // Stores the radius only if the result is a positive number.
            if (!Double.isNaN(rEarth) && rEarth > 0) {
                data.setStellarRadius(rEarth);
                // Optional: Fehler berechnen falls Massen- und logg-Fehler vorhanden
                if (Double.isNaN(data.getStellarRadiusErrorUpper())
                        && !Double.isNaN(data.getStellarMassErrorUpper())
                        && !Double.isNaN(data.getStellarLoggErrorUpper())) {
                    // R = sqrt(M / (10^(logg-4.4379)))
                    // ln(R) = 0.5 * ln(M) - 0.5 * (logg - 4.4379) * ln(10)
                    // Symmetrischer Fehler aus den oberen Fehlern von Masse und logg:
                    double rel_err_sq = 0.25 * (data.getStellarMassErrorUpper() / mEarth) * (data.getStellarMassErrorUpper() / mEarth)
                            + 0.25 * (Math.log(10.0) * data.getStellarLoggErrorUpper()) * (Math.log(10.0) * data.getStellarLoggErrorUpper());
                    // Worked case: m 1 with mass error 0.1 and logg error 0.1 gives 0.25*0.01 +
                    // 0.25*(2.3026*0.1)^2 ≈ 0.0025 + 0.0133 = 0.0158, so rel_err ≈ 0.126 and both
                    // radius errors become 0.126 for r 1. The lower error is written too, even if
                    // it was already set.
                    double rel_err = Math.sqrt(rel_err_sq);
                    data.setStellarRadiusErrorUpper(rEarth * rel_err);
                    data.setStellarRadiusErrorLower(rEarth * rel_err);
                }
                if (data.getStellarSource() == null || data.getStellarSource().isEmpty() || "None".equalsIgnoreCase(data.getStellarSource())) {
                    data.setStellarSource("Calculated");
                }
            }
        }
    }

    /**
     * Records a contributing source. A null or blank addition is ignored, and an unset, blank or
     * "None" label is replaced outright. Otherwise the addition is appended with " + " unless the
     * label already holds it. E.g. "TIC v8.2" plus "Gaia DR3" gives "TIC v8.2 + Gaia DR3". Adding
     * "gaia dr3" again changes nothing, because the parts, split on '+' with surrounding spaces,
     * are compared case-insensitively.
     */
    static void appendStellarSource(LatteLightcurveData data, String sourceToAppend) {
        if (data == null || sourceToAppend == null || sourceToAppend.isBlank()) {
            return;
        }
        String current = data.getStellarSource();
        if (current == null || current.isBlank() || "None".equalsIgnoreCase(current)) {
            data.setStellarSource(sourceToAppend);
            return;
        }
        // Check if already contains it
        for (String part : current.split("\\s*\\+\\s*")) {
            if (part.equalsIgnoreCase(sourceToAppend)) {
                return;
            }
        }
        data.setStellarSource(current + " + " + sourceToAppend);
    }
}
