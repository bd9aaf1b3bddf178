/*
 * Fills and shows the voting ranking dialog with the top entries of five categories fetched from
 * the VotingService. The constructor builds the dialog and attaches a VotingTableIconClickHandler
 * to each of its five tables. showDialog loads the data once, turning each VotingDtoV1 into a row
 * of six cells, and marks it loaded only after a run without exceptions. A failed load is logged
 * and the dialog stays hidden, so the next showDialog call tries again.
 */
package de.elrovan.hauptprogramm.voting;

import de.elrovan.datenbank.api.IStart;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.components.jtable.JTableExtended;
import de.elrovan.guidesigner.icons.IconPoolDefault;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;
import de.elrovan.web.connector.voting.VotingCategory;
import de.elrovan.web.connector.voting.VotingDtoV1;
import de.elrovan.web.connector.voting.VotingService;

import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class VotingDialogControler {

    private final ILogging logger;

    private final VotingService votingservice;
    private final VotingDialog dialog;
    private final ISprachcontainer i18n;
    private final DatenbankModulStarter dbLoader;

    /**
     * Passed to each table's click handler when the constructor builds the handlers.
     */
    private IStart dbService;
    /**
     * Set only after a load without exceptions; while false, each showDialog call loads all
     * categories again.
     */
    private boolean dataLoaded;

    public VotingDialogControler(final VotingService votingservice,
            final DatenbankModulStarter dbLoader) {
        if (votingservice == null) {
            throw new IllegalArgumentException("votingService is null");
        }
        if (dbLoader == null) {
            throw new IllegalArgumentException("moduleLoader is null");
        }

        this.logger = LoggingFactory.getLoggerForClass(VotingDialogControler.class);
        this.votingservice = votingservice;
        this.dialog = new VotingDialog();
        this.i18n = SprachcontainerFabrik.getSprachcontainer();
        this.dbLoader = dbLoader;
        // Listeners are attached once here, so the tables keep them across repeated showDialog
        // calls.
        addIconClickListener();
    }

    /**
     * Each of the five tables gets its own handler instance bound to that table.
     */
    private void addIconClickListener() {
        this.dialog.getAlienWorldTable()
                .addMouseListener(createTableMouseListener(this.dialog.getAlienWorldTable()));
        this.dialog.getDeepSkyTable()
                .addMouseListener(createTableMouseListener(this.dialog.getDeepSkyTable()));
        this.dialog.getExoplanetTable()
                .addMouseListener(createTableMouseListener(this.dialog.getExoplanetTable()));
        this.dialog.getPictureTable()
                .addMouseListener(createTableMouseListener(this.dialog.getPictureTable()));
        this.dialog.getSunSystemTable()
                .addMouseListener(createTableMouseListener(this.dialog.getSunSystemTable()));
    }

    public void showDialog() {
        if (!this.dataLoaded) {
            this.logger.debug("row count <1");
            if (loadData()) {
                this.dataLoaded = true;
            } else {
                // Returning before setVisible keeps the dialog hidden after a failed load.
                return;
            }
        } else {
            this.logger.debug("row count >=1");
        }

        this.dialog.setVisible(true);
        // Queued on the Swing event thread, so the column widths are computed after the events
        // from setVisible that are already pending.
        SwingUtilities.invokeLater(() -> this.dialog.resizeColumnWidth());
    }

    /**
     * Categories load one after another; an exception in any fetch skips the rest and returns
     * false, while tables filled before it keep their new data.
     */
    private boolean loadData() {
        try {
            final List<List<Object>> tableData1 =
                    getTableData(VotingCategory.EXOPLANET);
            // A null result means no entries; the table is then left unchanged rather than
            // cleared.
            if (tableData1 != null) {
                this.dialog.setExoplanetTableData(tableData1);
            }
            final List<List<Object>> tableData2 =
                    getTableData(VotingCategory.ALIEN_HOME);
            if (tableData2 != null) {
                this.dialog.setAlienTableData(tableData2);
            }
            final List<List<Object>> tableData3 =
                    getTableData(VotingCategory.DEEP_SKY);
            if (tableData3 != null) {
                this.dialog.setDeepSkyTableData(tableData3);
            }
            final List<List<Object>> tableData4 =
                    getTableData(VotingCategory.SUN_SYSTEM);
            if (tableData4 != null) {
                this.dialog.setSunSystemTableData(tableData4);
            }
            final List<List<Object>> tableData5 =
                    getTableData(VotingCategory.PICTURE);
            if (tableData5 != null) {
                this.dialog.setPictureTableData(tableData5);
            }
            return true;
        } catch (final Exception exception) {
            // Logged through the dialog's logger with the localised text for the key
            // h_voting_fehler1.
            this.dialog.getLogger().error(
                    this.i18n.getString("h_voting_fehler1"),
                    exception);
            return false;
        }
    }

    private MouseListener createTableMouseListener(final JTableExtended table) {
        return new VotingTableIconClickHandler(this.dbService,
                this.dbLoader,
                this.dialog,
                table);
    }

    private List<List<Object>> getTableData(
            final VotingCategory category) {
        // Fetches the top entries of one category; a null list and an empty list both become null
        // here.
        final List<VotingDtoV1> votings = this.votingservice.getTop10(category);

        final List<List<Object>> linesTmp;
        if (votings == null || votings.isEmpty()) {
            linesTmp = null;
        } else {

            this.logger.debug("category " + category + " results in "
                    + votings.size() + " entries");

            linesTmp = new java.util.ArrayList<>();
            for (final VotingDtoV1 voting : votings) {
                linesTmp.add(transformToLine(voting));
            }
        }
        return linesTmp;
    }

    private List<Object> transformToLine(final VotingDtoV1 from) {
        // Cell order: object name, localised category, user name, country code, localised creation
        // date, info icon.
        final List<Object> to = new ArrayList<>();
        to.add(from.getObjectName());
        // The category text comes from the language container under the key "db_voting_category_"
        // followed by the category.
        to.add(this.i18n
                .getString("db_voting_category_" + from.getCategory()));
        to.add(from.getUsername());
        // A null country code becomes an empty string, so this cell is never null.
        if (from.getCountryCode() == null) {
            to.add("");
        } else {
            to.add(from.getCountryCode());
        }
        to.add(this.i18n.toLocalisedDate(from.getCreated(), 1));
        to.add(IconPoolDefault.INFO.getImageIcon());
        return to;
    }

}
