/*
 * Shows a fixed table of physical and astronomical constants in a scrollable, centered dialog. The
 * constructor builds the scroll pane and label, sets the translated title, registers the label
 * with the GUI designer and then fills it with one HTML table; nothing changes afterwards. Row
 * names mostly come from i18n keys, while symbols and values are literals in the code, so a value
 * is changed by editing its string in zeigeKonstanten. The main dialog opens a fresh instance on
 * each click of its constants menu item.
 */
package de.elrovan.formelsammlung.gui;

import de.elrovan.guidesigner.components.Basisdialog;

import java.awt.Dimension;
import java.awt.Toolkit;

/**
 * Eine Übersicht von Naturkonstanten.
 * 
 */
public final class KonstantenGUI extends Basisdialog {
    /**
     * Erzeugt eine neue Konstantenansicht.
     */
    public KonstantenGUI() {
        super();
        // initComponents creates beschreibung, so it must run before the label is registered and
        // filled below.
        initComponents();
        // Uses the same key fs_gui2 as the menu item in Formelsammlung that opens this window, so
        // title and menu text match.
        this.setTitle(i18n.getString("fs_gui2"));
        this.getGuiDesigner().addComponent(beschreibung, false);
        this.zeigeKonstanten();
    }
    
    /** Statischer HTML-Anfang für eine Tabellenzeile. */
    private static final String TR_TD = "<tr><td>";

    /**
     * Zeigt eine Tabelle mit den darzustellenden Naturkonstanten an.
     */
    private void zeigeKonstanten() {
        // Swing renders label text that begins with <html> as HTML, which makes the table markup
        // work. Each row is TR_TD plus a name, then the symbol and value cells, closed by
        // </td></tr>. The header row uses the keys fs_gui15 to fs_gui17 for the three columns. The
        // Parsec and PI rows use fixed names instead of translation keys.
        beschreibung
                .setText("<html>"
                        + "<table border=\"1\">"
                        + "<tr><th>"
                        +
                        // Tabellenkopf
                        i18n.getString("fs_gui15")
                        + "</th><th>"
                        + i18n.getString("fs_gui16")
                        + "</th><th>"
                        + i18n.getString("fs_gui17")
                        + "</th></tr>"
                        + TR_TD
                        + i18n.getString("fs_gui18")
                        + "</td><td>T0</td><td>0 Kelvin = -273.15°C</td></tr>"
                        + TR_TD + i18n.getString("fs_gui19")
                        + "</td><td>AE / AU</td><td>149.597.870 km</td></tr>"
                        + TR_TD + i18n.getString("fs_gui20")
                        + "</td><td>u</td><td>1,660540E-27 Kg</td></tr>"
                        + TR_TD + i18n.getString("fs_gui21")
                        + "</td><td>Na / L</td><td>6,022136E23 1/mol</td></tr>"
                        + TR_TD + i18n.getString("fs_gui22")
                        + "</td><td>k</td><td>1.380650524E-23 Joule pro Kelvin</td></tr>"
                        + TR_TD + i18n.getString("fs_gui45")
                        + "</td><td>&sigma;</td><td>5.6704E-8 Wm^-2 K^-4</td></tr>"
                        + TR_TD + i18n.getString("fs_gui23")
                        + "</td><td>e</td><td>1,602177E-19 Farad</td></tr>"
                        + TR_TD + i18n.getString("fs_gui24")
                        + "</td><td>e</td><td>2.718281828459045...</td></tr>"
                        + TR_TD + i18n.getString("fs_gui25")
                        + "</td><td>g</td><td>9,80665 m/s^-2</td></tr>"
                        + TR_TD + i18n.getString("fs_gui26")
                        + "</td><td>C / F</td><td>1 F = 1 A * s * V^-1</td></tr>"
                        + TR_TD + i18n.getString("fs_gui27")
                        + "</td><td>F</td><td>9,64853E4 A * s * mol^-1</td></tr>"
                        + TR_TD + i18n.getString("fs_gui28")
                        + "</td><td>G</td><td>6.6742E-11m^3 * Kg^-1 * s^-2</td></tr>"
                        + TR_TD + i18n.getString("fs_gui29")
                        + "</td><td>H</td><td>71.0 km/s je Mpc</td></tr>"
                        + TR_TD + i18n.getString("db_m99")
                        + "</td><td>Djup</td><td>1 Djup = 142.796 km</td></tr>"
                        + TR_TD + i18n.getString("db_m102")
                        + "</td><td>Mjup</td><td>1 Mjup = 1,899E27 Kg</td></tr>"
                        + TR_TD + i18n.getString("fs_gui30")
                        + "</td><td>-</td><td>>3E18 Hz</td></tr>"
                        + TR_TD + i18n.getString("fs_gui31")
                        + "</td><td>-</td><td><1E-10 m</td></tr>"
                        + TR_TD + i18n.getString("fs_gui32")
                        + "</td><td>c</td><td>299792.458 km/s</td></tr>"
                        + TR_TD + i18n.getString("fs_gui33")
                        + "</td><td>ly</td><td>63230 AE</td></tr>"
                        + TR_TD + i18n.getString("fs_gui34")
                        + "</td><td>pn</td><td>101.325 Pa = 1,01325 bar</td></tr>"
                        + TR_TD
                        + i18n.getString("fs_gui35")
                        + "</td><td>Tn / Vn</td><td>Tn = 273,15°C, Vn = 0°C</td></tr>"
                        + TR_TD + "Parsec</td><td>pc</td><td>3,262 ly</td></tr>"
                        + TR_TD + "PI</td><td>Pi</td><td>3.141592653589793...</td></tr>"
                        + TR_TD + i18n.getString("fs_gui36")
                        + "</td><td>h</td><td>6.626069311E-34 Joulesekunden</td></tr>"
                        + TR_TD + i18n.getString("fs_gui37")
                        + "</td><td>me</td><td>9,1093897E-31 Kg</td></tr>"
                        + TR_TD + i18n.getString("fs_gui38")
                        + "</td><td>mn</td><td>1,6749286E-27 Kg</td></tr>"
                        + TR_TD + i18n.getString("fs_gui39")
                        + "</td><td>mp</td><td>1,6726231E-27</td></tr>"
                        + TR_TD + i18n.getString("fs_gui40")
                        + "</td><td>-</td><td>365,25 Tage</td></tr>"
                        + TR_TD + i18n.getString("fs_gui41")
                        + "</td><td>S</td><td>1,359E3 Watt * m^-2</td></tr>"
                        + TR_TD + i18n.getString("db_m101")
                        + "</td><td>Msun</td><td>1 Msun = 1,991E30 Kg</td></tr>"
                        + TR_TD + i18n.getString("fs_gui42")
                        + "</td><td>e/me</td><td>1,75881962E11 Farad * Kg^-1</td></tr>"
                        + TR_TD + i18n.getString("fs_gui43")
                        + "</td><td>-</td><td>23h 56min 4,098s</td></tr>"
                        + TR_TD + i18n.getString("fs_gui44")
                        + "</td><td>R</td><td>8,314510 Joule * K^-1 * mol^-1</td></tr>"
                        + "</table></html>");
    }
    
    // CHECKSTYLE:IGNORE
        
    /**
     *  Erzeugt alle notwendigen Eingabefelder.
     */
    private void initComponents() {
        // The label is wrapped in a scroll pane, so a table larger than the visible area can be
        // scrolled.
        jScrollPane1 = new javax.swing.JScrollPane();
        beschreibung = new javax.swing.JLabel();
        beschreibung.setText("konstanten tabelle ...");

        jScrollPane1.setViewportView(beschreibung);

        // GroupLayout with container gaps on every side: the scroll pane starts at 544 by 326
        // pixels and may grow up to Short.MAX_VALUE in both directions.
        final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 544, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Zentriert den Dialog auf dem Bildschirm.
        final Dimension ds = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 572 by 375 window: on a 1920 by 1080 screen the origin is ((1920 - 572) / 2,
        // (1080 - 375) / 2) = (674, 352).
        super.setBounds((ds.width - 572) / 2, (ds.height - 375) / 2, 572, 375);
    }
    
    // CHECKSTYLE:ON

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel beschreibung;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables

}
