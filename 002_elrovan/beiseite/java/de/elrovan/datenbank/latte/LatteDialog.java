/*
 * Builds the main analysis window and hands every control to outside code, which wires the
 * behaviour. initComponents creates the toolbar (north), the chart (center), the transit list with
 * its action buttons (east) and a status line (south). The dialog registers no listeners of its
 * own except the F1 binding, so control flows from the getters into listeners attached elsewhere.
 * Most action controls start disabled and stay so until outside code enables them; setSectors is
 * the only method here that changes an enabled state, and it gates buttonLoad. WrapFlowLayout
 * makes the toolbar's reported height grow when its controls wrap onto extra rows.
 */
package de.elrovan.datenbank.latte;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * GUI-Dialog for LATTE light curve analysis.
 * Layout: toolbar top | chart center | transit list + buttons right | status bottom
 */
public class LatteDialog extends Basisdialog {

    // Toolbar – data selection
    private JTextField textFieldTicId;
    private JComboBox<Integer> comboBoxSector;
    private JButton buttonFindSectors;
    private JButton buttonLoad;

    // Toolbar – view / chart controls
    private JButton buttonZoomIn;
    private JButton buttonZoomOut;
    private JButton buttonResetZoom;
    private JButton buttonFilterSpikes;
    private JButton buttonCleanPulsation;
    private JToggleButton toggleBinning;
    private JComboBox<String> comboBoxBinFactor;
    private JToggleButton toggleMarkTransit;

    // Labels
    private JLabel labelTicId;
    private JLabel labelSector;
    private JLabel labelStatus;

    // Center – chart
    private JPanel chartContainer;
    private ChartPanel chartPanel;

    // Right panel – transit list and controls
    private DefaultListModel<String> listModelTransits;
    private JList<String> listTransits;
    private JButton buttonAddTransitManual;
    private JButton buttonRemoveTransit;
    private JButton buttonClearTransits;
    private JButton buttonJumpTransit;
    private JButton buttonGeneratePdf;
    private JButton buttonPyanetiExport;
    private JButton buttonBls;
    private JButton buttonVetting;

    // Menu bar
    private JMenuItem menuItemHelp;

    public LatteDialog() {
        // Passing null makes setLocationRelativeTo centre the dialog on the screen instead of over
        // a parent window.
        this(null);
    }

    public LatteDialog(Frame parent) {
        super(BasisdialogId.DATENBANK_LATTE);
        initComponents();
        // Size is set before setLocationRelativeTo so the centring is computed from the final
        // 1350x750 size.
        setSize(new Dimension(1350, 750));
        setMinimumSize(new Dimension(850, 520));
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setTitle(getI18n().getString("db_gui210"));

        // Menu bar
        JMenuBar menuBar = new JMenuBar();
        JMenu menuHelp = new JMenu(getI18n().getString("db_gui290"));
        menuItemHelp = new JMenuItem(getI18n().getString("db_gui291"));
        // The accelerator is bound to the menu bar; the root-pane binding below calls doClick on
        // the same item, so F1 reaches its action listeners while the dialog window has focus.
        menuItemHelp.setAccelerator(KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0));
        menuHelp.add(menuItemHelp);
        menuBar.add(menuHelp);
        setJMenuBar(menuBar);

        // F1 keyboard shortcut on dialog
        getRootPane().registerKeyboardAction(e -> menuItemHelp.doClick(),
                KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        getContentPane().setLayout(new BorderLayout(5, 5));

        // ---- Toolbar (North) ----
        JPanel toolbar = new JPanel(new WrapFlowLayout(FlowLayout.LEFT, 6, 6));
        toolbar.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));

        labelTicId = new JLabel(getI18n().getString("db_gui211"));
        toolbar.add(labelTicId);
        // The field starts filled with a TIC id, so the find-sectors button can be used without
        // typing one first.
        textFieldTicId = new JTextField("261136679", 10);
        toolbar.add(textFieldTicId);

        buttonFindSectors = new JButton(getI18n().getString("db_gui229"));
        buttonFindSectors.setToolTipText(getI18n().getString("db_gui230"));
        toolbar.add(buttonFindSectors);

        labelSector = new JLabel(getI18n().getString("db_gui212"));
        toolbar.add(labelSector);
        comboBoxSector = new JComboBox<>();
        toolbar.add(comboBoxSector);

        buttonLoad = new JButton(getI18n().getString("db_gui213"));
        // Stays disabled until setSectors supplies at least one sector to load.
        buttonLoad.setEnabled(false);
        toolbar.add(buttonLoad);

        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(new JSeparator(SwingConstants.VERTICAL));
        toolbar.add(Box.createHorizontalStrut(10));

        buttonZoomIn = new JButton(getI18n().getString("db_gui217"));
        toolbar.add(buttonZoomIn);
        buttonZoomOut = new JButton(getI18n().getString("db_gui218"));
        toolbar.add(buttonZoomOut);
        buttonResetZoom = new JButton(getI18n().getString("db_gui219"));
        toolbar.add(buttonResetZoom);

        buttonFilterSpikes = new JButton(getI18n().getString("db_gui253"));
        buttonFilterSpikes.setToolTipText(getI18n().getString("db_gui254"));
        buttonFilterSpikes.setEnabled(false);
        toolbar.add(buttonFilterSpikes);

        buttonCleanPulsation = new JButton(getI18n().getString("db_gui333"));
        buttonCleanPulsation.setToolTipText(getI18n().getString("db_gui334"));
        buttonCleanPulsation.setEnabled(false);
        toolbar.add(buttonCleanPulsation);

        toggleBinning = new JToggleButton(getI18n().getString("db_gui255"));
        toggleBinning.setToolTipText(getI18n().getString("db_gui256"));
        toggleBinning.setEnabled(false);
        toolbar.add(toggleBinning);
        // The entries are display strings, so code reading the chosen factor has to parse the
        // text; changing the format here changes what that code sees.
        comboBoxBinFactor = new JComboBox<>(new String[]{"2x", "5x", "7x", "10x"});
        comboBoxBinFactor.setSelectedItem("5x");
        comboBoxBinFactor.setEnabled(false);
        comboBoxBinFactor.setToolTipText(getI18n().getString("db_gui256"));
        toolbar.add(comboBoxBinFactor);

        buttonBls = new JButton(getI18n().getString("db_gui259"));
        buttonBls.setToolTipText(getI18n().getString("db_gui260"));
        buttonBls.setEnabled(false);
        toolbar.add(buttonBls);

        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(new JSeparator(SwingConstants.VERTICAL));
        toolbar.add(Box.createHorizontalStrut(10));

        toggleMarkTransit = new JToggleButton(getI18n().getString("db_gui232"));
        toggleMarkTransit.setToolTipText(getI18n().getString("db_gui233"));
        toggleMarkTransit.setEnabled(false);
        toolbar.add(toggleMarkTransit);

        getContentPane().add(toolbar, BorderLayout.NORTH);

        // ---- Center – chart ----
        chartContainer = new JPanel(new BorderLayout());
        chartContainer.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 5));
        // The panel created here is the one kept for good; later charts go into it through
        // setChart instead of a new panel being added.
        chartPanel = LatteChartFactory.createChartPanel(null,
                getI18n().getString("db_gui210"),
                getI18n().getString("db_gui215"),
                getI18n().getString("db_gui216"));
        chartContainer.add(chartPanel, BorderLayout.CENTER);
        getContentPane().add(chartContainer, BorderLayout.CENTER);

        // ---- Right panel – transit list and controls ----
        JPanel rightPanel = new JPanel(new BorderLayout(5, 5));
        rightPanel.setBorder(BorderFactory.createEmptyBorder(6, 4, 6, 6));
        // Under BorderLayout.EAST only the preferred width of 280 counts; the 0 height is ignored
        // because the panel is stretched to the available height.
        rightPanel.setPreferredSize(new Dimension(280, 0));

        JPanel transitListPanel = new JPanel(new BorderLayout(4, 4));
        transitListPanel.setBorder(BorderFactory.createTitledBorder(getI18n().getString("db_gui231")));
        listModelTransits = new DefaultListModel<>();
        listTransits = new JList<>(listModelTransits);
        // Only one entry can be selected at a time, so a selected index always points to a single
        // transit.
        listTransits.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        transitListPanel.add(new JScrollPane(listTransits), BorderLayout.CENTER);
        rightPanel.add(transitListPanel, BorderLayout.CENTER);

        JPanel transitControlPanel = new JPanel();
        transitControlPanel.setLayout(new BoxLayout(transitControlPanel, BoxLayout.Y_AXIS));

        buttonAddTransitManual = new JButton(getI18n().getString("db_gui234"));
        // Every child of this Y_AXIS BoxLayout uses the same centre alignment; mixed alignments
        // would shift buttons sideways against each other.
        buttonAddTransitManual.setAlignmentX(Component.CENTER_ALIGNMENT);
        // An unbounded maximum width lets BoxLayout stretch each button to the panel's width,
        // while the height is capped at 30 so the buttons don't grow vertically.
        buttonAddTransitManual.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        buttonAddTransitManual.setEnabled(false);

        buttonRemoveTransit = new JButton(getI18n().getString("db_gui235"));
        buttonRemoveTransit.setAlignmentX(Component.CENTER_ALIGNMENT);
        buttonRemoveTransit.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        buttonRemoveTransit.setEnabled(false);

        buttonClearTransits = new JButton(getI18n().getString("db_gui236"));
        buttonClearTransits.setAlignmentX(Component.CENTER_ALIGNMENT);
        buttonClearTransits.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        buttonClearTransits.setEnabled(false);

        buttonJumpTransit = new JButton(getI18n().getString("db_gui246"));
        buttonJumpTransit.setAlignmentX(Component.CENTER_ALIGNMENT);
        buttonJumpTransit.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        buttonJumpTransit.setEnabled(false);

        buttonVetting = new JButton(getI18n().getString("db_gui272"));
        buttonVetting.setAlignmentX(Component.CENTER_ALIGNMENT);
        buttonVetting.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        buttonVetting.setEnabled(false);

        buttonGeneratePdf = new JButton(getI18n().getString("db_gui237"));
        buttonGeneratePdf.setAlignmentX(Component.CENTER_ALIGNMENT);
        buttonGeneratePdf.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        buttonGeneratePdf.setEnabled(false);

        buttonPyanetiExport = new JButton(getI18n().getString("db_gui284"));
        buttonPyanetiExport.setAlignmentX(Component.CENTER_ALIGNMENT);
        buttonPyanetiExport.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
        buttonPyanetiExport.setEnabled(false);

        transitControlPanel.add(buttonAddTransitManual);
        transitControlPanel.add(Box.createVerticalStrut(4));
        transitControlPanel.add(buttonRemoveTransit);
        transitControlPanel.add(Box.createVerticalStrut(4));
        transitControlPanel.add(buttonClearTransits);
        transitControlPanel.add(Box.createVerticalStrut(4));
        transitControlPanel.add(buttonJumpTransit);
        transitControlPanel.add(Box.createVerticalStrut(4));
        transitControlPanel.add(buttonVetting);
        transitControlPanel.add(Box.createVerticalStrut(8));
        transitControlPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        transitControlPanel.add(Box.createVerticalStrut(8));
        transitControlPanel.add(buttonGeneratePdf);
        transitControlPanel.add(Box.createVerticalStrut(4));
        transitControlPanel.add(buttonPyanetiExport);

        rightPanel.add(transitControlPanel, BorderLayout.SOUTH);
        getContentPane().add(rightPanel, BorderLayout.EAST);

        // ---- Status bar (South) ----
        JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 6));
        labelStatus = new JLabel(getI18n().getString("db_gui292"));
        statusBar.add(labelStatus);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
    }

    // ---- Public setters / getters ----

    public void setSectors(List<Integer> sectors) {
        DefaultComboBoxModel<Integer> model = new DefaultComboBoxModel<>();
        if (sectors != null) {
            for (Integer s : sectors) {
                model.addElement(s);
            }
        }
        comboBoxSector.setModel(model);
        buttonLoad.setEnabled(model.getSize() > 0);
    }

    public JButton getButtonFindSectors() { return buttonFindSectors; }
    public JButton getButtonLoad() { return buttonLoad; }
    public JButton getButtonZoomIn() { return buttonZoomIn; }
    public JButton getButtonZoomOut() { return buttonZoomOut; }
    public JButton getButtonResetZoom() { return buttonResetZoom; }
    public JButton getButtonFilterSpikes() { return buttonFilterSpikes; }
    public JButton getButtonCleanPulsation() { return buttonCleanPulsation; }
    public JToggleButton getToggleBinning() { return toggleBinning; }
    public JComboBox<String> getComboBoxBinFactor() { return comboBoxBinFactor; }
    public JToggleButton getToggleMarkTransit() { return toggleMarkTransit; }
    public JTextField getTextFieldTicId() { return textFieldTicId; }
    public JComboBox<Integer> getComboBoxSector() { return comboBoxSector; }
    public JList<String> getListTransits() { return listTransits; }
    public DefaultListModel<String> getListModelTransits() { return listModelTransits; }
    public ChartPanel getChartPanel() { return chartPanel; }
    public JButton getButtonAddTransitManual() { return buttonAddTransitManual; }
    public JButton getButtonRemoveTransit() { return buttonRemoveTransit; }
    public JButton getButtonClearTransits() { return buttonClearTransits; }
    public JButton getButtonJumpTransit() { return buttonJumpTransit; }
    public JButton getButtonGeneratePdf() { return buttonGeneratePdf; }
    public JButton getButtonPyanetiExport() { return buttonPyanetiExport; }
    public JButton getButtonVetting() { return buttonVetting; }
    public JButton getButtonBls() { return buttonBls; }
    public JMenuItem getMenuItemHelp() { return menuItemHelp; }
    public JLabel getLabelStatus() { return labelStatus; }

    /**
     * Swaps the chart shown in the existing chartPanel; layout and container stay unchanged.
     */
    public void setChart(JFreeChart chart) {
        chartPanel.setChart(chart);
    }

    /**
     * Overwrites the whole status line; earlier text is not kept.
     */
    public void setStatusText(String text) {
        labelStatus.setText(text);
    }

    /**
     * Simple FlowLayout subclass that wraps — used for the toolbar when the window is narrow.
     */
    private static class WrapFlowLayout extends FlowLayout {

        WrapFlowLayout(int align, int hgap, int vgap) {
            super(align, hgap, vgap);
        }

        @Override
        public Dimension preferredLayoutSize(Container target) {
            return computeSize(target, true);
        }

        @Override
        public Dimension minimumLayoutSize(Container target) {
            return computeSize(target, false);
        }

        /**
         * Simulates the row breaks that FlowLayout makes and returns the total height they need.
         * Example: availableWidth 400, three visible components 150 wide and 25 high, hgap 6 and
         * vgap 6. The third component breaks the row at x=312, so y becomes 31. The final y is 31
         * + 25 + 8 (insets) + 12 = 76.
         */
        private Dimension computeSize(Container target, boolean preferred) {
            // Holds the AWT tree lock, as layout calculations do, so the component list can't
            // change during the loop.
            synchronized (target.getTreeLock()) {
                int maxWidth = target.getWidth();
                // Before the toolbar is first laid out its width is 0; treating that as unlimited
                // puts everything on one row instead of breaking after every component.
                if (maxWidth == 0) {
                    maxWidth = Integer.MAX_VALUE;
                }
                Insets insets = target.getInsets();
                // Subtracts the insets and one gap on each side, matching the margins FlowLayout
                // leaves when it places the rows.
                int availableWidth = maxWidth - (insets.left + insets.right + getHgap() * 2);
                int x = 0, y = 0, rowHeight = 0;
                int n = target.getComponentCount();
                for (int i = 0; i < n; i++) {
                    Component comp = target.getComponent(i);
                    // Hidden components take neither width nor gap, just as FlowLayout skips them
                    // when placing components.
                    if (comp.isVisible()) {
                        Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
                        // The x > 0 check keeps a component wider than the whole row on the
                        // current row, so it doesn't start an empty row first.
                        if (x + d.width > availableWidth && x > 0) {
                            x = 0;
                            y += rowHeight + getVgap();
                            rowHeight = 0;
                        }
                        x += d.width + getHgap();
                        rowHeight = Math.max(rowHeight, d.height);
                    }
                }
                // Adds the last row, which the loop never closes, plus the vertical insets and a
                // gap above and below.
                y += rowHeight + insets.top + insets.bottom + getVgap() * 2;
                // The width returned is maxWidth, which is unlimited before the first layout;
                // BorderLayout.NORTH ignores preferred width and stretches the toolbar anyway.
                return new Dimension(maxWidth, y);
            }
        }
    }
}
