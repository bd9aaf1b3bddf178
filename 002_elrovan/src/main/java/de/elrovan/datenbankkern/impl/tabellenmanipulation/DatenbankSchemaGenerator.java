/*
 * Rebuilds the database schema by sending plain SQL strings to the injected IDatenbankverbinder
 * through its query method. erstelleSchemaNeu runs three steps in a fixed order: it drops every
 * listed table, runs each create statement supplied by Create, and then replaces the indexes,
 * which can only be built once their tables exist. The class keeps no state besides the connector,
 * and each step can also be called on its own. An SQLException stops the sequence at the failing
 * statement, and this class does not undo the statements already sent.
 */
package de.elrovan.datenbankkern.impl.tabellenmanipulation;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;

import java.sql.SQLException;
import java.util.List;

/**
 * Generiert auf Anfrage das Schema neu und erstellt Indexe.
 */
public final class DatenbankSchemaGenerator {

    /**
     * Every statement goes through this connector, and the class never opens or closes it, so the
     * caller manages its lifecycle.
     */
    private final IDatenbankverbinder datenbankverbinder;

    public DatenbankSchemaGenerator(final IDatenbankverbinder datenbankverbinder) {
        this.datenbankverbinder = datenbankverbinder;
    }

    public void erstelleSchemaNeu() throws SQLException {
        this.entferneAlleTabellen();
        this.erstelleAlleTabellen();
        this.erstelleIndexes();
    }

    /**
     * Entfernt alte Indexe und erstellt die aktuellen Indexe.
     */
    public void erstelleIndexes() throws SQLException {
        // The IF EXISTS clause lets each DROP INDEX succeed on a database that never had that
        // index, for example right after erstelleAlleTabellen.
        this.datenbankverbinder.query("DROP INDEX objektnamen IF EXISTS;");
        this.datenbankverbinder.query("CREATE INDEX idx_objektnamen_datenid ON namen (namen, datenid);");
        this.datenbankverbinder.query("DROP INDEX objektnamenids IF EXISTS;");
        this.datenbankverbinder.query("CREATE INDEX idx_objektnamen_id ON namen (namen, id);");
        this.datenbankverbinder.query("DROP INDEX entdeckerids IF EXISTS;");
        this.datenbankverbinder.query("CREATE INDEX idx_entdeckername_id ON Entdecker (nachname, id);");
        this.datenbankverbinder.query("DROP INDEX entdeckungsmethodenids IF EXISTS;");
    }

    public void erstelleAlleTabellen() throws SQLException {
        // The statements run one by one in the order Create returns them, with no reordering, and
        // an empty list creates nothing.
        for (final String sqlCreate : Create.getTabellenCreateStatements()) {
            this.datenbankverbinder.query(sqlCreate);
        }
    }

    public void entferneAlleTabellen() throws SQLException {
        // Every table is listed before the tables it references: the pht_eb tables, notizen,
        // habitable_zone, gaia_stars, namen, zt and the other leading entries point at daten, and
        // objekttypen points at kategorie.
        final List<String> tables = List.of("pht_eb_candidate_tags", "pht_eb_candidates", "pht_eb_candidate_pages",
                "pht_eb_candidate_tce", "notizen", "habitable_zone", "gaia_stars", "objektalter", "namen",
                "ztentdecker", "zt", "daten", "bilder", "Entdecker", "entdeckungsmethode", "sternhaufenform",
                "nebelform", "spektraltyp", "spektraltyp2", "galaxienform", "galaxienart", "lumin", "objekttypen",
                "kategorie", "Sternbilder", "dbversion", "pht_transit_matches");

        for (final String table : tables) {
            // Table names come from the fixed list above and never from input, and IF EXISTS skips
            // a missing table, so this also works on an empty database.
            this.datenbankverbinder.query("DROP TABLE " + table + " IF EXISTS;");
        }
    }
}
