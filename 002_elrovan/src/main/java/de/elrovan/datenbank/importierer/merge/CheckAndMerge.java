/*
 * Loads the stored objects for a set of data ids and uses a category-specific matcher to check
 * that each one matches the first. Only then does it pass the list to DefaultMerger, which merges
 * the objects, deletes the others and updates the store. Runtime and SQL failures along this path
 * are logged and rethrown as PsObjectMergeException, carrying only the original message.
 */
package de.elrovan.datenbank.importierer.merge;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datenbank.importierer.validator.CatalogNamesValidator;
import de.elrovan.datenbank.importierer.validator.InvalidCatalogException;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenKlassifiziererService;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CheckAndMerge {

    private final ILogging logger;

    /**
     * Built in the constructor from the same repository and collaborators; it does the merge,
     * deletion and update once the match check has passed.
     */
    private final DefaultMerger defaultMerger;

    private final IElrovanObjektRepository elrovanObjektRepository;


    public CheckAndMerge(final IElrovanObjektRepository elrovanObjektRepository,
                         final ElrovanObjektPrueferDAO daoHigh,
                         final CatalogNamesValidator katalogvalidierer,
                         final ObjektnamenKlassifiziererService katalogerkenner) {
        this.defaultMerger = new DefaultMerger(elrovanObjektRepository,
                daoHigh, katalogvalidierer, katalogerkenner);
        this.elrovanObjektRepository = elrovanObjektRepository;
        logger = LoggingFactory.getLoggerForClass(getClass());
    }

    public IElrovanObjekt checkAndMerge(final Collection<Integer> datenIds) throws InvalidCatalogException, PsObjectMergeException {
        // Rejects empty and single-id input, since there is nothing to merge; the merger repeats
        // this check on its own list.
        if (datenIds.size() <= 1) {
            throw new PsObjectMergeException("es müssen mindestens 2 datenid's für einen merge vorhanden sein");
        }

        try {
            // instanziere verwiesene Objekte
            final List<IElrovanObjekt> psobjekte = findObjectsForDatenIds(datenIds);
            // The first loaded object, in the collection's iteration order, is the reference that
            // every other object is compared against; the merger later chooses its own base object
            // independently.
            final IElrovanObjekt merged = psobjekte.get(0);
            // Must run before the merge, because the merge deletes the non-base objects. An
            // unsupported category or a mismatched category surfaces as a RuntimeException from
            // the factory or matcher and is wrapped below.
            testIfMergeIsPossible(merged, psobjekte);
            return this.defaultMerger.merge(psobjekte);
        } catch (RuntimeException | SQLException e) {
            this.logger.error(e);
            throw new PsObjectMergeException(e.getMessage());
        }

    }

    /**
     * Reads the ids in iteration order, so the list follows the collection; an SQLException on any
     * id aborts the whole load.
     */
    private List<IElrovanObjekt> findObjectsForDatenIds(final Collection<Integer> datenIds) throws SQLException {
        final List<IElrovanObjekt> psobjekte = new ArrayList<>();
        for (final Integer id : datenIds) {
            final IElrovanObjekt psobjekt = this.elrovanObjektRepository.read(id);
            psobjekte.add(psobjekt);
        }
        return psobjekte;
    }

    private void testIfMergeIsPossible(final IElrovanObjekt merged, final List<IElrovanObjekt> list) throws PsObjectMergeException {
        ElrovanObjectMatcher matcher = ElrovanObjectMatcherFactory.get(merged.getCategory());
        for (IElrovanObjekt merge : list) {
            // Skips the reference object itself, compared by identity.
            if (merged == merge) {
                continue;
            }
            if (!matcher.isTheSame(merged, merge)) {
                String errorMessage = "object "+ merged.getObjektNamen() + " match not with object "+ merge.getObjektNamen()+ ", cancel merge";
                throw new PsObjectMergeException(errorMessage);
            }
        }
    }
}
