/*
 * Swing panel holding the technical settings in a two-column grid, with a label on the left and an
 * input on the right in each row. setzeDaten copies a TechnischDto into the widgets, and holeDaten
 * builds a new TechnischDto from their current state. The two methods are meant as a round trip.
 * The browser checkbox and path field are kept consistent both by a listener and by setzeDaten.
 * Combo boxes grow to hold stored values they do not list, so saving never loses those values.
 */
package de.elrovan.hauptprogramm.konfiguration.technisch;

import de.elrovan.guidesigner.GuiDesignerFabrik;
import de.elrovan.guidesigner.icons.LanguageListCellRenderer;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.api.SupportedLanguage;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/**
 * GUI für die technische Konfiguration: Sprache, Schriftgröße, Updatesuche, anonyme Statistik,
 * Intro, Filmfenster, Arbeitsspeicher, Größe der Logdatei, Browser, Bildzoom und Aussehen.
 */
public final class KonfigurationssubdialogTechnisch extends JPanel {

    /**
     * Bekannte Bildzoom-Algorithmen; ein anderer gespeicherter Wert wird beim Setzen ergänzt.
     */
    private static final String[] ZOOM_ALGORITHMEN = { "standard", "smooth", "fast" };

    /**
     * Supplies the localized label texts for every row added by fuegeZeileHinzu.
     */
    private final ISprachcontainer sprachcontainer = SprachcontainerFabrik.getSprachcontainer();

    private final JComboBox<SupportedLanguage> sprache = new JComboBox<>(SupportedLanguage.values());
    /**
     * Starts at 12 and steps by 1; the model's bounds are 8 and 40.
     */
    private final JSpinner schriftgroesse = new JSpinner(new SpinnerNumberModel(12, 8, 40, 1));
    private final JCheckBox updatesSuchen = new JCheckBox();
    private final JCheckBox anonymeBenutzerstatistik = new JCheckBox();
    private final JCheckBox introZeigen = new JCheckBox();
    private final JCheckBox filmFensterZeigen = new JCheckBox();
    /**
     * Starts at 2560 MB and steps in 256 MB increments, between 256 and 65536.
     */
    private final JSpinner xmxInMb = new JSpinner(new SpinnerNumberModel(2560, 256, 65536, 256));
    /**
     * Starts at 512 KB and steps in 16 KB increments, between 16 and 1048576.
     */
    private final JSpinner logDateiInKb = new JSpinner(new SpinnerNumberModel(512, 16, 1048576, 16));
    private final JCheckBox standardBrowser = new JCheckBox();
    private final JTextField browserPfad = new JTextField(20);
    private final JComboBox<String> bildZoomAlgorithmus = new JComboBox<>(ZOOM_ALGORITHMEN);
    /**
     * Has no fixed items; the constructor fills it with the installed look-and-feel names.
     */
    private final JComboBox<String> guiTheme = new JComboBox<>();

    public KonfigurationssubdialogTechnisch() {
        sprache.setRenderer(new LanguageListCellRenderer(sprache));
        // The theme list depends on the running JVM, so a stored theme that is not installed here
        // is added later by waehleAus.
        for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            guiTheme.addItem(info.getName());
        }
        // Der Browserpfad ist nur ohne Standardbrowser einzugeben.
        standardBrowser.addActionListener(e -> browserPfad.setEnabled(!standardBrowser.isSelected()));

        // Each fuegeZeileHinzu call places the label in column 0 and the field in column 1 of the
        // row it is given.
        setLayout(new GridBagLayout());
        int zeile = 0;
        // Post-increment numbers the rows from 0, so the sprache row is 0 and the final guiTheme
        // row is 11.
        fuegeZeileHinzu(zeile++, "h_einstellungen_g1", sprache);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g2", schriftgroesse);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g3", updatesSuchen);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g4", anonymeBenutzerstatistik);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g5", introZeigen);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g6", filmFensterZeigen);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g7", xmxInMb);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g8", logDateiInKb);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g16", standardBrowser);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g17", browserPfad);
        fuegeZeileHinzu(zeile++, "h_einstellungen_g18", bildZoomAlgorithmus);
        fuegeZeileHinzu(zeile, "h_einstellungen_g19", guiTheme);

        // Runs after all children are added, so each one is passed to GuiDesignerFabrik.
        for (final Component comp : this.getComponents()) {
            // The cast holds because every child is either a label created in fuegeZeileHinzu or
            // one of the JComponent fields.
            GuiDesignerFabrik.getInstance().addComponent((JComponent) comp, false);
        }
    }

    /**
     * Both constraints share the same insets and anchor so that labels and fields line up in each
     * row.
     */
    private void fuegeZeileHinzu(final int zeile, final String schluessel, final JComponent feld) {
        final GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.gridx = 0;
        labelConstraints.gridy = zeile;
        labelConstraints.fill = GridBagConstraints.HORIZONTAL;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(5, 5, 0, 5);
        add(new JLabel(sprachcontainer.getString(schluessel)), labelConstraints);

        final GridBagConstraints feldConstraints = new GridBagConstraints();
        feldConstraints.gridx = 1;
        feldConstraints.gridy = zeile;
        feldConstraints.fill = GridBagConstraints.HORIZONTAL;
        feldConstraints.anchor = GridBagConstraints.WEST;
        feldConstraints.insets = new Insets(5, 5, 0, 5);
        add(feld, feldConstraints);
    }

    /**
     * Rebuilds the full widget state from the DTO and can be called again on the same panel.
     */
    public void setzeDaten(final TechnischDto dto) throws IOException {
        this.sprache.setSelectedItem(dto.getSprache());
        this.schriftgroesse.setValue(dto.getSchriftgroesseInPixel());
        this.updatesSuchen.setSelected(dto.isUpdatesSuchen());
        this.anonymeBenutzerstatistik.setSelected(dto.isAnonymeBenutzerstatistik());
        this.introZeigen.setSelected(dto.isIntroZeigen());
        this.filmFensterZeigen.setSelected(dto.isFilmFensterZeigen());
        this.xmxInMb.setValue(dto.getXmxInMb());
        this.logDateiInKb.setValue(dto.getLogDateiInKb());
        // Ohne Pfad (leer, null oder der gespeicherte Text "null") wird der Standardbrowser verwendet.
        final String pfad = dto.getBrowserPfad();
        // For example, a stored "null" or "" gives standard true, which ticks the box and clears
        // the path field, while any other text leaves the box unticked and shows that text.
        final boolean standard = pfad == null || pfad.isEmpty() || "null".equals(pfad);
        this.standardBrowser.setSelected(standard);
        this.browserPfad.setText(standard ? "" : pfad);
        // Needed here because setSelected from code does not fire the checkbox's ActionListener,
        // so that listener would not update the field.
        this.browserPfad.setEnabled(!standard);
        waehleAus(this.bildZoomAlgorithmus, dto.getBildZoomAlgorithmus());
        waehleAus(this.guiTheme, dto.getGuiTheme());
    }

    /**
     * Ein gespeicherter Wert, den die Auswahl nicht kennt, wird ergänzt, damit er beim Speichern erhalten bleibt.
     */
    private static void waehleAus(final JComboBox<String> box, final String wert) {
        // With no stored value, the current selection stays as it is.
        if (wert == null) {
            return;
        }
        boolean vorhanden = false;
        // Compares against every item so a match is found anywhere in the list.
        for (int i = 0; i < box.getItemCount(); i++) {
            vorhanden |= wert.equals(box.getItemAt(i));
        }
        if (!vorhanden) {
            // For example, a stored zoom value of "bicubic" becomes a fourth entry after standard,
            // smooth and fast and is then selected. A second call with the same value finds it and
            // adds nothing.
            box.addItem(wert);
        }
        box.setSelectedItem(wert);
    }

    public TechnischDto holeDaten() throws IOException {
        final TechnischDto dto = new TechnischDto();
        // Every item is a SupportedLanguage, so this cast always holds.
        dto.setSprache((SupportedLanguage) this.sprache.getSelectedItem());
        // The models were built from int values, so the spinners hold Integer objects.
        dto.setSchriftgroesseInPixel((Integer) this.schriftgroesse.getValue());
        dto.setUpdatesSuchen(this.updatesSuchen.isSelected());
        dto.setAnonymeBenutzerstatistik(this.anonymeBenutzerstatistik.isSelected());
        dto.setIntroZeigen(this.introZeigen.isSelected());
        dto.setFilmFensterZeigen(this.filmFensterZeigen.isSelected());
        dto.setXmxInMb((Integer) this.xmxInMb.getValue());
        dto.setLogDateiInKb((Integer) this.logDateiInKb.getValue());
        // Ein leerer Pfad bedeutet wie null den Standardbrowser (KonfigurationDTO.isStandardBrowser).
        dto.setBrowserPfad(this.standardBrowser.isSelected() ? null : this.browserPfad.getText().trim());
        dto.setBildZoomAlgorithmus((String) this.bildZoomAlgorithmus.getSelectedItem());
        dto.setGuiTheme((String) this.guiTheme.getSelectedItem());
        return dto;
    }
}
