/*
 * License step of setup: a fixed-layout dialog shows the localized license text in a read-only,
 * word-wrapped area together with a checkbox and a continue button. The button stays disabled
 * until the checkbox is ticked, and it is disabled again if the box is unticked. Continuing hides
 * this dialog and opens the privacy dialog. The constructor throws IOException when the license
 * text cannot be loaded.
 */
package de.elrovan.hauptprogramm.install;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.hauptprogramm.api.IHauptprogramm;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * Dies ist der Dialog in dem der Benutzer zum ersten Mal sieht, dass er
 * irgendwelche Lizenzen bestätigen muss.
 */
public final class LizenzDialog extends Basisdialog {

    private final IHauptprogramm hauptprogramm;

    /** Erzeugt einen neuen Dialog
     *
     * @param hauptprogramm das Hauptprogramm
     * @throws IOException wenn der Lizenztext nicht geladen werden kann
     */
    public LizenzDialog(final IHauptprogramm hauptprogramm) throws IOException {
        super(BasisdialogId.HAUPTPROGRAMM_LIZENZ);
        // Creates the text area, checkbox and button that the following lines relabel, so it has
        // to come first.
        initComponents();
        this.hauptprogramm = hauptprogramm;
        this.setTitle(i18n.getString("inst_fenster3"));
        lizenzText.setAutoscrolls(false);
        lizenzText.setText(i18n.getLokalisiertenLizenzText());
        // Moves the caret back to the start so the scroll pane shows the top of the text rather
        // than the position left by setText.
        lizenzText.setCaretPosition(0);
        jCheckBox1.setText(i18n.getString("inst_gui4"));
        weiterButton.setText(i18n.getString("inst_gui3"));
        for (int i = 0; i < getContentPane().getComponentCount(); i++) {
            getGuiDesigner().addComponent(((JComponent) getContentPane().getComponent(i)), false);
        }
        // The text area sits inside the scroll pane, not directly in the content pane, so the loop
        // above misses it and it is registered separately.
        getGuiDesigner().addComponent(lizenzText, false);
    }

    // GUI-Methoden für den Designer
    private void initComponents() {
        jCheckBox1 = new JCheckBox();
        weiterButton = new JButton();
        jScrollPane1 = new JScrollPane();
        lizenzText = new JTextArea();

        // ======== this ========
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Nutzungsbedingungen");
        setResizable(false);
        final Container contentPane = getContentPane();
        contentPane.setLayout(null);

        // ---- jCheckBox1 ----
        jCheckBox1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBox1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                jCheckBox1ActionPerformed(e);
            }
        });
        contentPane.add(jCheckBox1);
        jCheckBox1.setBounds(10, 470, 340, 24);

        // ---- weiterButton ----
        weiterButton.setText("weiter");
        // Starts disabled; only ticking the checkbox enables it.
        weiterButton.setEnabled(false);
        weiterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                weiterButtonActionPerformed(e);
            }
        });
        contentPane.add(weiterButton);
        weiterButton.setBounds(420, 470, 90, 24);

        // ======== jScrollPane1 ========
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // ---- lizenzText ----
        lizenzText.setColumns(20);
        lizenzText.setEditable(false);
        // Word wrapping together with the disabled horizontal scrollbar makes long lines break at
        // word boundaries within the 500-pixel width.
        lizenzText.setLineWrap(true);
        lizenzText.setRows(5);
        lizenzText.setWrapStyleWord(true);
        jScrollPane1.setViewportView(lizenzText);
        contentPane.add(jScrollPane1);
        jScrollPane1.setBounds(10, 10, 500, 440);

        setSize(new Dimension(529, 535));
        setLocationRelativeTo(null);
    }

    private JCheckBox jCheckBox1;

    private JScrollPane jScrollPane1;

    private JTextArea lizenzText;

    private JButton weiterButton;

    // Ende des generierten Designer-Codes

    private void weiterButtonActionPerformed(final ActionEvent e) {
        // This dialog is hidden before the next one is built; a failure to construct the privacy
        // dialog is only logged.
        this.setVisible(false);
        try {
            new DatenschutzDialog(hauptprogramm).setVisible(true);
        } catch (final IOException e1) {
            getLogger().error(e1);
        }
    }

    private void jCheckBox1ActionPerformed(final ActionEvent e) {
        // The button mirrors the checkbox on every click.
        if (jCheckBox1.isSelected()) {
            weiterButton.setEnabled(true);
        } else {
            weiterButton.setEnabled(false);
        }
    }

}
