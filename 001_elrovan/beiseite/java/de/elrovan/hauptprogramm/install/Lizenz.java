/*
 * License step of the installer: it shows localized license text in a read-only, word-wrapping
 * area and ties the continue button to an acceptance checkbox. Continuing hides the dialog and
 * tells hauptprogramm to resume the installation. Building the dialog can fail with IOException
 * while the localized texts are loaded.
 */
package de.elrovan.hauptprogramm.install;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.hauptprogramm.api.IHauptprogramm;

import java.io.IOException;

import javax.swing.JComponent;

public final class Lizenz extends Basisdialog {

    private final IHauptprogramm hauptprogramm;

    public Lizenz(IHauptprogramm hauptprogramm) throws IOException {
        // Must run first, because the following lines use the widgets it creates.
        initComponents();
        this.hauptprogramm = hauptprogramm;
        setTitle(i18n.getString("inst_fenster3"));
        lizenzText.setAutoscrolls(false);
        lizenzText.setText(i18n.getLokalisiertenLizenzText());
        // Moves the caret to the start so the scroll view opens at the top of the text.
        lizenzText.setCaretPosition(0);
        jCheckBox1.setText(i18n.getString("inst_gui4"));
        weiterButton.setText(i18n.getString("inst_gui3"));

        // The direct children are a JCheckBox, a JButton and a JScrollPane, all JComponents.
        for (int x = 0; x < getContentPane().getComponentCount(); x++)
            getGuiDesigner().addComponent((JComponent) getContentPane().getComponent(x), false);
        // The text area sits inside the scroll pane's viewport rather than the content pane, so
        // the loop above misses it and it is added on its own.
        getGuiDesigner().addComponent(lizenzText, false);
    }

    private void initComponents() {
        jCheckBox1 = new javax.swing.JCheckBox();
        weiterButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        lizenzText = new javax.swing.JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Nutzungsbedingungen");
        setResizable(false);
        getContentPane().setLayout(null);

        jCheckBox1.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckBox1.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jCheckBox1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBox1ActionPerformed(evt);
            }
        });

        getContentPane().add(jCheckBox1);
        jCheckBox1.setBounds(10, 470, 340, 24);

        weiterButton.setText("weiter");
        // Starts disabled, so the only way to proceed is to tick the checkbox.
        weiterButton.setEnabled(false);
        weiterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                weiterButtonActionPerformed(evt);
            }
        });

        getContentPane().add(weiterButton);
        weiterButton.setBounds(420, 470, 90, 24);

        // With no horizontal scrollbar, line and word wrap break long lines at word boundaries
        // within the 500-pixel width.
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        lizenzText.setColumns(20);
        lizenzText.setEditable(false);
        lizenzText.setLineWrap(true);
        lizenzText.setRows(5);
        lizenzText.setWrapStyleWord(true);
        jScrollPane1.setViewportView(lizenzText);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(10, 10, 500, 440);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the fixed 529x535 window on the screen.
        setBounds((screenSize.width-529)/2, (screenSize.height-535)/2, 529, 535);
    }

    private void weiterButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        hauptprogramm.setzteInstallationFort();
    }

    /**
     * Mirrors the checkbox on every click, so unticking disables continue again.
     */
    private void jCheckBox1ActionPerformed(java.awt.event.ActionEvent evt) {
        if (jCheckBox1.isSelected())
            weiterButton.setEnabled(true);
        else
            weiterButton.setEnabled(false);
    }

    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea lizenzText;
    private javax.swing.JButton weiterButton;

}
