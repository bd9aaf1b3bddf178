/*
 * Finds a star in the local database by trying its TIC name and then the SIMBAD names from Sesame,
 * stopping at the first name that maps to a data id. For that object it fills an
 * ElrovanResponseDto with the object type, a traffic light graded from the type, and all of the
 * object's names. A database or runtime error is logged and ends the search with the same empty
 * result as no match.
 */
package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.core.Check;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IObjekttypenRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenSortierung;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.icons.IconPoolCustom;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Sucht einen Stern in der lokalen Elrovan-Datenbank über seinen TIC-Namen oder einen seiner
 * SIMBAD-Namen.
 */
public class ElrovanSearchService {

    private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());
    private final IObjekttypenRepository objekttypenRepository;
    private final IObjektnamenRepository objektnamenRepository;

    public ElrovanSearchService(final IObjekttypenRepository objekttypenRepository, final IObjektnamenRepository objektnamenRepository) {
        this.objekttypenRepository = objekttypenRepository;
        this.objektnamenRepository = objektnamenRepository;
    }

    /**
     * @param ticName Name wie "TIC 261136679"
     * @param sesameResult weitere Namen des Sterns laut SIMBAD
     * @return Objekttyp und Namen des ersten gefundenen Objektes, leer wenn keiner der Namen in der
     *         Datenbank steht
     */
    public Optional<ElrovanResponseDto> queryElrovan(final String ticName, final Optional<SesameResponseDto> sesameResult) {
        // The linked set tries the TIC name first and then the SIMBAD names in their order; a name
        // that appears in both is tried only once.
        final Set<String> kandidaten = new LinkedHashSet<>();
        kandidaten.add(ticName);
        sesameResult.ifPresent(sesame -> kandidaten.addAll(sesame.getNames()));
        try {
            for (final String name : kandidaten) {
                // Skips a null or empty TIC name or SIMBAD entry instead of querying with it.
                if (Check.isEmpty(name)) {
                    continue;
                }
                final Integer datenId = objektnamenRepository.getIDFuerNamen(name, true);
                if (datenId == null) {
                    continue;
                }
                final ElrovanResponseDto dto = new ElrovanResponseDto();
                dto.setObjectType(objekttypenRepository.getObjekttypFuerObjekt(name));
                dto.setIsDoubleStar(bewerte(dto.getObjectType()));
                dto.getElrovanStarNames().add(name);
                // The found name goes in first and the object's names sorted by BEKANNTHEIT
                // follow; a repeat of the found name does not move it.
                dto.getElrovanStarNames().addAll(objektnamenRepository.getNamenByDatenId(datenId, ObjektnamenSortierung.BEKANNTHEIT));
                return Optional.of(dto);
            }
        } catch (final SQLException | RuntimeException e) {
            logger.error("search in database failed for " + ticName, e);
        }
        return Optional.empty();
    }

    /**
     * Green for real double stars, multi-star systems and eclipsing binaries; yellow for eclipsing
     * binary candidates and optical doubles; red for any other type, including null.
     */
    private static IconPoolCustom bewerte(final String objekttyp) {
        if (StarObjectType.DOUBLE_STAR_REAL.getTypeName().equals(objekttyp)
                || StarObjectType.MULTI_STAR_SYSTEM.getTypeName().equals(objekttyp)
                || StarObjectType.ECLIPSING_BINARY.getTypeName().equals(objekttyp)) {
            return IconPoolCustom.AMPEL_GRUEN;
        }
        if (StarObjectType.ECLIPSING_BINARY_CANDIDATE.getTypeName().equals(objekttyp)
                || StarObjectType.DOUBLE_STAR_OPTICAL.getTypeName().equals(objekttyp)) {
            return IconPoolCustom.AMPEL_GELB;
        }
        return IconPoolCustom.AMPEL_ROT;
    }
}
