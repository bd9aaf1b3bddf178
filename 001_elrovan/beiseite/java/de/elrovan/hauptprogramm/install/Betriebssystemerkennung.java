/*
 * First installer step: after asking for a language, it relabels itself in that language, checks
 * access rights in the start directory, the Java runtime and the operating system, and shows the
 * results in labels. The constructor only builds and registers the widgets with placeholder texts,
 * so zeigeSprachauswahl must be called to fill them and run the checks. Each failing path ends the
 * program through the shared hauptprogramm reference, with exit code 0 for a cancel or an outdated
 * Java and -1 for an exception. The continue button hands over to the license dialog.
 */
package de.elrovan.hauptprogramm.install;

import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.hauptprogramm.api.IHauptprogramm;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public final class Betriebssystemerkennung extends Basisdialog {

    /**
     * Read once when the class loads, so it is the working directory at that moment, not at the
     * time of the check.
     */
    public static final String RUN_PATH = System.getProperty("user.dir");
    private final IHauptprogramm hauptprogramm;

    public Betriebssystemerkennung(IHauptprogramm hauptprogramm) {
        this.hauptprogramm = hauptprogramm;
        initComponents();
        // Must follow initComponents, since the content pane is empty before it. The cast holds
        // because only JLabel and JButton instances are added there.
        for (int x = 0; x < getContentPane().getComponentCount(); x++)
            getGuiDesigner().addComponent((JComponent) getContentPane().getComponent(x), false);
    }

    public void zeigeSprachauswahl() {
        try {
            // Hidden while the language prompt is up; it is shown again only after all texts are
            // set in the chosen language.
            setVisible(false);
            // The options follow the iteration order of the supported-language collection.
            Object[] moeglicheWerte = new Object[i18n.getUnterstuetzteSprachen().size()];
            int k = 0;
            for (String sprache : i18n.getUnterstuetzteSprachen()) {
                moeglicheWerte[k] = sprache;
                k++;
            }
            Object defaultSelection;
            // Picks index 0 for the locales de_DE or de and index 1 for all others. This needs at
            // least two languages, or the array access throws into the catch below.
            if (Locale.GERMANY.equals(Locale.getDefault()) || Locale.GERMAN.equals(Locale.getDefault())) {
                defaultSelection = moeglicheWerte[0];
            } else {
                defaultSelection = moeglicheWerte[1];
            }

            Object selectedValue = JOptionPane.showInputDialog(this, "Bitte waehlen Sie eine Sprache aus.\nPlease select a language.", "Sprache auswaehlen / Coose your language", JOptionPane.QUESTION_MESSAGE, null, moeglicheWerte, defaultSelection);
            // Null means the prompt was cancelled or closed, so the program ends with code 0 and
            // no check runs.
            if (selectedValue == null) {
                hauptprogramm.programmSchliessen(this, 0);
                return;
            }
            String language = selectedValue.toString();
            getLogger().info("Sprache '" + language + "' ausgewählt");
            // Set before the getString calls below so that the labels appear in the chosen
            // language.
            i18n.setAktuelleSprache(language);

            setTitle(i18n.getString("inst_fenster2"));
            info.setText(i18n.getString("inst_m1"));
            anforderungen.setText(i18n.getString("inst_m2"));
            weiterButton.setText(i18n.getString("inst_gui3"));
            setVisible(true);

            // Runs after the dialog is visible, in a fixed order. Any exception from these calls
            // is logged, shown, and ends the program with -1.
            new Zugriffsrechte(RUN_PATH).pruefeZugriffsrechte();
            pruefeJavaRE();
            pruefeBetriebssystem();
        } catch (Exception problem) {
            getLogger().error(problem);
            JOptionPane.showMessageDialog(this, problem.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            hauptprogramm.programmSchliessen(this, -1);
        }
    }

    private void pruefeJavaRE() {
        try {
            jre.setText("<html>" + i18n.getString("inst_m3") + " " + JavaVersionHelperUtil.getInstalledJavaVersion() + "</html>");
            // If the required version is missing, a newer but untested runtime only gets a notice
            // and the installer continues, while an older one gets a notice and the program ends
            // with 0.
            if (!JavaVersionHelperUtil.isRequiredVersionAlreadyInstalled()) {
                if (JavaVersionHelperUtil.isVersionNewerAndUntested()) {
                    try {
                        JavaVersionHelperUtil.showJavaUpdateRequiredMessage(this, i18n.getHtmlString("inst_m13"), i18n.getString("inst_m13_titel"));
                    } catch (IOException | URISyntaxException problem) {
                        getLogger().error(problem);
                    }
                } else {
                    try {
                        JavaVersionHelperUtil.showJavaUpdateRequiredMessage(this, i18n.getHtmlString("inst_m12"), i18n.getString("inst_m12_titel"));
                    } catch (IOException | URISyntaxException problem) {
                        getLogger().error(problem);
                    }
                    // Runs even if the notice could not be shown, because errors from showing it
                    // are only logged.
                    hauptprogramm.programmSchliessen(this, 0);
                }
            }
        } catch (IOException problem) {
            getLogger().error(problem);
            hauptprogramm.programmSchliessen(this, -1);
        }
    }

    private void pruefeBetriebssystem() {
        String osName = System.getProperty("os.name");
        String text = i18n.getString("inst_m5") + " " + osName;
        // Case-sensitive substring test: "Windows 10" or "Linux" passes, "Mac OS X" gets the
        // warning text and dialog but the installer still continues.
        if (!osName.contains("Windows") && !osName.contains("Linux")) {
            LoggingFactory.getLoggerForClass(getClass()).warn("found unsupported os '" + osName + "'");
            text += " .......... " + i18n.getString("inst_m6");
            JOptionPane.showMessageDialog(this, i18n.getString("inst_m7"), i18n.getString("inst_m7_titel"), JOptionPane.WARNING_MESSAGE);
        } else {
            text += " .......... OK";
        }
        // The localized pieces may carry their own html tags. Stripping them lets the whole text
        // be wrapped exactly once below.
        text = text.replaceAll("<html>", "");
        text = text.replaceAll("</html>", "");
        os.setText("<html>" + text + "</html>");
    }

    /**
     * Uses absolute positions (null layout). EXIT_ON_CLOSE ends the JVM directly when the window
     * is closed, without going through hauptprogramm.
     */
    private void initComponents() {
        info = new javax.swing.JLabel();
        weiterButton = new javax.swing.JButton();
        anforderungen = new javax.swing.JLabel();
        os = new javax.swing.JLabel();
        jre = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Elrovan Konfigurationsprogramm v1.3");
        setResizable(false);
        getContentPane().setLayout(null);

        info.setText("jLabel1");
        getContentPane().add(info);
        info.setBounds(10, 10, 500, 180);

        weiterButton.setText("weiter");
        weiterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                weiterButtonActionPerformed(evt);
            }
        });

        getContentPane().add(weiterButton);
        weiterButton.setBounds(420, 480, 90, 24);

        anforderungen.setText("jLabel1");
        getContentPane().add(anforderungen);
        anforderungen.setBounds(10, 190, 500, 130);

        os.setText("jLabel1");
        getContentPane().add(os);
        os.setBounds(10, 360, 500, 100);

        jre.setText("jLabel1");
        getContentPane().add(jre);
        jre.setBounds(10, 330, 500, 14);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the 535x548 window. On a 1920x1080 screen that gives x=(1920-535)/2=692 and
        // y=(1080-548)/2=266.
        setBounds((screenSize.width-535)/2, (screenSize.height-548)/2, 535, 548);
    }

    /**
     * Lizenz is built before this dialog hides. If its constructor throws IOException, the error
     * is only logged and this dialog stays visible.
     */
    private void weiterButtonActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            new Lizenz(hauptprogramm).setVisible(true);
            setVisible(false);
        } catch (IOException error) {
            getLogger().error(error);
        }
    }

    private javax.swing.JLabel anforderungen;
    private javax.swing.JLabel info;
    private javax.swing.JLabel jre;
    private javax.swing.JLabel os;
    private javax.swing.JButton weiterButton;

}
