/*
 * Swing panel for the general settings that lays out labels in column 0 and controls in column 1
 * with a GridBagLayout. The constructor creates the components, adds the two extended combo boxes,
 * replaces the placeholder texts with localized ones, fills the country, language, time zone and
 * coordinate format lists and registers each child with the GuiDesignerFabrik. setzeDaten shows a
 * FachlichAllgemeinDto, holeDaten builds a new one from the current selections, and
 * setBeobachtungsstandort selects a place chosen elsewhere. Place entries are texts of the form
 * "Name (h°m's)", built by ortEintrag and cut apart again in holeDaten, so all three must agree on
 * that format.
 */
package de.elrovan.hauptprogramm.konfiguration.fachlich;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.SternbildSprache;
import de.elrovan.guidesigner.GuiDesignerFabrik;
import de.elrovan.guidesigner.components.JComboBoxExtended;
import de.elrovan.hauptprogramm.konfiguration.api.BeobachtungsortDto;
import de.elrovan.hauptprogramm.konfiguration.api.KonfigDialogFachlich;
import de.elrovan.konfigurator.api.Land;
import de.elrovan.konfigurator.helfer.KoordinatenUmwandler;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * GUI für die Konfiguration
 */
public final class KonfigurationssubdialogFachlich extends JPanel implements KonfigDialogFachlich {

    /**
     * Extended combo boxes store a display text together with an internal value;
     * getSelectedInternalValue returns the value behind the shown text.
     */
    private final JComboBoxExtended<Land> beobachtungsland;
    private final JComboBoxExtended<SternbildSprache> sternbildSprache;
    /**
     * Initialised with the field, before the constructor body runs, so beschrifteGUI and the
     * filling methods can use it.
     */
    private final ISprachcontainer sprachcontainer = SprachcontainerFabrik.getSprachcontainer();
    /**
     * Index 0 stands for decimal hours and index 1 for hours, minutes and seconds; setzeDaten and
     * holeDaten depend on this order.
     */
    private javax.swing.JComboBox koordinatenFormatAuswahl;
    private javax.swing.JLabel koordinatenFormatLabel;
    private javax.swing.JLabel labelLand;
    private javax.swing.JLabel labelOrt;
    private javax.swing.JLabel labelZeitzone;
    /**
     * Holds entry texts such as "Aachen (6°5'2.0)", which holeDaten splits into name and
     * coordinate.
     */
    private javax.swing.JComboBox ort;
    private javax.swing.JButton ortHinzufuegenButton;
    private javax.swing.JCheckBox runden;
    private javax.swing.JLabel rundenLabel;
    private javax.swing.JLabel sternbildspracheLabel;
    private javax.swing.JCheckBox useFlickrCheckbox;
    private javax.swing.JLabel useFlickrLabel;
    private javax.swing.JCheckBox votingFunctionCheck;
    private javax.swing.JLabel votingFunctionLabel;
    private javax.swing.JComboBox zeitzone;


    public KonfigurationssubdialogFachlich() {
        beobachtungsland = new JComboBoxExtended<>(5);
        sternbildSprache = new JComboBoxExtended<>(5);
        // Must run first: it creates every field used below and sets the GridBagLayout before the
        // two extended combo boxes are added.
        initComponents();
        initLandComboBox();
        initSternbildComboBox();
        beschrifteGUI();
        fuelleLaenderComboBox();
        fuelleSternbildComboBox();
        fuelleZeitzonenComboBox();
        // The order of these two items defines the index mapping used by setzeDaten and holeDaten.
        koordinatenFormatAuswahl.addItem("5,5616189h");
        koordinatenFormatAuswahl.addItem("5h 33m 41.83s");
        // Each direct child is cast to JComponent; every child added by this class is a Swing
        // component.
        for (Component comp : this.getComponents()) {
            GuiDesignerFabrik.getInstance().addComponent((JComponent) comp, false);
        }
    }

    public JComboBoxExtended<Land> getBeobachtungslandComboBox() {
        return beobachtungsland;
    }

    public JComboBox<String> getOrt() {
        return ort;
    }

    /**
     * Column 0, row 18 puts the country box under labelLand and beside the place box in column 1
     * of the same row.
     */
    private void initLandComboBox() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        add(beobachtungsland, gridBagConstraints);
    }

    /**
     * Column 1, row 2 places the language box right of sternbildspracheLabel.
     */
    private void initSternbildComboBox() {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        add(sternbildSprache, gridBagConstraints);
    }

    /**
     * Needs a non-null language, coordinate format, city list and coordinate in the DTO, because
     * each is dereferenced without a check.
     */
    public void setzeDaten(FachlichAllgemeinDto dto) throws IOException {
        this.sternbildSprache.setSelectedItem(dto.getSternbildSprache().getSprache());
        this.runden.setSelected(dto.isZahlenRunden());
        // Compares enum names; every format other than STUNDEN_DEZIMAL selects entry 1.
        if (KoordinatenFormat.STUNDEN_DEZIMAL.name().equals(dto.getKoordinatenFormat().name())) {
            this.koordinatenFormatAuswahl.setSelectedIndex(0);
        } else {
            this.koordinatenFormatAuswahl.setSelectedIndex(1);
        }
        // On a non-editable JComboBox, a value that matches no entry leaves the current selection
        // unchanged, so a stored zone that is not in the fixed list keeps the previous one.
        this.zeitzone.setSelectedItem(dto.getZeitzone());
        this.beobachtungsland.setSelectedItem(dto.getLand());

        // Die Listen für Städte etc updaten
        for (String s : dto.getOerterFuerLand()) {
            // Entries are appended to whatever the place box already holds.
            this.ort.addItem(s);
        }

        // For the name "Aachen" with 6 hours, 5 minutes and 2.0 seconds, this gives "Aachen
        // (6°5'2.0)"; it is selected only if a list entry has exactly this text.
        final String ortKooordinate = ortEintrag(dto.getOrt(), dto.getKoordinate());
        this.ort.setSelectedItem(ortKooordinate);
        this.votingFunctionCheck.setSelected(dto.isVotingActive());
        this.useFlickrCheckbox.setSelected(dto.isUseFlickr());
    }

    /**
     * Fills every field except oerterFuerLand; throws IllegalArgumentException, after an error
     * dialog, when the selected place text has no coordinate part.
     */
    public FachlichAllgemeinDto holeDaten() {
        final FachlichAllgemeinDto dto = new FachlichAllgemeinDto();
        dto.setSternbildSprache(this.sternbildSprache.getSelectedInternalValue());
        dto.setZahlenRunden(this.runden.isSelected());
        if (this.koordinatenFormatAuswahl.getSelectedIndex() == 0) {
            dto.setKoordinatenFormat(KoordinatenFormat.STUNDEN_DEZIMAL);
        } else {
            dto.setKoordinatenFormat(KoordinatenFormat.STUNDEN_MINUTEN_SEKUNDEN);
        }
        // addItem selects the first entry of an empty JComboBox, so after construction the zone
        // box always has a selection to read.
        dto.setZeitzone(this.zeitzone.getSelectedItem().toString());
        dto.setLand(this.beobachtungsland.getSelectedInternalValue());
        // String.valueOf turns a missing selection into "null", which has no " (" and so takes the
        // error path.
        final String selItem = String.valueOf(this.ort.getSelectedItem());
        // Position of the first " ("; in "Aachen (6°5'2.0)" it is 6, so the name becomes "Aachen",
        // and a name that itself contains " (" is cut at that point.
        final int index = selItem.indexOf(" (");
        if (index == -1) {
            final String message = sprachcontainer.getString("h_einstellungen_fehler5");
            final String header = sprachcontainer.getString("h_einstellungen_fehler5_titel");
            // The localized dialog is shown first, then the exception ends the method without
            // returning a DTO.
            JOptionPane.showMessageDialog(this, message, header, JOptionPane.ERROR_MESSAGE);
            throw new IllegalArgumentException("keine Stadt mit Koordinate ausgewählt: " + selItem);
        }
        dto.setOrt(selItem.substring(0, index));
        // The whole entry text is passed to the parser, name included.
        dto.setKoordinate(KoordinatenUmwandler.parseKoordinateFromOldFormat(selItem));
        dto.setVotingActive(this.votingFunctionCheck.isSelected());
        dto.setUseFlickr(this.useFlickrCheckbox.isSelected());
        return dto;
    }

    /**
     * Overwrites the placeholder texts set in initComponents, so it must run after it; the strings
     * come from the language container by key.
     */
    private void beschrifteGUI() {
        // liefere die lokalisierten Bezeichnungen für die Maske
        this.sternbildspracheLabel.setText(this.sprachcontainer.getString("db_gui75"));
        this.koordinatenFormatLabel.setText(this.sprachcontainer.getString("db_gui112"));
        this.labelZeitzone.setText(this.sprachcontainer.getString("h_einstellungen_g9"));
        this.labelLand.setText(this.sprachcontainer.getString("h_einstellungen_g10"));
        this.labelOrt.setText(this.sprachcontainer.getString("h_einstellungen_g11"));
        this.ortHinzufuegenButton.setText(sprachcontainer.getString("h_einstellungen_g12"));
        this.rundenLabel.setText(sprachcontainer.getString("h_einstellungen_g13"));
        this.runden.setText(sprachcontainer.getString("h_einstellungen_g14"));
        this.votingFunctionLabel.setText(sprachcontainer.getString("h_einstellungen_g24"));
        this.useFlickrLabel.setText(sprachcontainer.getString("h_einstellungen_g26"));
    }

    /**
     * Clears first, then adds the four countries with localized texts; selecting index 0 makes
     * Land.DEUTSCHLAND the initial choice.
     */
    private void fuelleLaenderComboBox() {
        this.beobachtungsland.removeAllItems();
        this.beobachtungsland.addItem(sprachcontainer.getString("land_d"), Land.DEUTSCHLAND);
        this.beobachtungsland.addItem(sprachcontainer.getString("land_oe"), Land.OESTERREICH);
        this.beobachtungsland.addItem(sprachcontainer.getString("land_s"), Land.SCHWEIZ);
        this.beobachtungsland.addItem(sprachcontainer.getString("land_andere"), Land.ANDERE);
        this.beobachtungsland.setSelectedIndex(0);
    }

    /**
     * Offers every constellation language except LATEINISCH_ABK, each shown by its getSprache
     * text.
     */
    private void fuelleSternbildComboBox() {
        this.sternbildSprache.removeAllItems();
        for (SternbildSprache ss : SternbildSprache.values()) {
            if (!SternbildSprache.LATEINISCH_ABK.equals(ss)) {
                this.sternbildSprache.addItem(ss.getSprache(), ss);
            }
        }
    }

    /**
     * Fills 30 fixed texts: whole hours from -12 to +13 plus +03:30, +04:30, +05:30 and +05:45;
     * the stored zone must match one of them exactly to be shown.
     */
    private void fuelleZeitzonenComboBox() {
        zeitzone.removeAllItems();
        zeitzone.addItem("GMT -12:00h");
        zeitzone.addItem("GMT -11:00h");
        zeitzone.addItem("GMT -10:00h");
        zeitzone.addItem("GMT -09:00h");
        zeitzone.addItem("GMT -08:00h");
        zeitzone.addItem("GMT -07:00h");
        zeitzone.addItem("GMT -06:00h");
        zeitzone.addItem("GMT -05:00h");
        zeitzone.addItem("GMT -04:00h");
        zeitzone.addItem("GMT -03:00h");
        zeitzone.addItem("GMT -02:00h");
        zeitzone.addItem("GMT -01:00h");
        zeitzone.addItem("GMT +00:00h");
        zeitzone.addItem("GMT +01:00h");
        zeitzone.addItem("GMT +02:00h");
        zeitzone.addItem("GMT +03:00h");
        zeitzone.addItem("GMT +03:30h");
        zeitzone.addItem("GMT +04:00h");
        zeitzone.addItem("GMT +04:30h");
        zeitzone.addItem("GMT +05:00h");
        zeitzone.addItem("GMT +05:30h");
        zeitzone.addItem("GMT +05:45h");
        zeitzone.addItem("GMT +06:00h");
        zeitzone.addItem("GMT +07:00h");
        zeitzone.addItem("GMT +08:00h");
        zeitzone.addItem("GMT +09:00h");
        zeitzone.addItem("GMT +10:00h");
        zeitzone.addItem("GMT +11:00h");
        zeitzone.addItem("GMT +12:00h");
        zeitzone.addItem("GMT +13:00h");
    }

    /**
     * Creates all plain Swing components and places them: labels in column 0, controls in column
     * 1, rows 1 voting, 2 language, 3 rounding, 4 useFlickr, 14 format, 16 zone, 17 and 18 country
     * and place, 19 the add button.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        rundenLabel = new javax.swing.JLabel();
        runden = new javax.swing.JCheckBox();
        koordinatenFormatLabel = new javax.swing.JLabel();
        koordinatenFormatAuswahl = new javax.swing.JComboBox<>();
        zeitzone = new javax.swing.JComboBox<>();
        labelZeitzone = new javax.swing.JLabel();
        labelLand = new javax.swing.JLabel();
        labelOrt = new javax.swing.JLabel();
        ort = new javax.swing.JComboBox<>();
        ortHinzufuegenButton = new javax.swing.JButton();
        sternbildspracheLabel = new javax.swing.JLabel();
        votingFunctionLabel = new javax.swing.JLabel();
        votingFunctionCheck = new javax.swing.JCheckBox();
        useFlickrLabel = new javax.swing.JLabel();
        useFlickrCheckbox = new javax.swing.JCheckBox();

        // Set before the first add, because every constraint below and in the init*ComboBox
        // methods is a GridBagConstraints.
        setLayout(new java.awt.GridBagLayout());

        // Placeholder text; beschrifteGUI replaces it with the localized one.
        rundenLabel.setText("zahlen runden?");
        rundenLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Insets of 5 pixels on the top, left and right and none at the bottom are used for every
        // cell here.
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(rundenLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(runden, gridBagConstraints);

        koordinatenFormatLabel.setText("koordinatenFormat");
        koordinatenFormatLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(koordinatenFormatLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(koordinatenFormatAuswahl, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(zeitzone, gridBagConstraints);

        labelZeitzone.setText("labelZeitzone");
        labelZeitzone.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 16;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(labelZeitzone, gridBagConstraints);

        labelLand.setText("labelLand");
        labelLand.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(labelLand, gridBagConstraints);

        // labelOrt sits in column 1 above the place box, while labelLand sits in column 0 above
        // the country box.
        labelOrt.setText("labelOrt");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 17;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(labelOrt, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 18;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(ort, gridBagConstraints);

        ortHinzufuegenButton.setText("ortHinzufuegenButton");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 19;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(ortHinzufuegenButton, gridBagConstraints);

        sternbildspracheLabel.setText("sternbildsprache:");
        sternbildspracheLabel.setHorizontalTextPosition(SwingConstants.LEFT);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(sternbildspracheLabel, gridBagConstraints);

        votingFunctionLabel.setText("voting funktion an");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(votingFunctionLabel, gridBagConstraints);

        // Starts checked; setzeDaten overwrites it with the stored value.
        votingFunctionCheck.setSelected(true);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(votingFunctionCheck, gridBagConstraints);

        useFlickrLabel.setText("flickr");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(useFlickrLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 5);
        add(useFlickrCheckbox, gridBagConstraints);
    }

    /**
     * Returns the same button placed in row 19 by initComponents.
     */
    public JButton getOrtHinzufuegenButton() {
        return ortHinzufuegenButton;
    }

    @Override
    public void setBeobachtungsstandort(BeobachtungsortDto genauerOrt) {
        // Builds the same "Name (Koordinate)" text as setzeDaten, for another country "Ort, Land";
        // it must match an existing entry in ort to be selected.
        this.beobachtungsland.setSelectedItem(genauerOrt.getLand());
        // For ANDERE the country name is appended, so "Lima" with the country name "Peru" becomes
        // "Lima, Peru (...)"; for the other countries only the place name is used.
        final String land = Land.ANDERE.equals(genauerOrt.getLand()) ? ", " + genauerOrt.getLandName() : "";
        // If no entry has exactly this text, the non-editable box keeps its previous selection;
        // getBildzoomAlgorithmus is not read here.
        this.ort.setSelectedItem(ortEintrag(genauerOrt.getOrtsname() + land, genauerOrt.getKoordinate()));
    }

    /**
     * The entry as the conf/geo*.conf files and Beobachtungsortkonfiguration write it, e.g.
     * "Aachen (6°5'2.0)": unpadded numbers, the seconds as a double.
     */
    private static String ortEintrag(final String name, final IKoordinate koordinate) {
        return name + " (" + koordinate.getStunden() + "\u00B0" + koordinate.getMinuten() + "'" + koordinate.getSekunden() + ")";
    }
}
