/*
 * Shows a modal-free help window with two read-only two-column tables, one for mouse and keyboard
 * controls and one for features, filled entirely from localized strings. initComponents stacks the
 * two titled tables vertically and adds a close button. Both tables are built by
 * buildReadOnlyTable and differ only in their rows and first-column width. The close button and
 * the Escape key both dispose the dialog, and the getters expose the finished components.
 */
package de.elrovan.datenbank.latte;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Hilfe-/Info-Dialog für LATTE.
 * Zeigt Hinweise zur Bedienung und eine technische Feature-Übersicht.
 */
public class LatteHelpDialog extends Basisdialog {

    private JTable tableControls;
    private JTable tableFeatures;
    private JButton buttonClose;

    public LatteHelpDialog() {
        // It uses the same BasisdialogId as the main LATTE dialog, so it reads its strings through
        // the same getI18n source.
        super(BasisdialogId.DATENBANK_LATTE);
        initComponents();
    }

    private void initComponents() {
        setTitle(getI18n().getString("db_gui293"));
        setSize(780, 650);
        setMinimumSize(new Dimension(640, 480));
        // The null argument centres the window on the screen; it comes after setSize so the
        // centring uses the 780x650 size.
        setLocationRelativeTo(null);
        getContentPane().setLayout(new BorderLayout(10, 10));

        // Main content with two sections
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(12, 14, 8, 14));

        // Section 1: Mouse / keyboard controls
        JLabel labelControls = new JLabel(getI18n().getString("db_gui294"));
        labelControls.setFont(labelControls.getFont().deriveFont(java.awt.Font.BOLD, 13f));
        // Every child of the Y_AXIS BoxLayout is left-aligned; one child with a different
        // alignment would shift the others horizontally.
        labelControls.setAlignmentX(Component.LEFT_ALIGNMENT);
        contentPanel.add(labelControls);
        contentPanel.add(Box.createVerticalStrut(6));

        tableControls = createControlsTable();
        JScrollPane scrollControls = new JScrollPane(tableControls);
        // The two scroll panes share a width of 740, and the features pane is given 240 instead of
        // 180 because it has ten rows against seven.
        scrollControls.setPreferredSize(new Dimension(740, 180));
        scrollControls.setAlignmentX(Component.LEFT_ALIGNMENT);
        contentPanel.add(scrollControls);

        contentPanel.add(Box.createVerticalStrut(14));

        // Section 2: Technical features
        JLabel labelFeatures = new JLabel(getI18n().getString("db_gui295"));
        labelFeatures.setFont(labelFeatures.getFont().deriveFont(java.awt.Font.BOLD, 13f));
        labelFeatures.setAlignmentX(Component.LEFT_ALIGNMENT);
        contentPanel.add(labelFeatures);
        contentPanel.add(Box.createVerticalStrut(6));

        tableFeatures = createFeaturesTable();
        JScrollPane scrollFeatures = new JScrollPane(tableFeatures);
        scrollFeatures.setPreferredSize(new Dimension(740, 240));
        scrollFeatures.setAlignmentX(Component.LEFT_ALIGNMENT);
        contentPanel.add(scrollFeatures);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        // Close button
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 8));
        buttonClose = new JButton(getI18n().getString("db_gui283"));
        // dispose releases the window, so the dialog can't be shown again after it is closed; a
        // new instance has to be created.
        buttonClose.addActionListener(e -> dispose());
        buttonPanel.add(buttonClose);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Escape key closes dialog
        getRootPane().registerKeyboardAction(e -> dispose(),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    private JTable createControlsTable() {
        final String[] columnNames = {
            getI18n().getString("db_gui296"),
            getI18n().getString("db_gui297")
        };
        // Each row pairs one key string for the first column with one key string for the
        // description column, and every row holds exactly as many cells as there are column names.
        Object[][] data = {
            {getI18n().getString("db_gui299"), getI18n().getString("db_gui300")},
            {getI18n().getString("db_gui301"), getI18n().getString("db_gui302")},
            {getI18n().getString("db_gui303"), getI18n().getString("db_gui304")},
            {getI18n().getString("db_gui305"), getI18n().getString("db_gui306")},
            {getI18n().getString("db_gui307"), getI18n().getString("db_gui308")},
            {getI18n().getString("db_gui309"), getI18n().getString("db_gui310")},
            {getI18n().getString("db_gui311"), getI18n().getString("db_gui312")}
        };
        return buildReadOnlyTable(columnNames, data, 220);
    }

    private JTable createFeaturesTable() {
        final String[] columnNames = {
            getI18n().getString("db_gui298"),
            getI18n().getString("db_gui297")
        };
        Object[][] data = {
            {getI18n().getString("db_gui313"), getI18n().getString("db_gui314")},
            {getI18n().getString("db_gui315"), getI18n().getString("db_gui316")},
            {getI18n().getString("db_gui317"), getI18n().getString("db_gui318")},
            {getI18n().getString("db_gui319"), getI18n().getString("db_gui320")},
            {getI18n().getString("db_gui321"), getI18n().getString("db_gui322")},
            {getI18n().getString("db_gui323"), getI18n().getString("db_gui324")},
            {getI18n().getString("db_gui325"), getI18n().getString("db_gui326")},
            {getI18n().getString("db_gui327"), getI18n().getString("db_gui328")},
            {getI18n().getString("db_gui329"), getI18n().getString("db_gui330")},
            {getI18n().getString("db_gui331"), getI18n().getString("db_gui332")}
        };
        return buildReadOnlyTable(columnNames, data, 170);
    }

    /**
     * Builds a table whose cells can't be edited and whose first column is held to a narrow key
     * column. Example: firstColumnWidth 220 gives a preferred width of 220 and a maximum of 280,
     * so when the window widens, the extra space goes to the second column, whose preferred width
     * is 520.
     */
    private JTable buildReadOnlyTable(String[] columnNames, Object[][] data, int firstColumnWidth) {
        // Overriding isCellEditable to return false makes double-clicks select a cell instead of
        // opening an editor.
        DefaultTableModel model = new DefaultTableModel(data, columnNames) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        JTable table = new JTable(model);
        table.setRowHeight(24);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With reordering disabled, the first column, which carries its own renderer, stays at the
        // left edge.
        table.getTableHeader().setReorderingAllowed(false);
        table.getColumnModel().getColumn(0).setPreferredWidth(firstColumnWidth);
        table.getColumnModel().getColumn(0).setMaxWidth(firstColumnWidth + 60);
        table.getColumnModel().getColumn(1).setPreferredWidth(520);

        // Bold renderer for the first column to make it look like a key.
        DefaultTableCellRenderer boldRenderer = new DefaultTableCellRenderer();
        boldRenderer.setFont(boldRenderer.getFont().deriveFont(java.awt.Font.BOLD));
        table.getColumnModel().getColumn(0).setCellRenderer(boldRenderer);

        return table;
    }

    /**
     * The tables are fully filled in the constructor, so the getters return finished components.
     */
    public JTable getTableControls() { return tableControls; }
    public JTable getTableFeatures() { return tableFeatures; }
    public JButton getButtonClose() { return buttonClose; }
}
