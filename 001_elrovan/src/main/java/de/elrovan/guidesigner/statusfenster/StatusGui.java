/*
 * Small progress window with a bar and one text line; callers push progress and text through the
 * setters and read them back through the getters. It stays on top, shows a wait cursor and ignores
 * the close button, so the code that opens it must also hide or dispose it.
 */
package de.elrovan.guidesigner.statusfenster;

import de.elrovan.guidesigner.components.Basisdialog;

public final class StatusGui extends Basisdialog {

    public StatusGui() {
        initComponents();
    }

    /**
     * The bar keeps its default 0 to 100 range, so the model clamps values: 150 is stored as 100
     * and -5 as 0.
     */
    public void setFortschritt(int fortschritt) {
        jProgressBar1.setValue(fortschritt);
    }

    public int getFortschritt() {
        return jProgressBar1.getValue();
    }

    public void setLauftext(String aText) {
        jLabel1.setText(aText);
    }

    public java.lang.String getLauftext() {
        return jLabel1.getText();
    }

    private void initComponents() {
        jProgressBar1 = new javax.swing.JProgressBar();
        jLabel1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        setAlwaysOnTop(true);

        setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));

        setResizable(false);
        getContentPane().setLayout(null);

        // Starting value of 10 on the 0 to 100 scale.
        jProgressBar1.setValue(10);

        getContentPane().add(jProgressBar1);
        jProgressBar1.setBounds(30, 30, 300, 24);

        // Style 0 is Font.PLAIN.
        jLabel1.setFont(new java.awt.Font("Arial", 0, 12));

        jLabel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        getContentPane().add(jLabel1);
        jLabel1.setBounds(30, 60, 300, 24);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the fixed 373x125 window on the screen.
        setBounds((screenSize.width-373)/2, (screenSize.height-125)/2, 373, 125);
    }

    private javax.swing.JLabel jLabel1;
    private javax.swing.JProgressBar jProgressBar1;

}
