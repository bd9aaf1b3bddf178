/*
 * Shows the privacy notice as a fixed-size modal step of the first installation and keeps the
 * install flow paused until the user confirms having read it. The constructor builds the
 * components, then fills the title, the text and the labels from i18n, and registers the widgets
 * with the GUI designer. Ticking the checkbox enables the button. Pressing it closes the dialog
 * and hands control back to the main program through setzteInstallationFort.
 */
package de.elrovan.hauptprogramm.install;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.hauptprogramm.api.IHauptprogramm;

import java.awt.Container;
import java.awt.Dimension;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

/**
 * Zeigt bei der Erstinstallation nach den Nutzungsbedingungen die Datenschutzhinweise. Erst wenn
 * der Benutzer bestätigt, sie gelesen zu haben, geht die Installation weiter.
 */
public final class DatenschutzDialog extends Basisdialog {

    /**
     * Only read when the button is pressed, so assigning it after initComponents is enough.
     */
    private final IHauptprogramm hauptprogramm;

    private JCheckBox gelesenCheckBox;

    private JScrollPane scrollPane;

    private JTextArea datenschutzText;

    private JButton weiterButton;

    /** Erzeugt einen neuen Dialog
     *
     * @param hauptprogramm das Hauptprogramm
     * @throws IOException wenn der Datenschutztext nicht geladen werden kann
     */
    public DatenschutzDialog(final IHauptprogramm hauptprogramm) throws IOException {
        super(BasisdialogId.HAUPTPROGRAMM_DATENSCHUTZ);
        // Must run first, because every following line uses the fields it creates.
        initComponents();
        this.hauptprogramm = hauptprogramm;
        this.setTitle(i18n.getString("inst_datenschutz_titel"));
        datenschutzText.setText(i18n.getLokalisiertenDatenschutzText());
        // Puts the caret at the start so the scroll pane opens at the top of the text instead of
        // where setText left the caret.
        datenschutzText.setCaretPosition(0);
        gelesenCheckBox.setText(i18n.getString("inst_datenschutz_gelesen"));
        weiterButton.setText(i18n.getString("inst_gui3"));
        // Registers the direct children of the content pane: the checkbox, the button and the
        // scroll pane.
        for (int i = 0; i < getContentPane().getComponentCount(); i++) {
            getGuiDesigner().addComponent(((JComponent) getContentPane().getComponent(i)), false);
        }
        // The text area lives inside the scroll pane's viewport rather than directly in the
        // content pane, so the loop above misses it and it is added here.
        getGuiDesigner().addComponent(datenschutzText, false);
    }

    private void initComponents() {
        gelesenCheckBox = new JCheckBox();
        weiterButton = new JButton();
        scrollPane = new JScrollPane();
        datenschutzText = new JTextArea();

        // Closing the window instead of pressing the button ends the whole program, so
        // installation cannot continue without confirmation.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Datenschutz");
        setResizable(false);
        final Container contentPane = getContentPane();
        // With no layout manager every component is placed by the absolute setBounds calls below,
        // so moving one means adjusting its coordinates by hand.
        contentPane.setLayout(null);

        gelesenCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // "weiter" ist nur bei gesetztem Haken freigegeben.
        gelesenCheckBox.addActionListener(e -> weiterButton.setEnabled(gelesenCheckBox.isSelected()));
        contentPane.add(gelesenCheckBox);
        gelesenCheckBox.setBounds(10, 470, 400, 24);

        weiterButton.setText("weiter");
        // Starts disabled and only follows the checkbox state, so "weiter" can never be pressed
        // without the tick.
        weiterButton.setEnabled(false);
        weiterButton.addActionListener(e -> weiterButtonActionPerformed());
        contentPane.add(weiterButton);
        weiterButton.setBounds(420, 470, 90, 24);

        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        datenschutzText.setEditable(false);
        datenschutzText.setLineWrap(true);
        datenschutzText.setWrapStyleWord(true);
        scrollPane.setViewportView(datenschutzText);
        contentPane.add(scrollPane);
        scrollPane.setBounds(10, 10, 500, 440);

        setSize(new Dimension(529, 535));
        setLocationRelativeTo(null);
    }

    private void weiterButtonActionPerformed() {
        this.setVisible(false);
        this.dispose();
        // The dialog is disposed before the installation continues, so the next step never runs
        // with this window still open.
        hauptprogramm.setzteInstallationFort();
    }
}
