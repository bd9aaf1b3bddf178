/*
 * Fills twelve lookup tables with built-in reference rows: categories, object types, discovery
 * methods, galaxy shapes and kinds, star cluster and nebula shapes, spectral types and subtypes,
 * luminosity classes, constellations and discoverers. The public entry point calls one private
 * initializer per table in a fixed order. Each initializer first counts the rows already present
 * and returns early if there are any, so repeated calls leave filled tables as they are. Otherwise
 * it builds an in-memory list or map of rows, adds each row as one batch to a single insert clause
 * from the injected connector, executes it and logs the count returned. Every id is written
 * explicitly, and some tables store ids created by earlier ones, which is why tables that are
 * referenced are filled first.
 */
package de.elrovan.datenbankkern.impl;

import static java.util.Map.entry;

import com.google.inject.Inject;
import com.querydsl.sql.dml.SQLInsertClause;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.datenbankkern.api.IStandarddatenImporter;
import de.elrovan.datenbankkern.querydsl5.QEntdecker;
import de.elrovan.datenbankkern.querydsl5.QEntdeckungsmethode;
import de.elrovan.datenbankkern.querydsl5.QGalaxienart;
import de.elrovan.datenbankkern.querydsl5.QGalaxienform;
import de.elrovan.datenbankkern.querydsl5.QKategorie;
import de.elrovan.datenbankkern.querydsl5.QLumin;
import de.elrovan.datenbankkern.querydsl5.QNebelform;
import de.elrovan.datenbankkern.querydsl5.QObjekttypen;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp;
import de.elrovan.datenbankkern.querydsl5.QSpektraltyp2;
import de.elrovan.datenbankkern.querydsl5.QSternbilder;
import de.elrovan.datenbankkern.querydsl5.QSternhaufenform;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Holds no state beyond its two final fields, so one instance can run the import any number of
 * times; once every table is filled, a call does nothing but the twelve count queries and their
 * log lines.
 */
public final class StandarddatenImporter implements IStandarddatenImporter {
    
    /**
     * Logger bound to this class; because the class is final, getClass() always yields
     * StandarddatenImporter, so the logger name is the same for every instance.
     */
    private final ILogging logger = LoggingFactory.getLoggerForClass(this.getClass());
    /**
     * Source of every count query and every insert clause below; each initializer asks it for a
     * new insert clause instead of sharing one clause across tables.
     */
    private final IDatenbankverbinder datenbankverbinder;
    
    /**
     * Guice supplies the connector. The constructor only stores it and does no database work, so
     * nothing is read or written until importiereInitialDaten runs.
     */
    @Inject
    public StandarddatenImporter(IDatenbankverbinder datenbankverbinder) {
        // No null check is made here; a null connector would only fail, with a
        // NullPointerException, at the first count query in initBasisKategorien.
        this.datenbankverbinder = datenbankverbinder;
    }

    /**
     * Runs the twelve initializers one after another. An SQLException from any of them propagates
     * at once and the calls after it are not made; a later rerun skips every table that already
     * has rows and carries on with the ones that are still empty.
     */
    @Override
    public void importiereInitialDaten() throws SQLException {
        // Categories go first because the object type rows store their ids in kategorieid (type
        // 24, for example, points at category 9), and the spectral types store the category ids 3,
        // 6 and 7 in kid.
        initBasisKategorien();
        // Object types must exist before the cluster and nebula shapes, whose oid values 24, 25,
        // 27 and 28 are ids created in this step.
        initBasisObjekttypen();
        // From here through the galaxy kinds, the tables store no ids from any other table in this
        // class, so their order relative to each other carries no dependency.
        initBasisEntdeckungsmethoden();
        initBasisGalaxienformen();
        initBasisGalaxienarten();
        // Cluster and nebula shapes come after the object types that their oid column points to.
        initBasisSternhaufenformen();
        initBasisNebelformen();
        initBasisSpektraltypen();
        // Subtype values and luminosity classes are plain id/value tables with no reference
        // columns, so their place in the sequence carries no dependency.
        initBasisSpektraltypSubtypen();
        initBasisLeuchtkraftklassen();
        // The two largest data sets run last, so a failure in either of them happens only after
        // all the smaller lookup tables have been processed.
        initBasisSternbilder();
        initBasisEntdecker();
    }

    /**
     * Writes the twelve top-level categories, ids 1 to 12, which the object type rows point to.
     * The whole method is skipped once the table holds at least one row.
     */
    private void initBasisKategorien() throws SQLException {
        // Generated QueryDSL path for the category table; its id and name paths are the two
        // columns filled below.
        QKategorie tabelle = QKategorie.kategorie;
        // Even a single existing row counts as filled. Ids are not compared, so a table that is
        // only partly filled is neither completed nor corrected by this method.
        if (datenbankverbinder.getQueryFactory().from(tabelle).fetchCount() > 0L) {
            logger.info("Kategorien sind bereits befüllt, überspringe Insert.");
            return;
        }
        // One insert clause per table; the rows are collected on it as batches and sent together
        // by the single execute call further down.
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);

        // Map.ofEntries rejects duplicate keys when the map is built, so a repeated id fails with
        // IllegalArgumentException before any SQL runs. Its iteration order is unspecified, which
        // does no harm because every row carries its own id.
        Map<Integer, String> daten = Map.ofEntries(
                entry(1, "Planeten"),
                entry(2, "Monde"),
                entry(3, "Asteroiden"),
                entry(4, "Kometen"),
                entry(5, "Meteoriten und Krater"),
                entry(6, "Braune Zwerge"),
                entry(7, "Sterne"),
                entry(8, "Sternbilder"),
                entry(9, "Sternhaufen"),
                entry(10, "Galaxien und Nebel"),
                entry(11, "Galaxienhaufen"),
                entry(12, "Sonstiges"));

        // One batch row per entry: set fills both columns, and addBatch stores them as a finished
        // row and clears the clause for the next entry.
        for (Map.Entry<Integer, String> eintrag : daten.entrySet()) {
            insertQuery.set(tabelle.id, eintrag.getKey())
                    .set(tabelle.name, eintrag.getValue())
                    .addBatch();
        }

        // Sends all twelve rows as one batch. The number logged is the count that execute returns,
        // not the size of the map.
        long anzahlEingefuegte = insertQuery.execute();
        // Written only after execute returns normally; if execute throws, no message is logged and
        // the exception reaches the caller.
        logger.info(anzahlEingefuegte + " Basis-Kategorien erfolgreich in die Datenbank geschrieben.");
    }

    /**
     * Writes the object types, each tied to a category id from the previous step. The ids run from
     * 1 to 45 with 37 absent; because ids are set explicitly, that gap stays in the table.
     */
    private void initBasisObjekttypen() throws SQLException {
        QObjekttypen tabelle = QObjekttypen.objekttypen;
        // Same existence test as for the categories, also built from the query factory; the
        // initializers after this one take their count query from getNewSqlQuery instead.
        if (datenbankverbinder.getQueryFactory().from(tabelle).fetchCount() > 0L) {
            logger.info("Objekttypen sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);

        // Local record for one row, visible only inside this method; its three components feed the
        // id, kategorieid and typ columns.
        record ObjekttypDaten(int id, int kategorieId, String name) {
        }

        // List.of keeps the written order, so the rows are batched in exactly this sequence.
        // Unlike Map.of it does not check ids for duplicates, so two rows with the same id would
        // both be sent. Rows added later are appended rather than sorted in: id 34, for example,
        // belongs to category 7 like id 21 but comes after the category 12 rows.
        List<ObjekttypDaten> daten = List.of(
                new ObjekttypDaten(1, 1, "Planet"),
                new ObjekttypDaten(2, 1, "Gasriese"),
                new ObjekttypDaten(3, 1, "erdaehnlich"),
                new ObjekttypDaten(4, 2, "Mond"),
                new ObjekttypDaten(5, 2, "eingefangener Asteroid"),
                new ObjekttypDaten(6, 3, "Asteroid"),
                new ObjekttypDaten(7, 3, "Kleinplanet"),
                new ObjekttypDaten(8, 4, "Komet"),
                new ObjekttypDaten(9, 5, "Meteorit"),
                new ObjekttypDaten(10, 5, "Krater"),
                new ObjekttypDaten(11, 6, "Brauner Zwerg"),
                new ObjekttypDaten(12, 7, "Einzelstern"),
                new ObjekttypDaten(13, 7, "Doppelstern physisch"),
                new ObjekttypDaten(14, 7, "Mehrfachsternensystem"),
                new ObjekttypDaten(15, 7, "Veraenderlicher unregelmaessig"),
                new ObjekttypDaten(16, 7, "Veraenderlicher halbregelmaessig"),
                new ObjekttypDaten(17, 7, "Veraenderlicher kurzperiodisch"),
                new ObjekttypDaten(18, 7, "Neutronenstern"),
                new ObjekttypDaten(19, 7, "Pulsar"),
                new ObjekttypDaten(20, 7, "Magnetar"),
                new ObjekttypDaten(21, 7, "Supernova Typ Ia"),
                new ObjekttypDaten(22, 7, "Weisser Zwerg"),
                new ObjekttypDaten(23, 8, "Sternbild"),
                new ObjekttypDaten(24, 9, "Offener Sternhaufen"),
                new ObjekttypDaten(25, 9, "Kugelsternhaufen"),
                new ObjekttypDaten(26, 10, "Galaxie"),
                new ObjekttypDaten(27, 10, "Planetarischer Nebel"),
                new ObjekttypDaten(28, 10, "Gas-Nebel"),
                new ObjekttypDaten(29, 11, "Galaxienhaufen"),
                new ObjekttypDaten(30, 12, "sonstiges"),
                new ObjekttypDaten(31, 12, "Planemos"),
                new ObjekttypDaten(32, 12, "Dunkelnebel"),
                new ObjekttypDaten(33, 12, "Schwarzes Loch"),
                new ObjekttypDaten(34, 7, "Supernova Typ II"),
                new ObjekttypDaten(35, 7, "Veraenderlicher langperiodisch"),
                new ObjekttypDaten(36, 7, "Bedeckungsveraenderlicher"),
                new ObjekttypDaten(38, 7, "Doppelstern optisch"),
                new ObjekttypDaten(39, 4, "Aperiodischer Komet"),
                new ObjekttypDaten(40, 4, "Langperiodischer Komet"),
                new ObjekttypDaten(41, 4, "Kurzperiodischer Komet"),
                new ObjekttypDaten(42, 6, "Brauner Zwerg ohne Stern"),
                new ObjekttypDaten(43, 7, "Nova"),
                new ObjekttypDaten(44, 7, "Wolf-Rayet-Stern"),
                new ObjekttypDaten(45, 7, "Veraenderlicher unbekannten Typs"));

        // Each record becomes one batch row; the record's name component goes into the typ column,
        // not into a column called name.
        for (ObjekttypDaten eintrag : daten) {
            insertQuery.set(tabelle.id, eintrag.id())
                        .set(tabelle.kategorieid, eintrag.kategorieId())
                        .set(tabelle.typ, eintrag.name())
                    .addBatch();
        }

        // Executes the 44 collected rows at once; the log line reports the count that execute
        // returns.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Objekttypen erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes the seven discovery methods, ids 1 to 7; the methode column receives each name.
     */
    private void initBasisEntdeckungsmethoden() throws SQLException {
        QEntdeckungsmethode tabelle = QEntdeckungsmethode.entdeckungsmethode;
        // Counts the existing rows through a query from getNewSqlQuery; a count above zero skips
        // the insert and logs why.
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Entdeckungsmethoden sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // Map.of takes key/value pairs directly but only up to ten pairs, so these seven fit; past
        // ten entries the map must be switched to Map.ofEntries, as the larger tables do. Keys
        // must be distinct, or building the map throws.
        Map<Integer, String> daten = Map.of(
            1, "Radialgeschwindigkeitsmessung",
            2, "Transit-Suchmethode",
            3, "Microlensing",
            4, "Direkte Abbildung",
            5, "unbekannt/sonstiges",
            6, "Timing",
            7, "Astrometrie"
        );
        
        // The iteration order of Map.of is unspecified and may differ from one JVM start to the
        // next; this does not matter because each row sets its own id.
        for (Map.Entry<Integer, String> eintrag : daten.entrySet()) {
                insertQuery.set(tabelle.id, eintrag.getKey())
                       .set(tabelle.methode, eintrag.getValue())
                    .addBatch();
        }
        
        // Sends the seven rows as one batch, and the following line logs the count execute
        // returns.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Entdeckungsmethoden erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes 21 galaxy shape codes, ids 1 to 21: ids 1 to 8 hold E0 to E7, ids 9 to 14 S0 and the
     * unbarred spiral codes, ids 15 to 19 the barred SB codes, then Irr as 20 and a catch-all
     * 'sonstiges' as 21.
     */
    private void initBasisGalaxienformen() throws SQLException {
        QGalaxienform tabelle = QGalaxienform.galaxienform;
        // Only emptiness is checked, so changing a code in the map below has no effect on a
        // database where this table is already filled.
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Galaxienformen sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // Map.ofEntries is used because Map.of stops at ten pairs and this map has 21.
        Map<Integer, String> daten = Map.ofEntries(
            entry(1, "E0"),
            entry(2, "E1"),
            entry(3, "E2"),
            entry(4, "E3"),
            entry(5, "E4"),
            entry(6, "E5"),
            entry(7, "E6"),
            entry(8, "E7"),
            entry(9, "S0"),
            entry(10, "Sa"),
            entry(11, "Sb"),
            entry(12, "Sc"),
            entry(13, "Sd"),
            entry(14, "Sm"),
            entry(15, "SBa"),
            entry(16, "SBb"),
            entry(17, "SBc"),
            entry(18, "SBd"),
            entry(19, "SBm"),
            entry(20, "Irr"),
            entry(21, "sonstiges")
        );
        
        // Each entry fills id and form and is added as its own batch row.
        for (Map.Entry<Integer, String> eintrag : daten.entrySet()) {
                insertQuery.set(tabelle.id, eintrag.getKey())
                       .set(tabelle.form, eintrag.getValue())
                    .addBatch();
        }
        
        // Returns the affected-row count that the log message below reports.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Galaxienformen erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes 16 galaxy kinds, ids 1 to 16; ids 10 to 15 share the 'AGN:' prefix in their names,
     * and id 16 is the catch-all 'sonstiges'.
     */
    private void initBasisGalaxienarten() throws SQLException {
        QGalaxienart tabelle = QGalaxienart.galaxienart;
        // The early return happens before the insert clause is created, so no clause is built at
        // all for a table that is already filled.
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Galaxienarten sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // Sixteen entries exceed the ten-pair limit of Map.of, hence ofEntries; a duplicate key
        // would throw while the map is built.
        Map<Integer, String> daten = Map.ofEntries(
            entry(1, "Riesengalaxie"),
            entry(2, "elliptische Zwerggalaxie"),
            entry(3, "kugelfoermige Zwerggalaxie"),
            entry(4, "Blaue kompakte Zwerggalaxie"),
            entry(5, "irregulaere Zwerggalaxie"),
            entry(6, "Wechselwirkende Galaxie"),
            entry(7, "Starburst-Galaxie"),
            entry(8, "Ringgalaxie"),
            entry(9, "Galaxie in der Entstehung"),
            entry(10, "AGN: ULIRG"),
            entry(11, "AGN: Radiogalaxie"),
            entry(12, "AGN: Seyfert-1-Galaxie"),
            entry(13, "AGN: Seyfert-2-Galaxie"),
            entry(14, "AGN: BL Lacertae-Galaxie"),
            entry(15, "AGN: Quasar"),
            entry(16, "sonstiges")
        );
        
        // The row id comes from the entry key, so the unspecified iteration order of the map
        // cannot change which id a name receives.
        for (Map.Entry<Integer, String> eintrag : daten.entrySet()) {
                insertQuery.set(tabelle.id, eintrag.getKey())
                       .set(tabelle.art, eintrag.getValue())
                    .addBatch();
        }
        
        // All sixteen rows are sent by this one call.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Galaxienarten erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes 20 star cluster shapes, each tied to an object type through oid: rows 1 to 7 point at
     * type 24 and rows 8 to 20 at type 25, so those two object types must already exist.
     */
    private void initBasisSternhaufenformen() throws SQLException {
        QSternhaufenform tabelle = QSternhaufenform.sternhaufenform;
        // Checked independently of the object type table: if this table is empty, the insert runs
        // whether or not types 24 and 25 are present.
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Sternhaufenformen sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // Method-local record for one row; objekttypId feeds the oid column and name the form
        // column.
        record SternhaufenformDaten(int id, int objekttypId, String name) {
        }

        // Each of the two object types ends with its own 'unbekannt' row (ids 7 and 20), so the
        // same name appears twice with different oid values; only id and oid tell them apart.
        List<SternhaufenformDaten> daten = List.of(
                new SternhaufenformDaten(1, 24, "reiche Sternenzahl"),
                new SternhaufenformDaten(2, 24, "mittlere Sternenzahl"),
                new SternhaufenformDaten(3, 24, "sternenarm"),
                new SternhaufenformDaten(4, 24, "r. Sternenzahl mit Gasnebel"),
                new SternhaufenformDaten(5, 24, "m. Sternenzahl mit Gasnebel"),
                new SternhaufenformDaten(6, 24, "sternenarm mit Gasnebel"),
                new SternhaufenformDaten(7, 24, "unbekannt"),
                new SternhaufenformDaten(8, 25, "I"),
                new SternhaufenformDaten(9, 25, "II"),
                new SternhaufenformDaten(10, 25, "III"),
                new SternhaufenformDaten(11, 25, "IV"),
                new SternhaufenformDaten(12, 25, "V"),
                new SternhaufenformDaten(13, 25, "VI"),
                new SternhaufenformDaten(14, 25, "VII"),
                new SternhaufenformDaten(15, 25, "VIII"),
                new SternhaufenformDaten(16, 25, "IX"),
                new SternhaufenformDaten(17, 25, "X"),
                new SternhaufenformDaten(18, 25, "XI"),
                new SternhaufenformDaten(19, 25, "XII"),
                new SternhaufenformDaten(20, 25, "unbekannt"));

        // Rows are batched in list order, ids 1 to 20.
        for (SternhaufenformDaten eintrag : daten) {
            insertQuery.set(tabelle.id, eintrag.id())
                        .set(tabelle.oid, eintrag.objekttypId())
                        .set(tabelle.form, eintrag.name())
                    .addBatch();
        }

        // A single execute sends all 20 rows, and its count is logged.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Sternhaufenformen erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes eight nebula shapes: ids 1 to 3 are attached to object type 27 and ids 4 to 8 to
     * object type 28, both created in the object type step.
     */
    private void initBasisNebelformen() throws SQLException {
        QNebelform tabelle = QNebelform.nebelform;
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Nebelformen sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // Same shape as the cluster record but a separate local type; neither can be reused in the
        // other method because each is scoped to its own.
        record NebelformDaten(int id, int objekttypId, String name) {
        }

        // Eight rows in written order; the oid value changes from 27 to 28 at id 4.
        List<NebelformDaten> daten = List.of(
                new NebelformDaten(1, 27, "Ring"),
                new NebelformDaten(2, 27, "Kreis / Scheibe"),
                new NebelformDaten(3, 27, "unregelmaessige Form"),
                new NebelformDaten(4, 28, "HII-Region"),
                new NebelformDaten(5, 28, "Emissionsnebel"),
                new NebelformDaten(6, 28, "Reflektionsnebel"),
                new NebelformDaten(7, 28, "Filamente / Supernova-Ueberrest"),
                new NebelformDaten(8, 28, "Herbig-Haro-Objekt"));

        // Each record fills id, oid and form, then addBatch closes the row.
        for (NebelformDaten eintrag : daten) {
            insertQuery.set(tabelle.id, eintrag.id())
                        .set(tabelle.oid, eintrag.objekttypId())
                        .set(tabelle.form, eintrag.name())
                    .addBatch();
        }

        // Executes the eight batched inserts together and logs the returned count.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Nebelformen erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes 39 spectral type letters, each with a kid value of 3, 6 or 7, all of them category
     * ids. The same letter can appear under several kid values: M is id 7 with kid 7, id 19 with
     * kid 3 and id 33 with kid 6, so a letter alone does not identify a row.
     */
    private void initBasisSpektraltypen() throws SQLException {
        QSpektraltyp tabelle = QSpektraltyp.spektraltyp;
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Spektraltypen sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // Local record; kategorieId is written to the kid column, whose name differs from the
        // component's.
        record SpektraltypDaten(int id, int kategorieId, String name) {
        }

        // Ids 1 to 29 are grouped by kid (7 for ids 1 to 13, 6 for 14 to 16, 3 for 17 to 29). From
        // id 30 on, one 'unbekannt' row follows for each of the kid values 7, 6 and 3 (ids 30, 31,
        // 32), then further letters under kid 6 and 7.
        List<SpektraltypDaten> daten = List.of(
                new SpektraltypDaten(1, 7, "O"),
                new SpektraltypDaten(2, 7, "B"),
                new SpektraltypDaten(3, 7, "A"),
                new SpektraltypDaten(4, 7, "F"),
                new SpektraltypDaten(5, 7, "G"),
                new SpektraltypDaten(6, 7, "K"),
                new SpektraltypDaten(7, 7, "M"),
                new SpektraltypDaten(8, 7, "DA"),
                new SpektraltypDaten(9, 7, "DB"),
                new SpektraltypDaten(10, 7, "DQ"),
                new SpektraltypDaten(11, 7, "DZ"),
                new SpektraltypDaten(12, 7, "DC"),
                new SpektraltypDaten(13, 7, "DX"),
                new SpektraltypDaten(14, 6, "T"),
                new SpektraltypDaten(15, 6, "L"),
                new SpektraltypDaten(16, 6, "Y"),
                new SpektraltypDaten(17, 3, "C"),
                new SpektraltypDaten(18, 3, "S"),
                new SpektraltypDaten(19, 3, "M"),
                new SpektraltypDaten(20, 3, "E"),
                new SpektraltypDaten(21, 3, "V"),
                new SpektraltypDaten(22, 3, "G"),
                new SpektraltypDaten(23, 3, "B"),
                new SpektraltypDaten(24, 3, "F"),
                new SpektraltypDaten(25, 3, "P"),
                new SpektraltypDaten(26, 3, "D"),
                new SpektraltypDaten(27, 3, "R"),
                new SpektraltypDaten(28, 3, "A"),
                new SpektraltypDaten(29, 3, "T"),
                new SpektraltypDaten(30, 7, "unbekannt"),
                new SpektraltypDaten(31, 6, "unbekannt"),
                new SpektraltypDaten(32, 3, "unbekannt"),
                new SpektraltypDaten(33, 6, "M"),
                new SpektraltypDaten(34, 7, "DO"),
                new SpektraltypDaten(35, 7, "WC"),
                new SpektraltypDaten(36, 7, "WN"),
                new SpektraltypDaten(37, 7, "WR"),
                new SpektraltypDaten(38, 7, "S"),
                new SpektraltypDaten(39, 7, "L")
                );

        // typ receives the letter string and kid the category id, next to the explicit id.
        for (SpektraltypDaten eintrag : daten) {
            insertQuery.set(tabelle.id, eintrag.id())
                        .set(tabelle.kid, eintrag.kategorieId())
                        .set(tabelle.typ, eintrag.name())
                    .addBatch();
        }

        // Sends all 39 rows in one batch.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Spektraltypen erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes the numeric subtype values as doubles. For ids 1 to 27 the value is (id − 1) × 0.5,
     * so id 1 is 0.0, id 5 is 2.0 and id 27 is 13.0; id 28 leaves the pattern with 0.25, so the
     * ids are not ordered by value.
     */
    private void initBasisSpektraltypSubtypen() throws SQLException {
        QSpektraltyp2 tabelle = QSpektraltyp2.spektraltyp2;
        // The log text calls these Spektraltyp2 values; a single row anywhere in that table skips
        // the whole insert.
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Spektraltyp2-Werte (Subtypen) sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // The values are boxed doubles written into the typ column. Every value is a multiple of
        // 0.25 and therefore exact as a Java double. ofEntries is needed because the 28 entries
        // exceed the ten-pair limit of Map.of.
        Map<Integer, Double> daten = Map.ofEntries(
            entry(1, 0.0),
            entry(2, 0.5),
            entry(3, 1.0),
            entry(4, 1.5),
            entry(5, 2.0),
            entry(6, 2.5),
            entry(7, 3.0),
            entry(8, 3.5),
            entry(9, 4.0),
            entry(10, 4.5),
            entry(11, 5.0),
            entry(12, 5.5),
            entry(13, 6.0),
            entry(14, 6.5),
            entry(15, 7.0),
            entry(16, 7.5),
            entry(17, 8.0),
            entry(18, 8.5),
            entry(19, 9.0),
            entry(20, 9.5),
            entry(21, 10.0),
            entry(22, 10.5),
            entry(23, 11.0),
            entry(24, 11.5),
            entry(25, 12.0),
            entry(26, 12.5),
            entry(27, 13.0),
            entry(28, 0.25)
            );
        
        // Key becomes id and value becomes typ; both come from the same entry, so iteration order
        // cannot pair a value with the wrong id.
        for (Map.Entry<Integer, Double> eintrag : daten.entrySet()) {
                insertQuery.set(tabelle.id, eintrag.getKey())
                       .set(tabelle.typ, eintrag.getValue())
                    .addBatch();
        }
        
        // Sends the 28 rows in one batch.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Spektraltyp2-Werte erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes nine luminosity class labels, ids 1 to 9, from 'Ia' through 'VII' and a final
     * 'unbekannt'.
     */
    private void initBasisLeuchtkraftklassen() throws SQLException {
        QLumin tabelle = QLumin.lumin;
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Leuchtkraftklassen sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // Nine pairs, within the ten-pair limit of Map.of; one more entry would still fit, a
        // second one would need Map.ofEntries.
        Map<Integer, String> daten = Map.of(
            1, "Ia",
            2, "Ib",
            3, "II",
            4, "III",
            5, "IV",
            6, "V",
            7, "VI",
            8, "VII",
            9, "unbekannt"
        );
        
        // Each pair gives one batch row with id and typ.
        for (Map.Entry<Integer, String> eintrag : daten.entrySet()) {
                insertQuery.set(tabelle.id, eintrag.getKey())
                       .set(tabelle.typ, eintrag.getValue())
                    .addBatch();
        }
        
        // Executes the nine rows and logs the returned count.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Leuchtkraftklassen erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes 89 constellation rows: 88 named ones with German, English and Latin names, Latin
     * abbreviation and genitive plus two right ascension and two declination bounds, and id 89 as
     * an 'unbekannt' row whose four bounds are all 0.0.
     */
    private void initBasisSternbilder() throws SQLException {
        QSternbilder tabelle = QSternbilder.sternbilder;
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Sternbilder sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // Ten components map one-to-one onto the ten columns set in the loop below. In this list
        // the ra values lie between 0 and 24 and the dec values between -90 and 90.
        record SternbildDaten(int id, String nameDe, String nameEn, String nameLat, String kuerzel, String genitiv,
                double raStart, double raEnd, double decStart, double decEnd) {
        }

        // Bounds are stored exactly as written, with no ordering rule: raStart can exceed raEnd,
        // as in id 1 where 22.95 comes before 2.6666, and decStart can exceed decEnd, as in id 1
        // with 53.3333 and 21.58333. Code that reads vonra/bisra or vondecl/bisdecl must not
        // assume start ≤ end. Integer literals such as 8 and 55 in id 5 are widened to double by
        // the record constructor.
        List<SternbildDaten> daten = List.of(        
                new SternbildDaten(1, "Andromeda", "Daughter of Cepheus", "Andromeda", "And", "Andromedae", 22.95, 2.6666, 53.3333, 21.58333),
                new SternbildDaten(2, "Herkules", "Hercules", "Hercules", "Her", "Herculis", 15.8, 18.96666, 51.3333, 3.6666),
                new SternbildDaten(3, "Adler", "Eagle", "Aquila", "Aql", "Aquilae", 18.68333, 20.65, 18.6666, -11.8333),
                new SternbildDaten(4, "Altar", "Altar", "Ara", "Ara", "Arae", 16.5666, 18.16666, -67.68333, -45.48333),
                new SternbildDaten(5, "Baerenhueter", "Herdsman", "Bootes", "Boo", "Bootis", 13.58333, 15.83333, 8, 55),
                new SternbildDaten(6, "Becher", "Cup", "Crater", "Crt", "Crateris", 10.85, 11.93333, -6.6666, -25.16666),
                new SternbildDaten(7, "Bildhauerwerkstatt", "Sculptors Workshop", "Sculptor", "Scl", "Sculptoris", 23.1, 1.76666, -24.83333, -39.416666),
                new SternbildDaten(8, "Kepheus", "Cepheus", "Cepheus", "Cep", "Cephei", 20, 8.33333, 53, 88),
                new SternbildDaten(9, "Chamaeleon", "Chamaeleon", "Chamaeleon", "Cha", "Chamaeleontis", 7.45, 13.9333, -75.25, -15.5),
                new SternbildDaten(10,"Chemischer Ofen", "Furnace", "Fornax", "For", "Fornacis", 1.66666, 3.66666, -23, -39),
                new SternbildDaten(11,"Delfin", "Dolphin", "Delphinus", "Del", "Delphini", 20, 21, 20, 10),
                new SternbildDaten(12,"Drache", "Dragon", "Draco", "Dra", "Draconis", 9.33333, 20.66666, 47, 86),
                new SternbildDaten(13,"Dreieck", "Triangle", "Triangulum", "Tri", "Trianguli", 1.516666, 2.85, 37.33333, 25.583333),
                new SternbildDaten(14,"Eidechse", "Lizard", "Lacerta", "Lac", "Lacertae", 21.95, 22.96666, 56.91666, 35.16666),
                new SternbildDaten(15,"Einhorn", "Unicorn", "Monoceros", "Mon", "Monocerotis", 5.916666, 8.183333, -11.36666, 11.93333),
                new SternbildDaten(16,"Fernrohr", "Telescope", "Telescopium", "Tel", "Telescopii", 18.15, 20.5, -45.083333, -57),
                new SternbildDaten(17,"Fische", "Fishes", "Pisces", "Psc", "Piscium", 22.83333, 2.11666, 33.6666, -6.3333),
                new SternbildDaten(18,"Fliege", "Fly", "Musca", "Mus", "Muscae", 11.316666, 13.85, -75.68333, -64.6333),
                new SternbildDaten(19,"Fliegender Fisch", "Flying Fish", "Volans", "Vol", "Volantis", 6.516666, 9.06666, -64.083333, -75),
                new SternbildDaten(20,"Fluss Eridanus", "River", "Eridanus", "Eri", "Eridani", 1.41666, 5.18333, 0.41666, -57.91666),
                new SternbildDaten(21,"Fuchs", "Fox", "Vulpecula", "Vul", "Vulpeculae", 18.95, 21.51666, 19.416666, 29.5),
                new SternbildDaten(22,"Fuhrmann", "Charioteer", "Auriga", "Aur", "Aurigae", 4.61666, 7.51666, 56.1666, 28),
                new SternbildDaten(23,"Fuellen", "Little Horse", "Equuleus", "Equ", "Equulei", 20.93333, 21.4333, 13, 2.5),
                new SternbildDaten(24,"Giraffe", "Sea Goat", "Camelopardalis", "Cam", "Camelopardalis", 3.25, 8.45, 52.65, 86.083333),
                new SternbildDaten(25,"Grabstichel", "Chisel", "Caelum", "Cae", "Caeli", 4.31666, 5.08333, -27.0, -48.75),
                new SternbildDaten(26,"Grosser Baer/Grosser Wagen", "Great Bear", "Ursa Major", "UMa", "Ursae Majoris", 8.13333, 14.483333, 73.16666, 28.25),
                new SternbildDaten(27,"Grosser Hund", "Greater Dog", "Canis Major", "CMa", "Canis Majoris", 6.183333, 7.46666, -11, -33.25),
                new SternbildDaten(28,"Hase", "Hare", "Lepus", "Lep", "Leporis", 4.916666, 6.2, -27.2666, -10.8),
                new SternbildDaten(29,"Haar der Berenike", "Berenices Hair", "Coma Berenices", "Com", "Comae Berenices", 11.91666, 13.58333, 14, 34),
                new SternbildDaten(30,"Achterschiff", "Poop", "Puppis", "Pup", "Puppis", 6.05, 8.45, -11.25, -51.083333),
                new SternbildDaten(31,"Inder", "Indian", "Indus", "Ind", "Indi", 20.4666, 23.4666, -45.08333, -74.41666),
                new SternbildDaten(32,"Jagdhunde", "Hunting Dogs", "Canes Venatici", "CVn", "Canum Venaticorum", 12.1, 14.116666, 27.83333, 52.35),
                new SternbildDaten(33,"Jungfrau", "Virgin", "Virgo", "Vir", "Virginis", 11.616666, 15.183333, -22.6666, 14.3333),
                new SternbildDaten(34,"Kassiopeia", "Mother of Andromeda", "Cassiopeia", "Cas", "Cassiopeiae", 22.93333, 3.63333, 77.6666, 56.66666),
                new SternbildDaten(35,"Kiel des Schiffes", "Keel", "Carina", "Car", "Carinae", 6.03333, 11.33333, -50.75, -75.66666),
                new SternbildDaten(36,"Kleiner Baer/Kleiner Wagen", "Little Bear", "Ursa Minor", "UMi", "Ursae Minoris", 0.1, 23.9, 89.9, 65.41666),
                new SternbildDaten(37,"Kleiner Hund", "Lesser Dog", "Canis Minor", "CMi", "Canis Minoris", 7.1, 8.183333, 13.25, -0.333333),
                new SternbildDaten(38,"Kleiner Loewe", "Lesser Lion", "Leo Minor", "LMi", "Leonis Minoris", 9.36666, 11.116666, 41.5, 22.83333),
                new SternbildDaten(39,"Kranich", "Crane", "Grus", "Gru", "Gruis", 21.45, 23.45, -56.383333, -36.3),
                new SternbildDaten(40,"Krebs", "Crab", "Cancer", "Cnc", "Cancri", 7.916666, 9.36666, 6.4666, 33.13333),
                new SternbildDaten(41,"Kreuz des Suedens", "Cross", "Crux", "Cru", "Crucis", 11.93333, 12.96666, -55.666666, -64.66666),
                new SternbildDaten(42,"Leier", "Lyre", "Lyra", "Lyr", "Lyrae", 19.116666, 22.05, 61.33333, 27.75),
                new SternbildDaten(43,"Loewe", "Lion", "Leo", "Leo", "Leonis", 9.35, 11.98333, 33, -6.6666),
                new SternbildDaten(44,"Luchs", "Lynx", "Lynx", "Lyn", "Lyncis", 6.26666, 9.7, 32.96666, 61.95),
                new SternbildDaten(45,"Luftpumpe", "Air Pump", "Antlia", "Ant", "Antliae", 9.45, 11.1, -24.5, -40.41666),
                new SternbildDaten(46,"Malerstaffelei", "Painters Easel", "Pictor", "Pic", "Pictoris", 4.53333, 6.86666, -64.15, -42.78333),
                new SternbildDaten(47,"Kleine Wasserschlange/Maennliche Wasserschlange", "Little Snake", "Hydrus", "Hyi", "Hydri", 0.083333, 4.6, -58, -82.08333),
                new SternbildDaten(48,"Mikroskop", "Microscope", "Microscopium", "Mic", "Microscopii", 20.45, 21.46666, -45.083333, -27.45),
                new SternbildDaten(49,"Netz", "Net", "Reticulum", "Ret", "Reticuli", 3.21666, 4.616666, -67, 52),
                new SternbildDaten(50,"Noerdliche Krone", "Northern Crown", "Corona Borealis", "CrB", "Coronae Borealis", 15.25, 16.41666, 26, 40),
                new SternbildDaten(51,"Oktant", "Octant", "Octans", "Oct", "Octantis", 0.1, 23.9, -89.9, -74.3),
                new SternbildDaten(52,"Jaeger", "Hunter", "Orion", "Ori", "Orionis", 4.75, 6.41666, -10.96666, 22.86666),
                new SternbildDaten(53,"Paradiesvogel", "Bird of Paradise", "Apus", "Aps", "Apodis", 13.83333, 18.45, -67.5, -83.0833),
                new SternbildDaten(54,"Gefluegeltes Pferd", "Winged Horse", "Pegasus", "Peg", "Pegasi", 21.083333, 0.25, 2, 36),
                new SternbildDaten(55,"Pendeluhr", "Clock", "Horologium", "Hor", "Horologii", 2.2, 4.33333, -67.03333, -39.6333),
                new SternbildDaten(56,"Perseus", "Perseus", "Perseus", "Per", "Persei", 1.416666, 4.75, 59, 31),
                new SternbildDaten(57,"Pfau", "Peacock", "Pavo", "Pav", "Pavonis", 17.66666, 21.533333, -74.96666, -56.583333),
                new SternbildDaten(58,"Pfeil", "Arrow", "Sagitta", "Sge", "Sagittae", 18.95, 20.3333, 16.16666, 21.66666),
                new SternbildDaten(59, "Phoenix", "Phoenix", "Phoenix", "Phe", "Phoenicis", 23.76666, 2.416666, -57.83333, -39.3),
                new SternbildDaten(60, "Rabe", "Crow", "Corvus", "Crv", "Corvi", 11.93333, 12.933333, -11.66666, 25.16666),
                new SternbildDaten(61, "Schiffskompass", "Compass Box", "Pyxis", "Pyx", "Pyxidis", 8.43333, 9.45, -37, -17),
                new SternbildDaten(62, "Schlange", "Serpent", "Serpens", "Ser", "Serpentis", 15.16666, 18.983333, 25.66666, -16.16666),
                new SternbildDaten(63, "Schlangentraeger", "Serpent Bearer", "Ophiuchus", "Oph", "Ophiuchi", 16.016666, 18.75, -30.2, 14.383333),
                new SternbildDaten(64, "Schuetze", "Archer", "Sagittarius", "Sgr", "Sagittarii", 17.716666, 20.483333, -11.66666, -45.25),
                new SternbildDaten(65, "Schwan", "Swan", "Cygnus", "Cyg", "Cygni", 19.116666, 22.05, 61.33333, 27.75),
                new SternbildDaten(66, "Schwertfisch", "Swordfish", "Dorado", "Dor", "Doradus", 3.88333, 6.6, -48.6666, -70.083333),
                new SternbildDaten(67, "Segel des Schiffes", "Sails", "Vela", "Vel", "Velorum", 8.05, 11.1, -37.16666, -57.16666),
                new SternbildDaten(68, "Sextant", "Sextant", "Sextans", "Sex", "Sextantis", 9.6833333, 10.866666, 6.5, -11.66666),
                new SternbildDaten(69, "Skorpion", "Scorpion", "Scorpius", "Sco", "Scorpii", 15.783333, 17.983333, -8.33333, -45.75),
                new SternbildDaten(70, "Sobieskischer Schild", "Sobieskisch Shield", "Scutum", "Sct", "Scuti", 18.35, 18.983333, -3.83333, -16),
                new SternbildDaten(71, "Steinbock", "Goat", "Capricornus", "Cap", "Capricorni", 20.116666, 21.983333, -8.41666, -27.583333),
                new SternbildDaten(72, "Stier", "Bull", "Taurus", "Tau", "Tauri", 3.416666, 6.0, -1, 31),
                new SternbildDaten(73, "Suedliche Krone", "Southern Crown", "Corona Australis", "CrA", "Coronae Australis", 17.96666, 19.316666, -36.75, -45.5),
                new SternbildDaten(74, "Suedlicher Fisch", "Southern Fish", "Piscis Austrinus", "PsA", "Piscis Austrini", 21.45, 23.1, -36.45, -24.816666),
                new SternbildDaten(75, "Suedliches Dreieck", "Southern Triangle", "Triangulum Australe", "TrA", "Trianguli Australis", 14.93333, 17.216666, -60.333333, -70.416666),
                new SternbildDaten(76, "Tafelberg", "Table Mountain", "Mensa", "Men", "Mensae", 3.2, 7.6, -85.25, -69.73333),
                new SternbildDaten(77, "Taube", "Dove", "Columba", "Col", "Columbae", 5.05, 6.6666666, -27.083333, -43.083333),
                new SternbildDaten(78, "Tukan", "Toucan", "Tucana", "Tuc", "Tucanae", 22.13333, 1.4166666, -56.33333, -75.33333),
                new SternbildDaten(79, "Waage", "Balance", "Libra", "Lib", "Librae", 14.35, 16.03333, 0.5, -0.3),
                new SternbildDaten(80, "Walfisch", "Whale", "Cetus", "Cet", "Ceti", 23.916666, 3.33333, -25, 10),
                new SternbildDaten(81, "Wassermann", "Water Bearer", "Aquarius", "Aqr", "Aquarii", 20.63333, 23.9333, 3.33333, -24.91666),
                new SternbildDaten(82, "Wasserschlange", "Sea Serpent", "Hydra", "Hya", "Hydrae", 8, 15, 7, -35),
                new SternbildDaten(83, "Widder", "Ram", "Aries", "Ari", "Arietis", 1.76666, 3.5, 31.25, 10.3333),
                new SternbildDaten(84, "Winkelmass", "Square", "Norma", "Nor", "Normae", 15.2, 16.6, -60, -42),
                new SternbildDaten(85, "Wolf", "Wolf", "Lupus", "Lup", "Lupi", 14.283333, 16.13333, -55.56666, -29.8333),
                new SternbildDaten(86, "Zentaur", "Centaur", "Centaurus", "Cen", "Centauri", 11.083333, 15.05, -30, -65.75),
                new SternbildDaten(87, "Zirkel", "Compasses", "Circinus", "Cir", "Circini", 13.63333, 15.5, -55.41666, -70.61666),
                new SternbildDaten(88, "Zwillinge", "Twins", "Gemini", "Gem", "Geminorum", 6.0, 8.116666, 35.41666, 9.83333),
                new SternbildDaten(89, "unbekannt", "unknown", "unbekannt", "unb", "", 0.0, 0.0, 0.0, 0.0)   
        );

        // Each record becomes one batch row carrying all ten column values.
        for (SternbildDaten sternbild : daten) {
            // The three names go to dt-, eng- and latbezeichnung, the abbreviation to latabk, the
            // ra pair to vonra and bisra, and the dec pair to vondecl and bisdecl, each start
            // before its end.
            insertQuery.set(tabelle.id, sternbild.id())
                        .set(tabelle.dtbezeichnung, sternbild.nameDe())
                        .set(tabelle.engbezeichnung, sternbild.nameEn())
                        .set(tabelle.latbezeichnung, sternbild.nameLat())
                        .set(tabelle.latabk, sternbild.kuerzel())
                        .set(tabelle.latgenitiv, sternbild.genitiv())
                        .set(tabelle.vonra, sternbild.raStart())
                        .set(tabelle.bisra, sternbild.raEnd())
                        .set(tabelle.vondecl, sternbild.decStart())
                        .set(tabelle.bisdecl, sternbild.decEnd())
                    .addBatch();
        }

        // All 89 rows go out in a single execute call, and the returned count is logged.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Sternbilder erfolgreich in die Datenbank geschrieben.");
    }
    
    /**
     * Writes the discoverer table: first name, last name and a free-text description per row,
     * under ids between 1 and 542 with many gaps. Several rows stand for projects, instruments or
     * teams instead of persons; they leave the first name empty and put the whole label in the
     * last name.
     */
    private void initBasisEntdecker() throws SQLException {
        QEntdecker tabelle = QEntdecker.entdecker;
        if (datenbankverbinder.getNewSqlQuery().from(tabelle).fetchCount() > 0L) {
            logger.info("Entdecker sind bereits befüllt, überspringe Insert.");
            return;
        }
        SQLInsertClause insertQuery = datenbankverbinder.getNewSqlInsertClause(tabelle);
        
        // Local record; its beschreibung component is written to the fachgebiet column.
        record EntdeckerDaten(int id, String vorname, String nachname, String beschreibung) {
        }

        // Ids appear in ascending order but are not contiguous (5 is followed by 15, for example),
        // and because each id is set explicitly the gaps persist in the table. Missing first names
        // and descriptions are given as empty strings, so those columns receive empty text, not
        // SQL NULL.
        List<EntdeckerDaten> daten = List.of(
                new EntdeckerDaten(1, "Charles", "Messier", "Astronom"),
                new EntdeckerDaten(2, "Timothy M.", "Brown", "Planetenforscher"),
                new EntdeckerDaten(3, "C.", "Trujillo", "Planetenforscher"),
                new EntdeckerDaten(4, "D.", "Rabinowitz", "Planetenforscher"),
                new EntdeckerDaten(5, "F. Wilhelm", "(F.W.) Herschel", "Astronom und Musiker"),
                new EntdeckerDaten(15, "H.W.", "Olbers", "Entdecker von Pallas und Vesta"),
                new EntdeckerDaten(18, "G.", "Chauvin", "Planetenforscher"),
                new EntdeckerDaten(19, "A.-M.", "Lagrange", "Planetenforscher"),
                new EntdeckerDaten(20, "C.", "Dumas", "Planetenforscher"),
                new EntdeckerDaten(21, "Michel", "Mayor", "Planetenforscher"),
                new EntdeckerDaten(22, "Didier", "Queloz", "Planetenforscher"),
                new EntdeckerDaten(23, "William D.", "Cochran", "Planetenforscher"),
                new EntdeckerDaten(24, "A.", "Hatzes", "Planetenforscher"),
                new EntdeckerDaten(25, "Geoffrey W.", "Marcy", "Planetenforscher"),
                new EntdeckerDaten(26, "R. Paul", "Butler", "Planetenforscher"),
                new EntdeckerDaten(27, "C.", "Tinney", "Planetenforscher"),
                new EntdeckerDaten(28, "Debra A.", "Fischer", "Planetenforscher"),
                new EntdeckerDaten(29, "Eike", "Guenther", "Planetenforscher"),
                new EntdeckerDaten(30, "M.", "Endl", "Planetenforscher"),
                new EntdeckerDaten(31, "Christian", "Perrier", "Planetenforscher"),
                new EntdeckerDaten(32, "P.", "Mc Cullogh", "Planetenforscher"),
                new EntdeckerDaten(34, "M.", "Konacki", "Planetenforscher OGLE-Team"),
                new EntdeckerDaten(35, "Dominique", "Naef", "Planetenforscher"),
                new EntdeckerDaten(36, "John", "(J.) Herschel", "Astronom"),
                new EntdeckerDaten(37, "Edmond", "Halley", "Kometenentdecker"),
                new EntdeckerDaten(38, "Galilei", "Galileo", "Mathematiker, Physiker und Astronom"),
                new EntdeckerDaten(39, "Simon", "Marius", "dt. Astronom"),
                new EntdeckerDaten(41, "John Couch", "Adams", "Astronom"),
                new EntdeckerDaten(42, "Urbain Jean Joseph", "Leverrier", "Astronom"),
                new EntdeckerDaten(43, "D.", "Charbonneau", "Planetenforscher TrES-Team"),
                new EntdeckerDaten(44, "David", "Latham", "Planetenforscher TrES-Team"),
                new EntdeckerDaten(47, "X.", "Bonfils", "Planetenforscher"),
                new EntdeckerDaten(48, "Kailash", "Sahu", "Planetenforscher SWEEPS-Team"),
                new EntdeckerDaten(49, "Danelson", "Jewitt", "Entdecker Jupitermond"),
                new EntdeckerDaten(50, "", "Barnard", "Entdecker Jupitermond"),
                new EntdeckerDaten(51, "", "Nicholson", "Entdecker Jupitermond"),
                new EntdeckerDaten(52, "", "Lassell", "Entdecker Uranusmond"),
                new EntdeckerDaten(53, "", "Voyager 1", "Raumsonde, NASA"),
                new EntdeckerDaten(54, "Jim", "Christy", "Entdecker von Charon"),
                new EntdeckerDaten(55, "Asaph", "Hall", "Entdecker Marsmond"),
                new EntdeckerDaten(56, "Giovanni Domenico", "Cassini", "franz. Astronom und Mathematiker"),
                new EntdeckerDaten(57, "Dr. Charles Dillon", "Perrine", "Entdecker Jupitermond"),
                new EntdeckerDaten(58, "", "Voyager 2", "Raumsonde, NASA"),
                         
                new EntdeckerDaten(60, "C.", "Lovis", ""),
                new EntdeckerDaten(61, "Bun'ei", "Sato", ""),
                new EntdeckerDaten(62, "Steven S.", "Vogt", ""),
                new EntdeckerDaten(64, "R.", "Da Silva", ""),
                new EntdeckerDaten(65, "J.", "Setiawan", ""),
                new EntdeckerDaten(66, "Stephane", "Udry", ""),
                new EntdeckerDaten(68, "K.", "Gozdiewski", ""),
                new EntdeckerDaten(72, "John Asher", "Johnson", ""),
                new EntdeckerDaten(74, "Nuno C.", "Santos", ""),
                new EntdeckerDaten(77, "Tsevi", "Mazeh", ""),
                new EntdeckerDaten(79, "D.", "Mitchell", ""),
                new EntdeckerDaten(80, "C.", "Melo", ""),
                new EntdeckerDaten(81, "Francesco", "Pepe", ""),
                new EntdeckerDaten(82, "Shay", "Zucker", ""),
                new EntdeckerDaten(84, "Brad", "Carter", ""),
                new EntdeckerDaten(85, "R.", "Noyes", ""),
                new EntdeckerDaten(86, "-", "Gatewood", ""),
                new EntdeckerDaten(91, "S.", "Frink", ""),
                new EntdeckerDaten(94, "A.", "Udalski", ""),
                new EntdeckerDaten(98, "B.", "Biller", ""),
                new EntdeckerDaten(99, "M.", "Kasper", ""),
                new EntdeckerDaten(100, "L.", "Close", ""),
                new EntdeckerDaten(104, "R.", "Silvotti", ""),
                new EntdeckerDaten(107, "A.", "Wolszczan", ""),
                new EntdeckerDaten(109, "M", "Shao", ""),
                new EntdeckerDaten(111, "", "CoRoT Telescope", ""),
                new EntdeckerDaten(112, "F.", "Mullarllz", ""),
                new EntdeckerDaten(113, "R.", "Neuheuser", ""),
                new EntdeckerDaten(115, "G.", "Kovacs", ""),
                new EntdeckerDaten(118, "", "SuperWASP Project", ""),
                new EntdeckerDaten(121, "Gaspar", "Bakos", "HatNET"),
                new EntdeckerDaten(127, "F.", "Bouchy", ""),
                new EntdeckerDaten(128, "H.", "Jones", ""),
                new EntdeckerDaten(131, "Dante", "Minniti", ""),
                new EntdeckerDaten(132, "P.", "Kalas", ""),
                new EntdeckerDaten(133, "C.", "Marois", ""),
                new EntdeckerDaten(142, "Andrew W.", "Howard", "Planetenforscher"),
                new EntdeckerDaten(143, "James", "Dunlop", "Astronom"),
                new EntdeckerDaten(144, "", "Miley et al.", ""),
                new EntdeckerDaten(145, "Martin", "Fiedler", "Volkssternwarte Radebeul"),
                new EntdeckerDaten(146, "G.", "Hebrard", "Exo-Planeten Forscher"),
                new EntdeckerDaten(147, "Ch.", "Mordasini", "Exo-Planeten Forscher"),
                new EntdeckerDaten(148, "D.", "Segransan", "Exo-Planeten Forscher"),
                new EntdeckerDaten(149, "T.", "Forveille", "Exo-Planeten Forscher"),
                new EntdeckerDaten(150, "X.", "Delfosse", "Exo-Planeten Forscher"),
                new EntdeckerDaten(151, "S.-B.", "Qian", "Planetenforscher"),
                new EntdeckerDaten(153, "F. P.", "Leavenworth", ""),
                new EntdeckerDaten(154, "Edouard Jean-Marie", "Stephan", ""),
                new EntdeckerDaten(155, "Lewis", "Swift", ""),
                new EntdeckerDaten(157, "Nicolas Louis", "de Lacaille", ""),
                new EntdeckerDaten(158, "John Frederick William", "(J.F.W.) Herschel", ""),
                new EntdeckerDaten(159, "Giovanni Battista", "Hodierna", ""),
                new EntdeckerDaten(162, "Heinrich Louis", "d'Arrest", "Entdecker des Neptun"),
                new EntdeckerDaten(169, "L.", "Hebb", ""),
                new EntdeckerDaten(170, "Philibert Jacques", "Melotte", ""),
                new EntdeckerDaten(172, "Eugenio J.", "Rivera", ""),
                new EntdeckerDaten(173, "R.", "Wittenmyer", ""),
                new EntdeckerDaten(175, "L.", "Rogers", ""),
                new EntdeckerDaten(176, "S.", "Seager", ""),
                new EntdeckerDaten(177, "B.", "Bowler", ""),
                new EntdeckerDaten(178, "Gregory W.", "Henry", ""),
                new EntdeckerDaten(179, "M.", "Doellinger", ""),
                new EntdeckerDaten(180, "M.", "Hartmann", ""),
                new EntdeckerDaten(181, "L.", "Pasquini", ""),
                new EntdeckerDaten(182, "L.", "Girardi", ""),
                new EntdeckerDaten(183, "J.", "Carlberg", ""),
                new EntdeckerDaten(184, "S.", "Majewski", ""),
                new EntdeckerDaten(185, "", "Kepler Space Telescope", ""),
                new EntdeckerDaten(186, "David G.", "Koch", ""),
                new EntdeckerDaten(187, "William J.", "Borucki", ""),
                new EntdeckerDaten(188, "J.", "Rowe", ""),
                new EntdeckerDaten(189, "Edward W.", "Dunham", ""),
                new EntdeckerDaten(190, "J.", "Jenkins", ""),
                new EntdeckerDaten(191, "J.", "Schneider", ""),
                new EntdeckerDaten(192, "R.", "Dvorak", ""),
                new EntdeckerDaten(193, "H.", "Lammer", ""),
                new EntdeckerDaten(194, "K.", "Apps", ""),
                new EntdeckerDaten(195, "K.", "Clubb", ""),
                new EntdeckerDaten(196, "Jason T.", "Wright", ""),
                new EntdeckerDaten(197, "Ernst Wilhelm", "Tempel", ""),
                new EntdeckerDaten(198, "M. E.", "Schwamb", ""),
                new EntdeckerDaten(199, "Pamela", "Arriagada", ""),
                new EntdeckerDaten(200, "N.", "Murray", ""),
                new EntdeckerDaten(201, "A.", "Eggenberger", ""),
                new EntdeckerDaten(202, "C.", "Moutou", ""),
                new EntdeckerDaten(204, "Philip", "Gregory", ""),
                new EntdeckerDaten(205, "G.", "Torres", ""),
                new EntdeckerDaten(206, "J.", "Hartman", ""),
                new EntdeckerDaten(207, "A.", "Collier-Cameron", ""),
                new EntdeckerDaten(208, "D.", "Pollaco", ""),
                new EntdeckerDaten(209, "B.", "Loeillet", ""),
                new EntdeckerDaten(210, "G.", "Mandushev", ""),
                new EntdeckerDaten(211, "F. T.", "O'Donovan", ""),
                new EntdeckerDaten(212, "R.", "Alonso", ""),
                new EntdeckerDaten(214, "T.", "Barman", ""),
                new EntdeckerDaten(215, "J.", "Stys", ""),
                new EntdeckerDaten(216, "Jeff A.", "Valenti", ""),
                new EntdeckerDaten(217, "C.", "Johns-Krull", ""),
                new EntdeckerDaten(218, "K.", "Janes", ""),
                new EntdeckerDaten(219, "J.", "Heasley", ""),
                new EntdeckerDaten(223, "F.", "Pont", ""),
                new EntdeckerDaten(225, "E.", "Olsen", ""),
                new EntdeckerDaten(227, "Ch.", "Burke", ""),
                new EntdeckerDaten(228, "F.", "Summers", ""),
                new EntdeckerDaten(229, "Ron", "Bissinger", ""),
                new EntdeckerDaten(230, "D.", "Long", ""),
                new EntdeckerDaten(231, "P.", "Machalek", ""),
                new EntdeckerDaten(232, "B.", "Taylor", ""),
                new EntdeckerDaten(234, "S.", "O'Toole", ""),
                new EntdeckerDaten(235, "C.", "Mc Carthy", ""),
                new EntdeckerDaten(236, "J.", "Bailey", ""),
                new EntdeckerDaten(237, "A.", "Penny", ""),
                new EntdeckerDaten(238, "Stefano", "Meschiari", ""),
                new EntdeckerDaten(239, "Gregory", "Laughlin", ""),
                new EntdeckerDaten(240, "K.", "Batygin", ""),
                new EntdeckerDaten(241, "D.", "Ehrenreich", ""),
                new EntdeckerDaten(242, "A.", "Lecavelier Des Etangs", ""),
                new EntdeckerDaten(243, "J.-Ph.", "Beaulieu", ""),
                new EntdeckerDaten(244, "O.", "Grasset", ""),
                new EntdeckerDaten(245, "S.", "Marchi", ""),
                new EntdeckerDaten(246, "Michel", "Burnet", ""),
                new EntdeckerDaten(247, "I.", "Bond", ""),
                new EntdeckerDaten(248, "M.", "Jaroszynski", ""),
                new EntdeckerDaten(249, "N.", "Rattenbury", ""),
                new EntdeckerDaten(250, "D.", "Bennett", ""),
                new EntdeckerDaten(251, "T.", "Sumi", ""),
                new EntdeckerDaten(252, "A.", "Gould", ""),
                new EntdeckerDaten(253, "A.", "Zhou", ""),
                new EntdeckerDaten(254, "S.", "Dong", ""),
                new EntdeckerDaten(255, "S.", "Gaudi", ""),
                new EntdeckerDaten(256, "G.", "Christie", ""),
                new EntdeckerDaten(257, "N.", "Huelamo", ""),
                new EntdeckerDaten(258, "P.", "Figueira", ""),
                new EntdeckerDaten(259, "M.", "Guillon", ""),
                new EntdeckerDaten(260, "R.", "Azevedo", ""),
                new EntdeckerDaten(261, "M.", "Fernandez", ""),
                new EntdeckerDaten(262, "E.", "di Folco", ""),
                new EntdeckerDaten(263, "M.", "Esposito", ""),
                new EntdeckerDaten(264, "F.", "Galland", ""),
                new EntdeckerDaten(265, "W.", "Gieren", ""),
                new EntdeckerDaten(266, "G.", "Pietrzynski", ""),
                new EntdeckerDaten(267, "M.", "Ruiz", ""),
                new EntdeckerDaten(268, "S.", "Sousa", ""),
                new EntdeckerDaten(269, "M.", "Mugrauer", ""),
                new EntdeckerDaten(270, "A.", "Seifahrt", ""),
                new EntdeckerDaten(271, "Y.", "Alibert", ""),
                new EntdeckerDaten(272, "W.", "Benz", ""),
                new EntdeckerDaten(273, "A.", "Correia", ""),
                new EntdeckerDaten(274, "J.", "Laskar", ""),
                new EntdeckerDaten(275, "J.-L.", "Bertaux", ""),
                new EntdeckerDaten(276, "Jean-Pierre", "Sivan", ""),
                new EntdeckerDaten(277, "B.", "Mc Arthur", ""),
                new EntdeckerDaten(278, "Alan P.", "Boss", ""),
                new EntdeckerDaten(279, "D.", "Abouav", ""),
                new EntdeckerDaten(280, "K.", "Peek", ""),
                new EntdeckerDaten(281, "Hideyuki", "Izumiura", ""),
                new EntdeckerDaten(282, "Eri", "Toyota", ""),
                new EntdeckerDaten(283, "G.", "Lo Curto", ""),
                new EntdeckerDaten(284, "J.", "Clausen", ""),
                new EntdeckerDaten(285, "D.", "Sosnowska", ""),
                new EntdeckerDaten(286, "J.", "Eyken", ""),
                new EntdeckerDaten(287, "S.", "Mahadevan", ""),
                new EntdeckerDaten(288, "Eric B.", "Ford", ""),
                new EntdeckerDaten(289, "H.", "Ando", ""),
                new EntdeckerDaten(290, "Eiji", "Kambe", ""),
                new EntdeckerDaten(291, "B.", "Walp", ""),
                new EntdeckerDaten(292, "D.", "Pourbaix", ""),
                new EntdeckerDaten(293, "S.", "Robinson", ""),
                new EntdeckerDaten(294, "P.", "Driscoll", ""),
                new EntdeckerDaten(295, "G.", "Takeda", ""),
                new EntdeckerDaten(296, "J.", "Rodman", ""),
                new EntdeckerDaten(297, "B.", "Confino", ""),
                new EntdeckerDaten(298, "Jean-Luc", "Beuzit", ""),
                new EntdeckerDaten(299, "J.-M.", "Mariotti", ""),
                new EntdeckerDaten(300, "A.", "Ecuvillon", ""),
                new EntdeckerDaten(301, "G.", "Israelian", ""),
                new EntdeckerDaten(302, "J.", "Bean", ""),
                new EntdeckerDaten(303, "M.", "Liu", ""),
                new EntdeckerDaten(304, "V.", "Kashyap", ""),
                new EntdeckerDaten(305, "J.", "Drake", ""),
                new EntdeckerDaten(306, "S.", "Saar", ""),
                new EntdeckerDaten(307, "S.", "Schuh", ""),
                new EntdeckerDaten(308, "R.", "Janulis", ""),
                new EntdeckerDaten(309, "G.", "Rupprecht", ""),
                new EntdeckerDaten(310, "A.", "Chelli", ""),
                new EntdeckerDaten(311, "D.", "Paulson", ""),
                new EntdeckerDaten(312, "P.", "Weise", ""),
                new EntdeckerDaten(313, "A.", "Quirrenbach", ""),
                new EntdeckerDaten(314, "L.", "Freyhammer", ""),
                new EntdeckerDaten(315, "G.", "Drukier", ""),
                new EntdeckerDaten(316, "F.", "Benedict", ""),
                new EntdeckerDaten(317, "A.", "Armstrong", ""),
                new EntdeckerDaten(318, "A.", "Sozzetti", ""),
                new EntdeckerDaten(319, "G.", "Walker", ""),
                new EntdeckerDaten(320, "B.", "Campbell", ""),
                new EntdeckerDaten(321, "S.", "Yang", ""),
                new EntdeckerDaten(322, "", "HATNet Project", ""),
                new EntdeckerDaten(323, "M.", "Kuerster", ""),
                new EntdeckerDaten(324, "K.", "Dennel", ""),
                new EntdeckerDaten(325, "S.", "Dobereiner", ""),
                new EntdeckerDaten(326, "", "OGLE Project", ""),
                new EntdeckerDaten(327, "S.", "Jha", ""),
                new EntdeckerDaten(328, "S.", "Korzennik", ""),
                new EntdeckerDaten(329, "", "SOPHIE Consortium", ""),
                new EntdeckerDaten(330, "A.", "Niedzielski", ""),
                new EntdeckerDaten(331, "Coel", "Hellier", ""),
                new EntdeckerDaten(332, "D. R.", "Anderson", ""),
                new EntdeckerDaten(333, "I.", "Skillen", ""),
                new EntdeckerDaten(334, "E.", "Simpson", ""),
                new EntdeckerDaten(335, "R. G.", "West", ""),
                new EntdeckerDaten(336, "T. A.", "Lister", ""),
                new EntdeckerDaten(337, "J.", "Dittman", ""),
                new EntdeckerDaten(338, "", "XO Project", ""),
                new EntdeckerDaten(339, "", "TrES Project", ""),
                new EntdeckerDaten(340, "", "SWEEPS Project", ""),
                new EntdeckerDaten(341, "S. E.", "Thorsett", ""),
                new EntdeckerDaten(342, "I.", "Snellen", ""),
                new EntdeckerDaten(343, "J.", "Koppenhoefer", ""),
                new EntdeckerDaten(344, "D.", "Weldrake", ""),
                new EntdeckerDaten(345, "J.", "Lee", ""),
                new EntdeckerDaten(346, "M.", "Fitzgerald", ""),
                new EntdeckerDaten(347, "J.", "Janczak", ""),
                new EntdeckerDaten(348, "T.", "Harrison", ""),
                new EntdeckerDaten(349, "B.-O.", "Demory", ""),
                new EntdeckerDaten(350, "K.", "Todorov", ""),
                new EntdeckerDaten(351, "Kevin L.", "Luhman", ""),
                new EntdeckerDaten(352, "K. K.", "McLeod", ""),
                new EntdeckerDaten(353, "Stephen A.", "Shectman", ""),
                new EntdeckerDaten(355, "Mercedes", "Lopez-Morales", ""),
                new EntdeckerDaten(356, "B.", "Smalley", ""),
                new EntdeckerDaten(357, "M.", "Gillon", ""),
                new EntdeckerDaten(358, "P.", "Maxed", ""),
                new EntdeckerDaten(359, "A. H. M. J.", "Triaud", ""),
                new EntdeckerDaten(360, "S.", "Benley", ""),
                new EntdeckerDaten(361, "B.", "Enoch", ""),
                new EntdeckerDaten(362, "A.", "Smith", ""),
                new EntdeckerDaten(363, "J.", "Southwoerh", ""),
                new EntdeckerDaten(364, "Hiroki", "Harakawa", ""),
                new EntdeckerDaten(365, "Shigeru", "Ida", ""),
                new EntdeckerDaten(366, "Masashi", "Omiya", ""),
                new EntdeckerDaten(367, "Yasunori", "Hori", ""),
                new EntdeckerDaten(368, "I.", "Boisse", ""),
                new EntdeckerDaten(369, "P. F. L.", "Maxted", ""),
                new EntdeckerDaten(370, "I.", "Mc Donald", ""),
                new EntdeckerDaten(371, "R.", "Street", ""),
                new EntdeckerDaten(372, "S.", "Barros", ""),
                new EntdeckerDaten(373, "Nicolas Louis", "Lacaille", ""),
                new EntdeckerDaten(374, "Nader", "Haghighipour", ""),
                new EntdeckerDaten(375, "Philip W.", "Lucas", ""),
                new EntdeckerDaten(376, "P.", "Borde", ""),
                new EntdeckerDaten(377, "M.", "Deleuil", ""),
                new EntdeckerDaten(378, "J.", "Cabrera", ""),
                new EntdeckerDaten(379, "B.", "Tingley", ""),
                new EntdeckerDaten(380, "H.", "Bruntt", ""),
                new EntdeckerDaten(381, "M.", "Olliier", ""),
                new EntdeckerDaten(382, "R.", "Diaz", ""),
                new EntdeckerDaten(383, "Sz.", "Csizmadia", ""),
                new EntdeckerDaten(384, "M.", "Fridlund", ""),
                new EntdeckerDaten(385, "D.", "Andolfi", ""),
                new EntdeckerDaten(386, "E.", "Uenher", ""),
                new EntdeckerDaten(387, "A.", "Bonomo", ""),
                new EntdeckerDaten(388, "A.", "Sanerne", ""),
                new EntdeckerDaten(389, "J.-C.", "Gazzano", ""),
                new EntdeckerDaten(390, "V.", "Joergens", ""),
                new EntdeckerDaten(391, "A.", "Mueller", ""),
                new EntdeckerDaten(392, "R.", "Jayawardhana", ""),
                new EntdeckerDaten(393, "D.", "Lafreniere", ""),
                new EntdeckerDaten(394, "M.", "Kerwijk", ""),
                new EntdeckerDaten(395, "Jack J.", "Lissauer", ""),
                new EntdeckerDaten(396, "S.", "Nunos", ""),
                new EntdeckerDaten(397, "George", "Abell", ""),
                new EntdeckerDaten(398, "E. P.", "Hubble", ""),
                new EntdeckerDaten(399, "Fritz", "Zwicky", ""),
                new EntdeckerDaten(400, "R. G.", "Harrington", ""),
                new EntdeckerDaten(402, "", "HARPS Project", ""),
                new EntdeckerDaten(403, "K.", "Beuermann", ""),
                new EntdeckerDaten(404, "F.", "Hessman", ""),
                new EntdeckerDaten(405, "S.", "Dreizler", ""),
                new EntdeckerDaten(406, "T.", "Marsh", ""),
                new EntdeckerDaten(407, "S.", "Parsons", ""),
                new EntdeckerDaten(408, "M.", "Muterspaugh", ""),
                new EntdeckerDaten(409, "B.", "Lane", ""),
                new EntdeckerDaten(410, "S.", "Kulkarni", ""),
                new EntdeckerDaten(411, "M.", "Colavita", ""),
                new EntdeckerDaten(412, "W.", "Hartkopf", ""),
                new EntdeckerDaten(413, "M.", "Williamson", ""),
                new EntdeckerDaten(414, "M.", "Ireland", ""),
                new EntdeckerDaten(415, "A.", "Kraus", ""),
                new EntdeckerDaten(416, "F.", "Martinache", ""),
                new EntdeckerDaten(417, "N.", "Law", ""),
                new EntdeckerDaten(418, "L.", "Hillebrand", ""),
                new EntdeckerDaten(419, "Claudius", "Ptolemaeus", ""),
                new EntdeckerDaten(420, "W.-P.", "Liao", ""),
                new EntdeckerDaten(421, "L.-Y.", "Zhu", ""),
                new EntdeckerDaten(422, "Z.-B.", "Dai", ""),
                new EntdeckerDaten(423, "R.", "Klement", ""),
                new EntdeckerDaten(424, "Th.", "Henning", ""),
                new EntdeckerDaten(425, "Guillermo", "Torres", ""),
                new EntdeckerDaten(426, "David", "Charbonneau", "Planetenforscher TrES-Team"),
                new EntdeckerDaten(428, "David W.", "Latham", "Planetenforscher TrES-Team"),
                new EntdeckerDaten(429, "David G.", "Monet", ""),
                new EntdeckerDaten(431, "B.", "Zuckerman", ""),
                new EntdeckerDaten(432, "Quinn M.", "Konopacky", ""),
                new EntdeckerDaten(433, "Bruce", "Macintosh", ""),
                new EntdeckerDaten(434, "S.", "Curiel", ""),
                new EntdeckerDaten(435, "J.", "Canto", ""),
                new EntdeckerDaten(436, "L.", "Georgiev", ""),
                new EntdeckerDaten(437, "C.", "Chavez", ""),
                new EntdeckerDaten(438, "A.", "Poveda", ""),
                new EntdeckerDaten(439, "S.", "Geier", ""),
                new EntdeckerDaten(440, "H.", "Edelmann", ""),
                new EntdeckerDaten(441, "U.", "Heber", ""),
                new EntdeckerDaten(442, "L.", "Morales-Rueda", ""),
                new EntdeckerDaten(443, "K.", "Alsubai", ""),
                new EntdeckerDaten(444, "N.", "Parley", ""),
                new EntdeckerDaten(445, "D.", "Bramich", ""),
                new EntdeckerDaten(446, "P.", "Sorensen", ""),
                new EntdeckerDaten(447, "I.", "Han", ""),
                new EntdeckerDaten(448, "K.", "Kim", ""),
                new EntdeckerDaten(449, "D.", "Mkrtichian", ""),
                new EntdeckerDaten(450, "G.", "Valyavin", ""),
                new EntdeckerDaten(451, "O.", "Tamuz", ""),
                new EntdeckerDaten(452, "P.", "Barge", ""),
                new EntdeckerDaten(453, "A.", "Baglin", ""),
                new EntdeckerDaten(454, "M.", "Auvergne", ""),
                new EntdeckerDaten(455, "D.", "Frail", ""),
                new EntdeckerDaten(456, "", "N2K Consortium", ""),
                new EntdeckerDaten(457, "A.", "Santerne", ""),
                new EntdeckerDaten(458, "C.", "Gry", ""),
                new EntdeckerDaten(459, "S.", "Reffert", ""),
                new EntdeckerDaten(460, "C.", "Bergmann", ""),
                new EntdeckerDaten(461, "", "AAPS Project", "Anglo-Australian Planet Search Project"),
                new EntdeckerDaten(462, "", "MOA Project", "Microlensing Observations in Astrophysics Project"),
                new EntdeckerDaten(463, "O.", "Fakhouri", ""),
                new EntdeckerDaten(464, "E.", "Han", ""),
                new EntdeckerDaten(465, "Y.", "Feng", ""),
                new EntdeckerDaten(466, "N.", "Piskunov", ""),
                new EntdeckerDaten(467, "", "Hubble Space Telescope", ""),
                new EntdeckerDaten(468, "", "Magellan Planet Search Program", ""),
                new EntdeckerDaten(469, "", "Okayama Planet Search Program (OPSP)", ""),
                new EntdeckerDaten(470, "R.", "Schwarz", ""),
                new EntdeckerDaten(471, "A. D.", "Schwope", ""),
                new EntdeckerDaten(472, "J.", "Vogel", ""),
                new EntdeckerDaten(473, "V. S.", "Dhillon", ""),
                new EntdeckerDaten(474, "T. R.", "Marsh", ""),
                new EntdeckerDaten(475, "C.", "Copperwheat", ""),
                new EntdeckerDaten(476, "S. P.", "Littlefair", ""),
                new EntdeckerDaten(477, "G.", "Kanbach", ""),
                new EntdeckerDaten(478, "David R.", "Rodriguez", ""),
                new EntdeckerDaten(479, "Carl", "Melis", ""),
                new EntdeckerDaten(480, "Inseok", "Song", ""),
                new EntdeckerDaten(481, "M.-G.", "Park", ""),
                new EntdeckerDaten(482, "Jae Woo", "Lee", ""),
                new EntdeckerDaten(483, "V.", "Batista", ""),
                new EntdeckerDaten(484, "Yoon-Hyun", "Ryu", ""),
                new EntdeckerDaten(485, "Heon-Young", "Chang", ""),
                new EntdeckerDaten(486, "David M.", "Kipping", ""),
                new EntdeckerDaten(487, "Adam J.", "Burgasser", ""),
                new EntdeckerDaten(488, "Y.-J.", "Liu", ""),
                new EntdeckerDaten(489, "Michael C.", "Cushing", ""),
                new EntdeckerDaten(490, "J. Davy", "Kirkpatrick", ""),
                new EntdeckerDaten(491, "M.", "Bailes", ""),
                new EntdeckerDaten(492, "S. D.", "Bates", ""),
                new EntdeckerDaten(493, "V.", "Bhalerao", ""),
                new EntdeckerDaten(495, "Lewis A.", "Swift", ""),
                new EntdeckerDaten(496, "Laurance R.", "Doyle", "SETI, USA"),
                new EntdeckerDaten(497, "S.", "Gettel", ""),
                new EntdeckerDaten(498, "S.", "Charpinet", ""),
                new EntdeckerDaten(499, "G.", "Fontaine", ""),
                new EntdeckerDaten(500, "P.", "Brassard", ""),
                new EntdeckerDaten(501, "Steve B.", "Howell", ""),
                new EntdeckerDaten(502, "Stephen T.", "Bryson", ""),
                new EntdeckerDaten(503, "Francois", "Fressin", ""),
                new EntdeckerDaten(504, "William F.", "Welsh", ""),
                new EntdeckerDaten(505, "Jerome A.", "Orosz", ""),
                new EntdeckerDaten(507, "Daniel C.", "Fabrycky", ""),
                new EntdeckerDaten(508, "Morgan D. J.", "Hollis", ""),
                new EntdeckerDaten(509, "Sreekumar T.", "Balan", ""),
                new EntdeckerDaten(510, "Greg", "Lever", ""),
                new EntdeckerDaten(511, "Ofer", "Lahav", ""),
                new EntdeckerDaten(512, "", "TERMS Project", "Transit Ephemeris Refinement and Monitoring Survey"),
                new EntdeckerDaten(513, "J. Zachary", "Gazak", ""),
                new EntdeckerDaten(514, "David", "Nesvorny", ""),
                new EntdeckerDaten(515, "Lars A.", "Buchhave", ""),
                new EntdeckerDaten(516, "Allan R.", "Schmitt", ""),
                new EntdeckerDaten(517, "Monika", "Lendl", ""),
                new EntdeckerDaten(518, "E.", "Bachelet", ""),
                new EntdeckerDaten(519, "L.", "Abe", ""),
                new EntdeckerDaten(520, "", "HATSouth Survey", ""),
                new EntdeckerDaten(521, "K.", "Penev", ""),
                new EntdeckerDaten(522, "D.", "Bayliss", ""),
                new EntdeckerDaten(523, "Thomas G.", "Beatty", ""),
                new EntdeckerDaten(524, "Joshua", "Pepper", ""),
                new EntdeckerDaten(525, "Robert J.", "Siverd", ""),
                new EntdeckerDaten(526, "Giovanni Domenico", "Maraldi", ""),
                new EntdeckerDaten(527, "Jean-Philippe Loys", "de Cheseaux", ""),
                new EntdeckerDaten(528, "Teruyuki", "Hirano", ""),
                new EntdeckerDaten(529, "Norio", "Narita", ""),
                new EntdeckerDaten(530, "M.", "Cappetta", ""),
                new EntdeckerDaten(531, "R. P.", "Saglia", ""),
                new EntdeckerDaten(532, "J. L.", "Birkby", ""),
                new EntdeckerDaten(533, "L. A.", "Almeida", ""),
                new EntdeckerDaten(534, "F.", "Jablonski", ""),
                new EntdeckerDaten(535, "C. V.", "Rodrigues", ""),
                new EntdeckerDaten(536, "Xavier", "Dumusque", ""),
                new EntdeckerDaten(537, "Veselin B.", "Kostov", ""),
                new EntdeckerDaten(538, "Tobias", "Hinse", ""),
                new EntdeckerDaten(539, "Zlatan", "Tsvetanov", ""),
                new EntdeckerDaten(540, "J.", "Carson", ""),
                new EntdeckerDaten(541, "C.", "Thalmann", ""),
                new EntdeckerDaten(542, "M.", "Janson", "")
                );
        
        // Rows are batched in list order; all several hundred of them are sent by the single
        // execute below.
        for (EntdeckerDaten eintrag : daten) {
            insertQuery.set(tabelle.id, eintrag.id())
                        .set(tabelle.vorname, eintrag.vorname())
                        .set(tabelle.nachname, eintrag.nachname())
                        .set(tabelle.fachgebiet, eintrag.beschreibung())
                    .addBatch();
        }
        
        // The logged count is whatever execute reports for the whole batch; it is not compared
        // with the list size, so a difference would only show up in the log.
        long anzahlEingefuegte = insertQuery.execute();
        logger.info(anzahlEingefuegte + " Basis-Entdecker erfolgreich in die Datenbank geschrieben.");
    }

}
