/*
 * Holds five tables, one per voting category, each in its own tab with the same six localized
 * columns. Callers fill them through the set...TableData methods, which replace the whole content,
 * and may then call resizeColumnWidth; the table getters let a click handler be attached to each
 * table. The column constants are shared with the click handler, which reads the object name from
 * column 0 when column 5 is clicked.
 */
package de.elrovan.hauptprogramm.voting;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.components.jtable.JTableExtended;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Die Top-10 der Votings in fünf Reitern (Exoplaneten, Alien-Welten, Deep-Sky, Sonnensystem,
 * Bilder). Jede Zeile zeigt Objekt, Kategorie, Benutzer, Land, Datum und ein Info-Symbol; ein Klick
 * auf das Symbol öffnet das Objekt in der Datenbank.
 */
public final class VotingDialog extends Basisdialog {

    /**
     * Spalte mit dem Objektnamen.
     */
    public static final int SPALTE_OBJEKT = 0;

    /**
     * Spalte mit dem Info-Symbol.
     */
    public static final int SPALTE_INFO = 5;

    /**
     * The order of these keys defines the column order, so SPALTE_OBJEKT and SPALTE_INFO must keep
     * pointing at the object and info positions here, 0 and 5.
     */
    private static final String[] SPALTEN_SCHLUESSEL = { "h_voting_spalte_objekt", "h_voting_spalte_kategorie",
            "h_voting_spalte_benutzer", "h_voting_spalte_land", "h_voting_spalte_datum", "h_voting_spalte_info" };

    private final JTableExtended exoplanetTable;
    private final JTableExtended alienWorldTable;
    private final JTableExtended deepSkyTable;
    private final JTableExtended sunSystemTable;
    private final JTableExtended pictureTable;

    public VotingDialog() {
        super(BasisdialogId.HAUPTPROGRAMM_VOTING);
        // The dialog is hidden on close, so the tables and their data survive until it is shown
        // again.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        setTitle(i18n.getString("h_voting_overview"));

        // Each table gets its own model from erzeugeTabelle; the tabs below follow the order
        // exoplanets, alien worlds, deep sky, sun system, pictures.
        exoplanetTable = erzeugeTabelle();
        alienWorldTable = erzeugeTabelle();
        deepSkyTable = erzeugeTabelle();
        sunSystemTable = erzeugeTabelle();
        pictureTable = erzeugeTabelle();

        // Die Reiter tragen die Namen der Voting-Kategorien.
        final JTabbedPane reiter = new JTabbedPane();
        reiter.addTab(i18n.getString("db_voting_category_EXOPLANET"), new JScrollPane(exoplanetTable));
        reiter.addTab(i18n.getString("db_voting_category_ALIEN_HOME"), new JScrollPane(alienWorldTable));
        reiter.addTab(i18n.getString("db_voting_category_DEEP_SKY"), new JScrollPane(deepSkyTable));
        reiter.addTab(i18n.getString("db_voting_category_SUN_SYSTEM"), new JScrollPane(sunSystemTable));
        reiter.addTab(i18n.getString("db_voting_category_PICTURE"), new JScrollPane(pictureTable));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(reiter, BorderLayout.CENTER);
        getGuiDesigner().addComponent(reiter, false);

        // The dialog starts at a fixed 760 by 330 pixels, centered on the screen.
        setSize(new Dimension(760, 330));
        setLocationRelativeTo(null);
    }

    private JTableExtended erzeugeTabelle() {
        // Headers are localized once, when the table is created.
        final Object[] spalten = new Object[SPALTEN_SCHLUESSEL.length];
        for (int i = 0; i < spalten.length; i++) {
            spalten[i] = i18n.getString(SPALTEN_SCHLUESSEL[i]);
        }
        // Tables start with zero rows; rows are added only by setzeDaten.
        final DefaultTableModel model = new DefaultTableModel(spalten, 0) {
            @Override
            public Class<?> getColumnClass(final int spalte) {
                // Das Info-Symbol wird als Bild gezeichnet, alles andere als Text.
                return spalte == SPALTE_INFO ? Icon.class : Object.class;
            }
        };
        final JTableExtended tabelle = new JTableExtended(model);
        tabelle.disableDragColumns();
        tabelle.disableEditMode();
        // Rows are at least 20 pixels high, so the icons fit even when the look and feel's default
        // height is lower.
        tabelle.setRowHeight(Math.max(tabelle.getRowHeight(), 20));
        getGuiDesigner().addComponent(tabelle, false);
        return tabelle;
    }

    private static void setzeDaten(final JTableExtended tabelle, final List<List<Object>> zeilen) {
        final DefaultTableModel model = (DefaultTableModel) tabelle.getModel();
        // Clearing first makes each call a full replacement rather than an append; an empty list
        // leaves the table empty.
        model.setRowCount(0);
        for (final List<Object> zeile : zeilen) {
            // Each inner list is one row in column order, with an Icon at index 5 for the symbol
            // column.
            model.addRow(zeile.toArray());
        }
    }

    /**
     * Passt jede Spalte aller Tabellen an ihren breitesten Inhalt (oder die Überschrift) an.
     */
    public void resizeColumnWidth() {
        for (final JTableExtended tabelle : new JTableExtended[] { exoplanetTable, alienWorldTable, deepSkyTable,
                sunSystemTable, pictureTable }) {
            for (int spalte = 0; spalte < tabelle.getColumnCount(); spalte++) {
                final TableColumn column = tabelle.getColumnModel().getColumn(spalte);
                // The header is measured too, so a column is never narrower than its title.
                final TableCellRenderer kopfRenderer = tabelle.getTableHeader().getDefaultRenderer();
                final Component kopf = kopfRenderer.getTableCellRendererComponent(tabelle, column.getHeaderValue(), false,
                        false, 0, spalte);
                int breite = kopf.getPreferredSize().width;
                for (int zeile = 0; zeile < tabelle.getRowCount(); zeile++) {
                    final Component zelle = tabelle.prepareRenderer(tabelle.getCellRenderer(zeile, spalte), zeile, spalte);
                    breite = Math.max(breite, zelle.getPreferredSize().width);
                }
                // For example, a 60-pixel header and a widest cell of 140 pixels give a preferred
                // width of 150; the extra 10 pixels are padding.
                column.setPreferredWidth(breite + 10);
            }
        }
    }

    public JTableExtended getExoplanetTable() {
        return exoplanetTable;
    }

    public JTableExtended getAlienWorldTable() {
        return alienWorldTable;
    }

    public JTableExtended getDeepSkyTable() {
        return deepSkyTable;
    }

    public JTableExtended getSunSystemTable() {
        return sunSystemTable;
    }

    public JTableExtended getPictureTable() {
        return pictureTable;
    }

    public void setExoplanetTableData(final List<List<Object>> zeilen) {
        setzeDaten(exoplanetTable, zeilen);
    }

    public void setAlienTableData(final List<List<Object>> zeilen) {
        setzeDaten(alienWorldTable, zeilen);
    }

    public void setDeepSkyTableData(final List<List<Object>> zeilen) {
        setzeDaten(deepSkyTable, zeilen);
    }

    public void setSunSystemTableData(final List<List<Object>> zeilen) {
        setzeDaten(sunSystemTable, zeilen);
    }

    public void setPictureTableData(final List<List<Object>> zeilen) {
        setzeDaten(pictureTable, zeilen);
    }
}
