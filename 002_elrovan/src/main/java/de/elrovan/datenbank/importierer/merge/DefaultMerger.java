package de.elrovan.datenbank.importierer.merge;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.ElrovanObjektPrueferDAO;
import de.elrovan.datamodel.api.StarObjectType;
import de.elrovan.datamodel.helfer.ElrovanObjektMerger;
import de.elrovan.datamodel.impl.ElrovanObjektPruefer;
import de.elrovan.datenbank.importierer.validator.CatalogNamesValidator;
import de.elrovan.datenbank.importierer.validator.InvalidCatalogException;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.ObjektnamenKlassifiziererService;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Merget die Daten mehrerer Objekte in ein Basisobjekt.
 * <p>
 * Von diesem Objekt wird im Anschluss ein Datenbankzugriff ausgeführt um die Daten aktuell zu
 * halten.
 */
public final class DefaultMerger {

    /**
     * Logging.
     */
    private final ILogging logging;

    /**
     * Interface zum Aktualisieren von Daten in der Datenbank.
     */
    private final IElrovanObjektRepository elrovanObjektRepository;

    /**
     * Datenbankzugriffsobjekt für den Objektprüfer.
     */
    private final ElrovanObjektPrueferDAO daoHigh;

    /**
     * Validiert den Katalog.
     */
    private final CatalogNamesValidator catalogNamesValidator;

    /**
     * Erkennt Katalog.
     */
    private final ObjektnamenKlassifiziererService katalogerkenner;

    DefaultMerger(final IElrovanObjektRepository elrovanObjektRepository,
                  final ElrovanObjektPrueferDAO daoHigh,
                  final CatalogNamesValidator catalogNamesValidator,
                  final ObjektnamenKlassifiziererService katalogerkenner) {
        this.elrovanObjektRepository = elrovanObjektRepository;
        this.logging = LoggingFactory.getLoggerForClass(getClass());
        this.daoHigh = daoHigh;
        this.catalogNamesValidator = catalogNamesValidator;
        this.katalogerkenner = katalogerkenner;
    }

    /**
     * Merget die Daten mehrerer Objekte in ein Basisobjekt und löscht die übrigen Objekte.
     * <p>
     * Von diesem Objekt wird im Anschluss ein Datenbankzugriff ausgeführt um die Daten aktuell zu
     * halten.
     *
     * @param psobjekte Liste zum mergender Objekte.
     * @return gemergtes Objekt.
     */
    public IElrovanObjekt merge(final List<IElrovanObjekt> psobjekte) throws InvalidCatalogException, PsObjectMergeException {
        // The check is repeated here because merge is public and later steps read index 0.
        if (psobjekte.size() <= 1) {
            throw new PsObjectMergeException("es müssen mindestens 2 datenid's für einen merge vorhanden sein");
        }
        // Ids are collected before findMergeBase, which may reorder the list.
        final List<Integer> datenIds = psobjekte.stream().map(p -> p.getDatenid()).collect(Collectors.toList());
        try {

            List<String> objektNamen = new ArrayList<>();
            for (IElrovanObjekt psobjekt : psobjekte) {
                objektNamen.addAll(psobjekt.getObjektNamen());
            }

            // Kategoriewechsel wird nicht unterstützt (außer Planeten <-> Braune Zwerge)
            validateObjectCategory(psobjekte, datenIds);

            // The names of all objects are validated together against the first object's category.
            this.catalogNamesValidator.validate(objektNamen, psobjekte.get(0).getCategory());
            String merged = "";
            for (IElrovanObjekt ps : psobjekte) {
                merged = merged + " "+ ps.getObjektNamen() + " with";
            }
            merged = merged.substring(0, merged.length()-4);
            this.logging.warn("start to merge object"+ merged);


            // Basisobjekt bestimmen, in das gemergt wird
            final IElrovanObjekt MERGE_BASE = findMergeBase(psobjekte);


            // übrige Objekte in das Basisobjekt mergen
            for (final IElrovanObjekt psobjekt : psobjekte) {
                // This is an identity comparison, because the base is itself one of the list
                // entries.
                if (psobjekt != MERGE_BASE) {
                    mergeMainData(MERGE_BASE, psobjekt);
                }
            }

            //delete old objects
            deleteOldObjects(datenIds, MERGE_BASE);

            // The object stored and returned is the merged base wrapped with the checker DAO.
            final ElrovanObjektPruefer merged1 = new ElrovanObjektPruefer(this.daoHigh, MERGE_BASE);
            this.elrovanObjektRepository.update(merged1, true, this.katalogerkenner);
            return merged1;
        } catch (IOException | SQLException e) {
            this.logging.error("merge(" + Arrays.toString(datenIds.toArray()) + ")", e);
            throw new PsObjectMergeException("merge with ids " + Arrays.toString(datenIds.toArray())
                    + " not possible because of " + e.getMessage());
        }
    }

    /**
     * For every id except the base's, references are moved to the base before the old row is
     * removed. Ids are compared by int value, not by Integer identity.
     */
    private void deleteOldObjects(final List<Integer> datenIds, final IElrovanObjekt MERGE_BASE) throws SQLException {
        for (final Integer ids : datenIds) {
            if (ids.intValue() != MERGE_BASE.getDatenid().intValue()) {
                logging.debug("delete old object with id "+ ids +" after merge");
                elrovanObjektRepository.updateReferences(MERGE_BASE.getDatenid(), ids);
                elrovanObjektRepository.delete(ids);
            }
        }
    }

    /**
     * Findet das Master-Objekt, in welches gemergt wird.
     * Bei Planeten wird das erste bestätigte Objekt bevorzugt, dessen Autor nicht ExoFOP ist.
     * Andernfalls wird die Liste mit dem LastEditComparator sortiert und das erste Element verwendet.
     *
     * @param psobjekte Liste der Objekte
     * @return gewähltes Master-Objekt
     */
    private IElrovanObjekt findMergeBase(final List<IElrovanObjekt> psobjekte) {
        // Only a list headed by PLANETEN uses the preference, and the first matching object in
        // list order wins. A list headed by a brown dwarf goes straight to the fallback.
        IElrovanObjekt MERGE_BASE = null;
        if (ObjektKategorie.PLANETEN.equals(psobjekte.get(0).getCategory())) {
            for (final IElrovanObjekt psobjekt : psobjekte) {
                if (psobjekt.isEntdeckungBestaetigt()) {
                    if(!"ExoFOP".equals(psobjekt.getAutor())) {
                        MERGE_BASE = psobjekt;
                        break;
                    }
                }
            }
        }
        if (MERGE_BASE == null) {
            // Sorts the caller's list in place, so after merge the list order may differ from the
            // input.
            Collections.sort(psobjekte, new LastEditComparator());
            MERGE_BASE = psobjekte.get(0);
        }
        return MERGE_BASE;
    }

    /**
     * Stellt sicher dass der merge erlaubt ist bezüglich der Kategorien.
     *
     * @param psobjekte die Elemente welche Gemergt werden.
     * @param datenIds  Datenids der betroffenen Objekte (nur für Fehlermeldung).
     * @throws PsObjectMergeException bei Fehlerfall.
     */
    private void validateObjectCategory(final List<IElrovanObjekt> psobjekte, final Collection<Integer> datenIds) throws PsObjectMergeException {

        // Every object, the first included, is checked against the first object's category. For
        // example, planet, brown dwarf, brown dwarf passes.
        for (final IElrovanObjekt planet : psobjekte) {

            if (!isCategoryCompatible(planet.getCategory(), psobjekte.get(0).getCategory())) {
                final String message =
                        "merge for " + Arrays.toString(datenIds.toArray()) + " not possible, category '" + psobjekte.get(0).getCategory() + "' and '"
                                + planet.getCategory() + "' detected!";
                this.logging.warn(message);
                throw new PsObjectMergeException(message);
            }
        }
    }

    /**
     * Prüft, ob die Kategorien zusammenpassen oder konvertiert wurden. Konvertierungen sind nur Braun-Plan und
     * Plan-Braun.
     *
     * @param checkCategory   Kategorie die geprüft wird.
     * @param originCategory  Kategorie zum prüfen.
     * @return True: Kategorien sind OK | False: Kategorien sind NICHT OK
     */
    private static boolean isCategoryCompatible(final ObjektKategorie checkCategory, final ObjektKategorie originCategory) {

        // Planet and brown dwarf are compatible in either direction, and all other categories must
        // be equal. A null checkCategory reaches equals and throws NullPointerException.
        if (ObjektKategorie.BR_ZWERGE.equals(checkCategory) && ObjektKategorie.PLANETEN.equals(originCategory)) {
            return true;
        }
        if (ObjektKategorie.PLANETEN.equals(checkCategory) && ObjektKategorie.BR_ZWERGE.equals(originCategory)) {
            return true;
        }

        return checkCategory.equals(originCategory);
    }

    /**
     * DIe Werte des Quell-Planeten in den bereits exitierenden Zielplanem mergen.
     *
     * @param targetPlanet Planet, in den gemergt wird.
     * @param sourcePlanet Planet, aus dem gemergt wird.
     * @throws SQLException DB-Fehler
     */
    private void mergeMainData(final IElrovanObjekt targetPlanet, final IElrovanObjekt sourcePlanet) throws SQLException {

        // targetPlanet setzen
        ElrovanObjektMerger.merge(this.logging, sourcePlanet, targetPlanet);

        // Runs after the general helper merge. The rules below only fill gaps in the target, so
        // with several sources the first source in list order supplies a missing value.
        if (targetPlanet.getBilder().isEmpty()) {
            targetPlanet.setBilder(sourcePlanet.getBilder());
        }

        /*
         * Objekttyp korrigieren: ein Einzelstern-Typ wird durch den abweichenden Typ
         * des Quellobjekts ersetzt.
         */
        if (!targetPlanet.getObjekttyp().equalsIgnoreCase(sourcePlanet.getObjekttyp()) && StarObjectType.SINGLE_STAR.getTypeName().equalsIgnoreCase(targetPlanet
                .getObjekttyp())) {

            // Only a target of the single-star type is overwritten, and only by a different type.
            // A target of any other type keeps its own.
            targetPlanet.setObjekttyp(sourcePlanet.getObjekttyp());
        }

        /*
         * Notiz ersetzen, falls leer
         */
        if (targetPlanet.getNotiz() == null || targetPlanet.getNotiz().trim().isEmpty()) {
            // Blank notes count as empty, so whitespace-only text is replaced.
            targetPlanet.setNotiz(sourcePlanet.getNotiz());
        }

        /*
         * Umkreiste Objekte ersetzen
         */
        if (targetPlanet.getUmkreistObjekt() == null || targetPlanet.getUmkreistObjekt().isEmpty()) {
            targetPlanet.setUmkreistObjekt(sourcePlanet.getUmkreistObjekt());
        }

        // Die Objekte, die diesen umkreisen
        if (targetPlanet.getWirdUmkreistVonNamen().isEmpty() && !sourcePlanet.getWirdUmkreistVonNamen().isEmpty()) {
            // Names and ids are copied together so the two lists stay aligned. An empty source
            // list leaves the target unchanged.
            targetPlanet.setWirdUmkreistVon(sourcePlanet.getWirdUmkreistVonNamen());
            targetPlanet.setWirdUmkreistVonIDs(sourcePlanet.getWirdUmkreistVonIDs());
        }

        // Sternbilder setzen
        if (targetPlanet.isSternbildUnbekannt() && !sourcePlanet.isSternbildUnbekannt()) {
            // The code and all three names come from the same source so they stay consistent.
            String sternbildcode = sourcePlanet.getSternbildCode();
            targetPlanet.setSternbildCode(sternbildcode);
            targetPlanet.setSternbildDTBezeichnung(sourcePlanet.getSternbildDTBezeichnung());
            targetPlanet.setSternbildENGBezeichnung(sourcePlanet.getSternbildENGBezeichnung());
            targetPlanet.setSternbildLATBezeichnung(sourcePlanet.getSternbildLATBezeichnung());
        }

    }

}
