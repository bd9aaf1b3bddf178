/*
 * Mouse listener for one voting table. It maps a click to a row and column, reacts only to the
 * info column, reads that row's object name and asks the database module to jump to it. The module
 * is either the one given at construction or, if that was null, the one the loader starts or shows
 * again.
 */
package de.elrovan.hauptprogramm.voting;

import de.elrovan.datenbank.api.IStart;
import de.elrovan.guidesigner.components.jtable.JTableExtended;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;

/**
 * Ein Klick auf das Info-Symbol einer Zeile der Voting-Übersicht öffnet die Datenbank und springt
 * zum Objekt dieser Zeile.
 */
public final class VotingTableIconClickHandler extends MouseAdapter {

    private final IStart dbService;
    private final DatenbankModulStarter dbLoader;
    private final VotingDialog dialog;
    private final JTableExtended table;

    /**
     * @param dbService das bereits gestartete Datenbankmodul oder null, dann startet es dbLoader
     * @param dbLoader startet das Datenbankmodul
     * @param dialog die Voting-Übersicht, für das Protokoll
     * @param table die Tabelle, auf die geklickt wird
     */
    public VotingTableIconClickHandler(final IStart dbService,
                                       final DatenbankModulStarter dbLoader,
                                       final VotingDialog dialog,
                                       final JTableExtended table) {
        this.dbService = dbService;
        this.dbLoader = dbLoader;
        this.dialog = dialog;
        this.table = table;
    }

    @Override
    public void mouseClicked(final MouseEvent event) {
        final int zeile = table.rowAtPoint(event.getPoint());
        final int spalte = table.columnAtPoint(event.getPoint());
        // Nur das Info-Symbol reagiert.
        if (zeile < 0 || spalte < 0 || table.convertColumnIndexToModel(spalte) != VotingDialog.SPALTE_INFO) {
            return;
        }
        // The row is converted to the model index as well, so a sorted view still yields the
        // object that was clicked.
        final Object objekt = table.getModel().getValueAt(table.convertRowIndexToModel(zeile), VotingDialog.SPALTE_OBJEKT);
        if (objekt == null) {
            return;
        }
        // With a null dbService, every click goes through the loader, which creates the module
        // once and afterwards only shows it again.
        final IStart datenbank = dbService != null ? dbService : dbLoader.starteDatenbank();
        try {
            datenbank.springeZuObjekt(objekt.toString());
        } catch (final SQLException e) {
            // SQL failures are only logged through the dialog's logger; the user gets no message
            // here.
            dialog.getLogger().error(e);
        }
    }
}
