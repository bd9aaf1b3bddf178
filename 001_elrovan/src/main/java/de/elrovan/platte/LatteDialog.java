/*
 * Builds the light-curve viewer window: a wrapping toolbar at the top, the flux/time chart in the
 * centre, a transit list with editing and export buttons on the right, and a status line at the
 * bottom. The dialog has no event handling of its own apart from F1; a controller gets the
 * buttons, combos, list model and chart panel through the getters and attaches its listeners
 * there. setSectors fills the sector combo and enables Load, and the is…Selected/getSelected…
 * methods read that combo back. Most actions start disabled, and only buttonLoad is enabled
 * anywhere in this class (in setSectors).
 */
package de.elrovan.platte;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.platte.charts.LatteChartFactory;
import de.elrovan.platte.dto.LatteSectorItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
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

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/**
 * Der Dialog ist fuer die grafische Anzeige der geladenen Daten zustaendig:
 * Das Flux/Zeit - Diagramm liegt im Hauptbereich (<i>CENTER</i>), die
 * diesbezuglichen Bedienelemente im Kopfbereich (<i>NORTH</i>), die
 * Transit-Verwaltung mit dem PDF-Export in der rechten Seitenleiste
 * (<i>EAST</i>).
 */
public class LatteDialog extends Basisdialog {
  /**
   * Holds the raw target ID text; nothing here validates or parses it, so callers must handle
   * empty or non-numeric input.
   */
  private JTextField textFieldTicId;
  private JComboBox<LatteSectorItem> comboBoxSector;
  private JButton buttonFindSectors;
  private JButton buttonLoad;
  private JButton buttonResetZoom;
  private JButton buttonFilterSpikes;
  private JButton buttonCleanPulsation;
  private JComboBox<String> comboBoxFluxType;
  private JToggleButton toggleBinning;
  private JComboBox<String> comboBoxBinFactor;
  private JToggleButton toggleMarkTransit;
  private JLabel labelTicId;
  private JLabel labelSector;
  private JLabel labelStatus;
  private JPanel chartContainer;
  private ChartPanel chartPanel;

  /**
   * Backing model of listTransits; adding or removing entries through getListModelTransits updates
   * the visible list directly.
   */
  private DefaultListModel<String> listModelTransits;
  private JList<String> listTransits;
  private JButton buttonAddTransitManual;
  private JButton buttonRemoveTransit;
  private JButton buttonClearTransits;
  private JButton buttonJumpTransit;
  private JButton buttonGeneratePdf;
  private JButton buttonPyanetiExport;
  private JButton buttonTpfExport;
  private JButton buttonTransitExport;
  private JButton buttonBls;
  private JButton buttonTls;
  private JButton buttonVetting;
  private JButton buttonDoubleStar;

  private JMenuItem menuItemHelp;

  /**
   * With a null frame, setLocationRelativeTo centres the dialog on the screen.
   */
  public LatteDialog() {
    this(null);
  }

  /**
   * initComponents must run before setSize and setLocationRelativeTo, and the size must be set
   * before positioning, because centring uses the window's current size.
   */
  public LatteDialog(final Frame frame) {
    super(BasisdialogId.DATENBANK_LATTE);
    initComponents();
    setSize(new Dimension(1350, 750));
    setMinimumSize(new Dimension(850, 520));
    setLocationRelativeTo(frame);
  }

  /**
   * Creates every field the getters return, so none of them is null once the constructor has
   * finished; each BorderLayout region (NORTH, CENTER, EAST, SOUTH) is filled in turn.
   */
  private void initComponents() {
    setTitle(getI18n().getString("platte_gui1"));

    // Menueleiste mit Hilfe (F1)
    final JMenuBar menuBar = new JMenuBar();
    final JMenu menuHilfe = new JMenu(getI18n().getString("platte_gui81"));
    menuItemHelp = new JMenuItem(getI18n().getString("platte_gui82"));
    menuItemHelp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    menuHilfe.add(menuItemHelp);
    menuBar.add(menuHilfe);
    setJMenuBar(menuBar);
    // Binds F1 again at root-pane level with WHEN_IN_FOCUSED_WINDOW and forwards it through
    // doClick, so the help logic only has to be attached as a listener on menuItemHelp to work
    // from any focused component.
    getRootPane().registerKeyboardAction(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        menuItemHelp.doClick();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

    getContentPane().setLayout(new BorderLayout(5, 5));

    // ===== Kopfbereich (NORTH): TIC-ID, Sektor, Laden, Bearbeiten ====
    final JPanel panelNorth = new JPanel(new WrapFlowLayout(FlowLayout.LEFT, 6, 6));
    panelNorth.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));

    labelTicId = new JLabel(getI18n().getString("platte_gui2"));
    panelNorth.add(labelTicId);

    // Prefilled with a default ID and sized for 10 columns of text.
    textFieldTicId = new JTextField("261136679", 10);
    panelNorth.add(textFieldTicId);

    buttonFindSectors = new JButton(getI18n().getString("platte_gui20"));
    buttonFindSectors.setToolTipText(getI18n().getString("platte_gui21"));
    panelNorth.add(buttonFindSectors);

    labelSector = new JLabel(getI18n().getString("platte_gui3"));
    panelNorth.add(labelSector);

    comboBoxSector = new JComboBox<>();
    panelNorth.add(comboBoxSector);

    buttonLoad = new JButton(getI18n().getString("platte_gui4"));
    // Stays disabled until setSectors has supplied a non-empty sector list.
    buttonLoad.setEnabled(false);
    panelNorth.add(buttonLoad);

    // These item strings are compared literally in isSapSelected and passed to setFluxType, so
    // renaming them changes that behaviour.
    comboBoxFluxType = new JComboBox<>(new String[]{"PDCSAP_FLUX", "SAP_FLUX"});
    comboBoxFluxType.setSelectedItem("PDCSAP_FLUX");
    comboBoxFluxType.setEnabled(false);
    comboBoxFluxType.setToolTipText(getI18n().getString("platte_gui137"));
    panelNorth.add(comboBoxFluxType);

    panelNorth.add(createVerticalSeparator());

    buttonResetZoom = new JButton(getI18n().getString("platte_gui10"));
    panelNorth.add(buttonResetZoom);

    buttonFilterSpikes = new JButton(getI18n().getString("platte_gui44"));
    buttonFilterSpikes.setToolTipText(getI18n().getString("platte_gui45"));
    buttonFilterSpikes.setEnabled(false);
    panelNorth.add(buttonFilterSpikes);

    buttonCleanPulsation = new JButton(getI18n().getString("platte_gui124"));
    buttonCleanPulsation.setToolTipText(getI18n().getString("platte_gui125"));
    buttonCleanPulsation.setEnabled(false);
    panelNorth.add(buttonCleanPulsation);

    toggleBinning = new JToggleButton(getI18n().getString("platte_gui46"));
    toggleBinning.setToolTipText(getI18n().getString("platte_gui47"));
    toggleBinning.setEnabled(false);
    panelNorth.add(toggleBinning);

    // Factors are plain labels with an "x" suffix; turning them into numbers is left to whoever
    // reads getComboBoxBinFactor.
    comboBoxBinFactor = new JComboBox<>(new String[]{"2x", "5x", "7x", "10x"});
    comboBoxBinFactor.setSelectedItem("5x");
    comboBoxBinFactor.setEnabled(false);
    comboBoxBinFactor.setToolTipText(getI18n().getString("platte_gui47"));
    panelNorth.add(comboBoxBinFactor);

    buttonBls = new JButton(getI18n().getString("platte_gui50"));
    buttonBls.setToolTipText(getI18n().getString("platte_gui51"));
    buttonBls.setEnabled(false);
    panelNorth.add(buttonBls);

    buttonTls = new JButton(getI18n().getString("platte_gui139"));
    buttonTls.setToolTipText(getI18n().getString("platte_gui140"));
    buttonTls.setEnabled(false);
    panelNorth.add(buttonTls);

    panelNorth.add(createVerticalSeparator());

    toggleMarkTransit = new JToggleButton(getI18n().getString("platte_gui23"));
    toggleMarkTransit.setToolTipText(getI18n().getString("platte_gui24"));
    toggleMarkTransit.setEnabled(false);
    panelNorth.add(toggleMarkTransit);

    getContentPane().add(panelNorth, BorderLayout.NORTH);

    // ============ Diagrammbereich (CENTER) =============
    chartContainer = new JPanel(new BorderLayout());
    chartContainer.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 5));

    // The chart panel is created once; setChart later swaps only the chart inside it, so the
    // reference handed out by getChartPanel stays valid across reloads.
    chartPanel = LatteChartFactory.createChartPanel(
        null,
        getI18n().getString("platte_gui1"),
        getI18n().getString("platte_gui6"),
        getI18n().getString("platte_gui7"));

    chartContainer.add(chartPanel, BorderLayout.CENTER);
    getContentPane().add(chartContainer, BorderLayout.CENTER);

    // =============== Seitenleiste (EAST) - Transits und PDF-Export ===============
    final JPanel panelEast = new JPanel(new BorderLayout(5, 5));
    panelEast.setBorder(BorderFactory.createEmptyBorder(6, 4, 6, 6));
    // BorderLayout gives the EAST region its preferred width but stretches it to the full height,
    // so only the 280 px width here has an effect.
    panelEast.setPreferredSize(new Dimension(280, 0));

    // Liste der eingezeichneten Transits
    final JPanel panelTransits = new JPanel(new BorderLayout(4, 4));
    panelTransits.setBorder(BorderFactory.createTitledBorder(getI18n().getString("platte_gui22")));

    listModelTransits = new DefaultListModel<>();
    listTransits = new JList<>(listModelTransits);
    // Single selection means remove and jump actions can always work on at most one transit entry.
    listTransits.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    panelTransits.add(new JScrollPane(listTransits), BorderLayout.CENTER);

    panelEast.add(panelTransits, BorderLayout.CENTER);

    // Buttons unter der Liste: Bearbeiten und PDF-Export
    final JPanel panelButtons = new JPanel();
    panelButtons.setLayout(new BoxLayout(panelButtons, BoxLayout.Y_AXIS));

    buttonAddTransitManual = new JButton(getI18n().getString("platte_gui25"));
    buttonAddTransitManual.setAlignmentX(Component.CENTER_ALIGNMENT);
    // An unbounded maximum width lets the vertical BoxLayout stretch each button to the sidebar
    // width, while the 30 px cap keeps them from growing taller.
    buttonAddTransitManual.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonAddTransitManual.setEnabled(false);

    buttonRemoveTransit = new JButton(getI18n().getString("platte_gui26"));
    buttonRemoveTransit.setAlignmentX(Component.CENTER_ALIGNMENT);
    buttonRemoveTransit.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonRemoveTransit.setEnabled(false);

    buttonClearTransits = new JButton(getI18n().getString("platte_gui27"));
    buttonClearTransits.setAlignmentX(Component.CENTER_ALIGNMENT);
    buttonClearTransits.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonClearTransits.setEnabled(false);

    buttonJumpTransit = new JButton(getI18n().getString("platte_gui37"));
    buttonJumpTransit.setAlignmentX(Component.CENTER_ALIGNMENT);
    buttonJumpTransit.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonJumpTransit.setEnabled(false);

    buttonVetting = new JButton(getI18n().getString("platte_gui63"));
    buttonVetting.setAlignmentX(Component.CENTER_ALIGNMENT);
    buttonVetting.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonVetting.setEnabled(false);

    buttonDoubleStar = new JButton(getI18n().getString("platte_gui239"));
    buttonDoubleStar.setAlignmentX(Component.CENTER_ALIGNMENT);
    buttonDoubleStar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonDoubleStar.setToolTipText(getI18n().getString("platte_gui240"));

    buttonGeneratePdf = new JButton(getI18n().getString("platte_gui28"));
    buttonGeneratePdf.setAlignmentX(Component.CENTER_ALIGNMENT);
    buttonGeneratePdf.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonGeneratePdf.setEnabled(false);

    buttonPyanetiExport = new JButton(getI18n().getString("platte_gui75"));
    buttonPyanetiExport.setAlignmentX(Component.CENTER_ALIGNMENT);
    buttonPyanetiExport.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonPyanetiExport.setEnabled(false);

    buttonTpfExport = new JButton(getI18n().getString("platte_gui147"));
    buttonTpfExport.setAlignmentX(Component.CENTER_ALIGNMENT);
    buttonTpfExport.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonTpfExport.setEnabled(false);

    buttonTransitExport = new JButton(getI18n().getString("platte_gui155"));
    buttonTransitExport.setAlignmentX(Component.CENTER_ALIGNMENT);
    buttonTransitExport.setMaximumSize(new Dimension(Integer.MAX_VALUE, 30));
    buttonTransitExport.setEnabled(false);

    // Order here is the on-screen order: editing and analysis buttons first, then a separator with
    // 8 px struts around it, then the export buttons, each separated by 4 px.
    panelButtons.add(buttonAddTransitManual);
    panelButtons.add(Box.createVerticalStrut(4));
    panelButtons.add(buttonRemoveTransit);
    panelButtons.add(Box.createVerticalStrut(4));
    panelButtons.add(buttonClearTransits);
    panelButtons.add(Box.createVerticalStrut(4));
    panelButtons.add(buttonJumpTransit);
    panelButtons.add(Box.createVerticalStrut(4));
    panelButtons.add(buttonVetting);
    panelButtons.add(Box.createVerticalStrut(4));
    panelButtons.add(buttonDoubleStar);
    panelButtons.add(Box.createVerticalStrut(8));
    panelButtons.add(new JSeparator(JSeparator.HORIZONTAL));
    panelButtons.add(Box.createVerticalStrut(8));
    panelButtons.add(buttonGeneratePdf);
    panelButtons.add(Box.createVerticalStrut(4));
    panelButtons.add(buttonPyanetiExport);
    panelButtons.add(Box.createVerticalStrut(4));
    panelButtons.add(buttonTransitExport);
    panelButtons.add(Box.createVerticalStrut(4));
    panelButtons.add(buttonTpfExport);

    panelEast.add(panelButtons, BorderLayout.SOUTH);

    getContentPane().add(panelEast, BorderLayout.EAST);

    // ============ Statusleiste (SOUTH)=============
    final JPanel panelSouth = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 6));
    labelStatus = new JLabel(getI18n().getString("platte_gui83"));
    panelSouth.add(labelStatus);
    getContentPane().add(panelSouth, BorderLayout.SOUTH);
  }

  // =====================================================
  // Setter
  // =====================================================

  public void setSectors(final List<Integer> sectors) {
    // Convenience form without multi-sector groups; it behaves exactly like the two-argument
    // version with an empty group list.
    setSectors(sectors, Collections.<LatteSectorItem>emptyList());
  }

  /**
   * Always installs a new model, so entries from an earlier target never survive. Items are added
   * as single sectors first (null entries skipped), then non-null group items, then one trailing
   * text item. Example: sectors [14, null, 15] and one group give 14, 15, group, trailing item,
   * i.e. four entries.
   */
  public void setSectors(final List<Integer> sectors, final List<LatteSectorItem> multiSectorGroups) {
    DefaultComboBoxModel<LatteSectorItem> model = new DefaultComboBoxModel<>();

    // For null or empty input, an empty model is still installed so the combo is cleared, and Load
    // is disabled before returning.
    if ((sectors == null) || (sectors.isEmpty())) {
      comboBoxSector.setModel(model);
      buttonLoad.setEnabled(false);
      return;
    }

    for (final Integer sector : sectors) {
      if (sector != null) {
        model.addElement(new LatteSectorItem(sector));
      }
    }

    if ((multiSectorGroups != null) && (!multiSectorGroups.isEmpty())) {
      for (final LatteSectorItem groupItem : multiSectorGroups) {
        if (groupItem != null) {
          model.addElement(groupItem);
        }
      }
    }

    // Appended last so it always appears after the numbered sectors and the groups.
    model.addElement(new LatteSectorItem(getI18n().getString("platte_gui136")));

    // DefaultComboBoxModel selects the first element added, so the first single sector is
    // preselected. Because of the trailing item, getSize() is at least 1 at this point, and Load
    // is enabled.
    comboBoxSector.setModel(model);
    buttonLoad.setEnabled(model.getSize() > 0);
  }

  /**
   * Liefert einen vertikalen Trenner zur optischen Gruppierung der Toolbar.
   * 
   * @return der Trenner
   */
  private JSeparator createVerticalSeparator() {
    JSeparator separator = new JSeparator(JSeparator.VERTICAL);
    separator.setPreferredSize(new Dimension(2, 24));
    return separator;
  }

  /**
   * instanceof also rejects a null selection, so an empty combo yields false rather than an
   * exception.
   */
  public boolean isAllSectorsSelected() {
    Object selected = comboBoxSector.getSelectedItem();
    if (selected instanceof LatteSectorItem) {
      return ((LatteSectorItem) selected).isAll();
    }
    return false;
  }

  public boolean isMultiSectorSelected() {
    final Object selected = comboBoxSector.getSelectedItem();
    if (selected instanceof LatteSectorItem) {
      return ((LatteSectorItem) selected).isMultiSector();
    }
    return false;
  }

  public LatteSectorItem getSelectedSectorItem() {
    final Object selected = comboBoxSector.getSelectedItem();
    if (selected instanceof LatteSectorItem) {
      return (LatteSectorItem) selected;
    }
    return null;
  }

  /**
   * Returns whatever sector the selected item carries. The Integer branch also accepts a plain
   * Integer set as the selection; any other or missing selection gives null.
   */
  public Integer getSelectedSector() {
    Object selected = comboBoxSector.getSelectedItem();
    if (selected instanceof LatteSectorItem) {
      return ((LatteSectorItem) selected).getSector();
    }
    if (selected instanceof Integer) {
      return (Integer) selected;
    }
    return null;
  }

  /**
   * Collects only the single-sector entries, in combo order, skipping the entries for which isAll
   * or isMultiSector is true and any item without a sector; with no model or no such items the
   * result is an empty list.
   */
  public List<Integer> getAvailableSectors() {
    List<Integer> sectors = new ArrayList<>();
    ComboBoxModel<LatteSectorItem> model = comboBoxSector.getModel();
    if (model == null) {
      return sectors;
    }
    for (int i = 0; i < model.getSize(); i++) {
      LatteSectorItem item = model.getElementAt(i);
      if ((item != null) && (!item.isAll()) && (!item.isMultiSector()) && (item.getSector() != null)) {
        sectors.add(item.getSector());
      }
    }
    return sectors;
  }

  public JButton getButtonFindSectors() {
    return buttonFindSectors;
  }

  public JButton getButtonLoad() {
    return buttonLoad;
  }

  public JButton getButtonResetZoom() {
    return buttonResetZoom;
  }

  public JButton getButtonFilterSpikes() {
    return buttonFilterSpikes;
  }

  public JButton getButtonCleanPulsation() {
    return buttonCleanPulsation;
  }

  public JToggleButton getToggleBinning() {
    return toggleBinning;
  }

  public JComboBox<String> getComboBoxFluxType() {
    return comboBoxFluxType;
  }

  /**
   * Null-safe exact match: only the "SAP_FLUX" entry gives true, and every other selection,
   * including "PDCSAP_FLUX", gives false.
   */
  public boolean isSapSelected() {
    return (comboBoxFluxType != null) && ("SAP_FLUX".equals(comboBoxFluxType.getSelectedItem()));
  }

  /**
   * On this non-editable combo, JComboBox ignores a value that is not one of its items, so an
   * unknown type leaves the current selection unchanged.
   */
  public void setFluxType(String typ) {
    if (comboBoxFluxType != null) {
      comboBoxFluxType.setSelectedItem(typ);
    }
  }

  public JComboBox<String> getComboBoxBinFactor() {
    return comboBoxBinFactor;
  }

  public JToggleButton getToggleMarkTransit() {
    return toggleMarkTransit;
  }

  public JTextField getTextFieldTicId() {
    return textFieldTicId;
  }

  public JComboBox<LatteSectorItem> getComboBoxSector() {
    return comboBoxSector;
  }

  public JList<String> getListTransits() {
    return listTransits;
  }

  public DefaultListModel<String> getListModelTransits() {
    return listModelTransits;
  }

  public ChartPanel getChartPanel() {
    return chartPanel;
  }

  public JButton getButtonAddTransitManual() {
    return buttonAddTransitManual;
  }

  public JButton getButtonRemoveTransit() {
    return buttonRemoveTransit;
  }

  public JButton getButtonClearTransits() {
    return buttonClearTransits;
  }

  public JButton getButtonJumpTransit() {
    return buttonJumpTransit;
  }

  public JButton getButtonGeneratePdf() {
    return buttonGeneratePdf;
  }

  public JButton getButtonPyanetiExport() {
    return buttonPyanetiExport;
  }

  public JButton getButtonTpfExport() {
    return buttonTpfExport;
  }

  public JButton getButtonTransitExport() {
    return buttonTransitExport;
  }

  public JButton getButtonVetting() {
    return buttonVetting;
  }

  public JButton getButtonDoubleStar() {
    return buttonDoubleStar;
  }

  public JButton getButtonBls() {
    return buttonBls;
  }

  public JButton getButtonTls() {
    return buttonTls;
  }

  public JMenuItem getMenuItemHelp() {
    return menuItemHelp;
  }

  public JLabel getLabelStatus() {
    return labelStatus;
  }

  /**
   * Replaces the displayed chart inside the existing panel instead of creating a new ChartPanel.
   */
  public void setChart(final JFreeChart chart) {
    chartPanel.setChart(chart);
  }

  public void setStatusText(final String text) {
    labelStatus.setText(text);
  }

  /**
   * {@code FlowLayout}, das bei zu wenig Breite in weitere Zeilen umbricht
   * und die benoetigte Hoehe aller Zeilen meldet, damit keine Elemente
   * abgeschnitten werden.
   */
  private static class WrapFlowLayout extends FlowLayout {
    /**
     * Only the reported sizes are changed; the actual placement still uses FlowLayout's own
     * layoutContainer, which already wraps rows.
     */
    WrapFlowLayout(final int align, final int hgap, final int vgap) {
      super(align, hgap, vgap);
    }

    @Override
    public Dimension preferredLayoutSize(final Container target) {
      // The preferred size is measured with each child's preferred size.
      return computeSize(target, true);
    }

    @Override
    public Dimension minimumLayoutSize(final Container target) {
      // The minimum size uses the same row-wrapping calculation, but with each child's minimum
      // size.
      return computeSize(target, false);
    }

    /**
     * Holds the AWT tree lock so the component list cannot change while it is walked. Returns the
     * container's current width, not a natural width, together with the height the wrapped rows
     * need.
     */
    private Dimension computeSize(final Container target, final boolean preferred) {
      synchronized (target.getTreeLock()) {
        int width = target.getWidth();
        // Before the first layout the width is 0; treating it as unlimited puts every visible
        // component into a single row.
        if (width == 0) {
          width = Integer.MAX_VALUE;
        }

        final Insets insets = target.getInsets();
        // Usable row width excludes the insets and one hgap on each side. Example: width 500 with
        // zero insets and hgap 6 gives maxWidth 488.
        final int maxWidth = width - (insets.left + insets.right + getHgap() * 2);
        int rowWidth = 0;
        int rowHeight = 0;
        int totalHeight = 0;
        final int count = target.getComponentCount();
        for (int i = 0; i < count; i++) {
          final Component comp = target.getComponent(i);
          // Hidden components take no space, matching how FlowLayout places them.
          if (!comp.isVisible()) {
            continue;
          }
          final Dimension compSize = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
          // A new row starts only when the current row already holds something, so a single
          // component wider than maxWidth still gets its own row instead of looping. Example with
          // maxWidth 488 and 24 px high items 200, 200, 150 wide: rowWidth becomes 206, then 406,
          // and adding 150 would exceed 488, so totalHeight becomes 24+6=30 and the 150 item opens
          // a new row.
          if (rowWidth + compSize.width > maxWidth && rowWidth > 0) {
            totalHeight += rowHeight + getVgap();
            rowWidth = 0;
            rowHeight = 0;
          }
          // Each component adds its width plus one hgap, which keeps the spacing that FlowLayout
          // puts between items.
          rowWidth += compSize.width + getHgap();
          rowHeight = Math.max(rowHeight, compSize.height);
        }
        // Adds the last row, which is never added inside the loop, plus insets and a vgap above
        // and below. In the example the result is 30+24+12=66.
        totalHeight += rowHeight + insets.top + insets.bottom + getVgap() * 2;
        return new Dimension(width, totalHeight);
      }
    }
  }
}
