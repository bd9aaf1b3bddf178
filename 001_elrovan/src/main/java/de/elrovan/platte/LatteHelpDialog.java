/*
 * Builds a help window with two read-only tables filled from localized strings: a short controls
 * table and a longer features table split into groups. Each table sits under a bold heading, above
 * a right-aligned close button. Both tables come from buildReadOnlyTable, which blocks editing,
 * fixes the column order and sets the widths. Each caller then sets its own row height, and the
 * features table adds taller group-header rows and a renderer that styles headers, indents items
 * and stripes rows. The close button and the Escape key both dispose the window, and the getters
 * hand out the components built during construction.
 */
package de.elrovan.platte;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.util.Set;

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
 * UI for the help dialog showing keyboard controls and features.
 */
public class LatteHelpDialog extends Basisdialog {

    /**
     * Assigned once by initComponents during construction and returned unchanged by the getters at
     * the end of the class.
     */
    private JTable tableControls;
    private JTable tableFeatures;
    private JButton buttonClose;

    public LatteHelpDialog() {
        super(BasisdialogId.DATENBANK_LATTE);
        initComponents();
    }

    private void initComponents() {
        setTitle(getI18n().getString("platte_gui84"));
        // The size is set before setLocationRelativeTo(null), so centering on the screen uses the
        // 980x800 size; the minimum size stops resizing below 760x560.
        setSize(980, 800);
        setMinimumSize(new Dimension(760, 560));
        setLocationRelativeTo(null);
        getContentPane().setLayout(new BorderLayout(10, 10));

        // ── content panel ──────────────────────────────────────────────
        JPanel panelContent = new JPanel();
        panelContent.setLayout(new BoxLayout(panelContent, BoxLayout.Y_AXIS));
        panelContent.setBorder(BorderFactory.createEmptyBorder(12, 14, 8, 14));

        // Controls section
        JLabel labelControls = new JLabel(getI18n().getString("platte_gui85"));
        labelControls.setFont(labelControls.getFont().deriveFont(Font.BOLD, 13f));
        // Every child of the BoxLayout panel uses LEFT_ALIGNMENT, because BoxLayout lines children
        // up by their alignmentX and a child with a different value would shift the others
        // sideways.
        labelControls.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        panelContent.add(labelControls);
        panelContent.add(Box.createVerticalStrut(6));

        tableControls = createControlsTable();
        JScrollPane scrollControls = new JScrollPane(tableControls);
        scrollControls.setPreferredSize(new Dimension(910, 216));
        // Capping the controls pane at 216 px while the features pane has no maximum means extra
        // height from enlarging the window goes only to the features table.
        scrollControls.setMaximumSize(new Dimension(Short.MAX_VALUE, 216));
        scrollControls.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
        panelContent.add(scrollControls);

        panelContent.add(Box.createVerticalStrut(14));

        // Features section
        JLabel labelFeatures = new JLabel(getI18n().getString("platte_gui86"));
        labelFeatures.setFont(labelFeatures.getFont().deriveFont(Font.BOLD, 13f));
        labelFeatures.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        panelContent.add(labelFeatures);
        panelContent.add(Box.createVerticalStrut(6));

        tableFeatures = createFeaturesTable();
        JScrollPane scrollFeatures = new JScrollPane(tableFeatures);
        scrollFeatures.setPreferredSize(new Dimension(910, 440));
        scrollFeatures.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
        panelContent.add(scrollFeatures);

        getContentPane().add(panelContent, BorderLayout.CENTER);

        // ── button panel ───────────────────────────────────────────────
        JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 8));
        buttonClose = new JButton(getI18n().getString("platte_gui74"));
        // dispose releases the window; the Escape binding registered just below runs the same
        // action, and WHEN_IN_FOCUSED_WINDOW makes it fire whichever child holds the focus.
        buttonClose.addActionListener(e -> dispose());
        panelButtons.add(buttonClose);
        getContentPane().add(panelButtons, BorderLayout.SOUTH);

        // ── key bindings ───────────────────────────────────────────────
        getRootPane().registerKeyboardAction(
            e -> dispose(),
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );
    }

    // ── table builders ─────────────────────────────────────────────────

    private JTable createControlsTable() {
        String[] cols = {getI18n().getString("platte_gui87"), getI18n().getString("platte_gui88")};
        Object[][] data = {
            {getI18n().getString("platte_gui90"),   getI18n().getString("platte_gui91")},
            {getI18n().getString("platte_gui92"),   getI18n().getString("platte_gui93")},
            {getI18n().getString("platte_gui94"),   getI18n().getString("platte_gui95")},
            {getI18n().getString("platte_gui96"),   getI18n().getString("platte_gui97")},
            {getI18n().getString("platte_gui98"),   getI18n().getString("platte_gui99")},
            {getI18n().getString("platte_gui100"),  getI18n().getString("platte_gui101")},
            {getI18n().getString("platte_gui227"),  getI18n().getString("platte_gui228")},
            {getI18n().getString("platte_gui102"),  getI18n().getString("platte_gui103")},
        };
        // The first column asks for 240 px, and buildReadOnlyTable caps its minimum at 200; the 21
        // px row height then replaces the 24 px height set inside buildReadOnlyTable.
        JTable table = buildReadOnlyTable(cols, data, 240);
        table.setRowHeight(21);
        return table;
    }

    private JTable createFeaturesTable() {
        String[] cols = {getI18n().getString("platte_gui89"), getI18n().getString("platte_gui88")};

        // rows used as group headers (rendered differently)
        Set<Integer> headerRows = Set.of(0, 7, 12, 21, 30);

        // Each index in headerRows must be the first row of a group. The groups hold 7, 5, 9, 9
        // and 8 rows, so they start at 0, 7, 12, 21 and 30, in a table of 38 rows. Adding or
        // removing a row shifts every later header, so the set must change with it.
        Object[][] data = {
            // Group 1
            {getI18n().getString("platte_gui207"), getI18n().getString("platte_gui208")},
            {getI18n().getString("platte_gui104"),  getI18n().getString("platte_gui105")},
            {getI18n().getString("platte_gui106"),  getI18n().getString("platte_gui107")},
            {getI18n().getString("platte_gui108"),  getI18n().getString("platte_gui109")},
            {getI18n().getString("platte_gui110"), getI18n().getString("platte_gui111")},
            {getI18n().getString("platte_gui112"),  getI18n().getString("platte_gui113")},
            {getI18n().getString("platte_gui122"),  getI18n().getString("platte_gui123")},
            // Group 2
            {getI18n().getString("platte_gui209"),getI18n().getString("platte_gui210")},
            {getI18n().getString("platte_gui114"),  getI18n().getString("platte_gui115")},
            {getI18n().getString("platte_gui139"),  getI18n().getString("platte_gui140")},
            {getI18n().getString("platte_gui145"),  getI18n().getString("platte_gui146")},
            {getI18n().getString("platte_gui190"), getI18n().getString("platte_gui191")},
            // Group 3
            {getI18n().getString("platte_gui211"), getI18n().getString("platte_gui212")},
            {getI18n().getString("platte_gui64"),   getI18n().getString("platte_gui202")},
            {getI18n().getString("platte_gui65"),   getI18n().getString("platte_gui203")},
            {getI18n().getString("platte_gui196"),         getI18n().getString("platte_gui197")},
            {getI18n().getString("platte_gui66"), getI18n().getString("platte_gui204")},
            {getI18n().getString("platte_gui131"),  getI18n().getString("platte_gui205")},
            {getI18n().getString("platte_gui133"), getI18n().getString("platte_gui206")},
            {getI18n().getString("platte_gui182"), getI18n().getString("platte_gui183")},
            {getI18n().getString("platte_gui174"), getI18n().getString("platte_gui175")},
            // Group 4
            {getI18n().getString("platte_gui239"),    getI18n().getString("platte_gui240")},
            {getI18n().getString("platte_gui213"),    getI18n().getString("platte_gui214")},
            {getI18n().getString("platte_gui162"),     getI18n().getString("platte_gui163")},
            {getI18n().getString("platte_gui194"),    getI18n().getString("platte_gui195")},
            {getI18n().getString("platte_gui164"),   getI18n().getString("platte_gui165")},
            {getI18n().getString("platte_gui166"),   getI18n().getString("platte_gui167")},
            {getI18n().getString("platte_gui168"), getI18n().getString("platte_gui169")},
            {getI18n().getString("platte_gui170"), getI18n().getString("platte_gui171")},
            {getI18n().getString("platte_gui192"),  getI18n().getString("platte_gui193")},
            // Group 5
            {getI18n().getString("platte_gui172"), getI18n().getString("platte_gui173")},
            {getI18n().getString("platte_gui215"), getI18n().getString("platte_gui216")},
            {getI18n().getString("platte_gui176"), getI18n().getString("platte_gui177")},
            {getI18n().getString("platte_gui178"),        getI18n().getString("platte_gui179")},
            {getI18n().getString("platte_gui118"),  getI18n().getString("platte_gui119")},
            {getI18n().getString("platte_gui120"),getI18n().getString("platte_gui121")},
            {getI18n().getString("platte_gui153"),      getI18n().getString("platte_gui154")},
            {getI18n().getString("platte_gui160"), getI18n().getString("platte_gui161")},
        };

        // buildReadOnlyTable puts its own renderer on column 0; the assignment further down
        // replaces it for this table.
        JTable table = buildReadOnlyTable(cols, data, 390);
        // The uniform height must come before the per-row loop, because JTable.setRowHeight(int)
        // discards any per-row heights already set and would drop header rows back to 23 px.
        table.setRowHeight(23);

        // apply taller row height for group header rows
        for (int row : headerRows) {
            table.setRowHeight(row, 25);
        }

        // custom renderer: styles group-header rows differently from normal rows
        DefaultTableCellRenderer rowRenderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value,
                    boolean isSelected, boolean hasFocus, int row, int column) {
                // The renderer is a single label reused for every cell, and its setBackground and
                // setForeground also become its remembered unselected colours. Each branch
                // therefore sets colours, font and border on every call, so one row's style is not
                // carried into the next cell painted.
                Component c = super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
                // row is the view index, which matches the data index because no sorter is
                // installed. Header rows get the same tinted background whether selected or not,
                // with bold 12 pt names and bold italic 11 pt descriptions.
                if (headerRows.contains(row)) {
                    c.setBackground(new Color(230, 238, 250));
                    if (column == 0) {
                        c.setForeground(new Color(25, 55, 115));
                        c.setFont(c.getFont().deriveFont(Font.BOLD, 12f));
                    } else {
                        c.setForeground(new Color(60, 90, 140));
                        c.setFont(c.getFont().deriveFont(Font.BOLD | Font.ITALIC, 11f));
                    }
                    // The empty border replaces the border set by super. The left inset is 8 px on
                    // a header name and 14 px on an ordinary name, so items sit indented under
                    // their group header.
                    if (c instanceof JLabel) {
                        ((JLabel) c).setBorder(BorderFactory.createEmptyBorder(0, column == 0 ? 8 : 4, 0, 4));
                    }
                } else {
                    if (column == 0) {
                        c.setFont(c.getFont().deriveFont(Font.BOLD, 12f));
                        c.setForeground(new Color(30, 30, 30));
                    } else {
                        c.setFont(c.getFont().deriveFont(Font.PLAIN, 12f));
                        c.setForeground(new Color(60, 60, 60));
                    }
                    // Stripes follow row parity, header rows included: even rows are white and odd
                    // rows tinted. Selected cells keep the selection background that super chose.
                    if (!isSelected) {
                        c.setBackground(row % 2 == 0 ? Color.WHITE : new Color(248, 250, 253));
                    }
                    if (c instanceof JLabel) {
                        ((JLabel) c).setBorder(BorderFactory.createEmptyBorder(0, column == 0 ? 14 : 4, 0, 4));
                    }
                }
                return c;
            }
        };

        // The same instance serves both columns, so every cell of the features table goes through
        // the header and stripe logic above.
        table.getColumnModel().getColumn(0).setCellRenderer(rowRenderer);
        table.getColumnModel().getColumn(1).setCellRenderer(rowRenderer);

        return table;
    }

    /**
     * Builds a table on a model that refuses edits, allowing one selected row and a fixed column
     * order. Callers pass the first column's preferred width and may then override the 24 px row
     * height.
     */
    private JTable buildReadOnlyTable(String[] cols, Object[][] data, int firstColWidth) {
        DefaultTableModel model = new DefaultTableModel(data, cols) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Returning false for every cell stops a double-click or typing from opening an
                // editor on the localized text.
                return false;
            }
        };

        JTable table = new JTable(model);
        table.setRowHeight(24);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With reordering off, view columns 0 and 1 stay on the data columns that the widths and
        // renderers here and in the callers are set for.
        table.getTableHeader().setReorderingAllowed(false);

        // first column: key/feature name
        table.getColumnModel().getColumn(0).setPreferredWidth(firstColWidth);
        // The minimum width is the preferred width capped at 200: both 240 for controls and 390
        // for features give 200.
        table.getColumnModel().getColumn(0).setMinWidth(Math.min(firstColWidth, 200));
        table.getColumnModel().getColumn(1).setPreferredWidth(520);

        DefaultTableCellRenderer boldRenderer = new DefaultTableCellRenderer();
        boldRenderer.setFont(boldRenderer.getFont().deriveFont(Font.BOLD));
        table.getColumnModel().getColumn(0).setCellRenderer(boldRenderer);

        return table;
    }

    // ── getters ────────────────────────────────────────────────────────

    public JTable getTableControls() { return tableControls; }
    /**
     * Each getter returns the instance built in the constructor, so changes made through it show
     * in the open dialog.
     */
    public JTable getTableFeatures() { return tableFeatures; }
    public JButton getButtonClose()  { return buttonClose;   }
}
