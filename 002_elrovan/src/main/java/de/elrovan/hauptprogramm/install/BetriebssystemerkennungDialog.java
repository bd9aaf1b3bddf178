/*
 * Startup dialog that first asks for a language, then relabels and shows itself in that language
 * and runs three checks in order: access rights under the working directory, the installed Java
 * version, and the operating system name. Any exception during this sequence is logged, shown in
 * an error box and ends the program with code -1, while cancelling the language choice ends it
 * with code 0. The continue button opens the license dialog and then hides this one.
 */
package de.elrovan.hauptprogramm.install;

import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.icons.LanguageListCellRenderer;
import de.elrovan.hauptprogramm.api.IHauptprogramm;
import de.elrovan.sprachcontainer.api.SupportedLanguage;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * diese Klasse soll dafür sorgen, dass als allester Punkt geprüft wird ob das  Betriebssystem auf dem
 * Elrovan laufen soll unterstützt wird.
 */
public final class BetriebssystemerkennungDialog extends Basisdialog {

    /**
     * Working directory of the JVM, read once when the class loads; the access-rights check
     * resolves the program jar and the database file relative to it.
     */
    public static final String RUN_PATH = System.getProperty("user.dir");

    private final IHauptprogramm hauptprogramm;

    private JLabel anforderungen;
    private JLabel info;
    private JLabel jre;
    private JLabel os;
    private JButton weiterButton;

    /** Erzeugt ein neues Dialogobjekt
     *
     * @param hauptprogramm das Hauptprogramm
     */
    public BetriebssystemerkennungDialog(final IHauptprogramm hauptprogramm) {
        super(BasisdialogId.HAUPTPROGRAMM_BETRIEBSSYSTEM_ERKENNUNG);
        this.hauptprogramm = hauptprogramm;
        // Must run before the registration loop below, because the labels and the button only
        // exist after this call.
        initComponents();
        // Komponenten registrieren
        for (int i = 0; i < getContentPane().getComponentCount(); i++) {
            // Only direct children of the content pane are registered; every one of them is a
            // JLabel or JButton, so the cast to JComponent holds.
            getGuiDesigner().addComponent(((JComponent) getContentPane().getComponent(i)), false);
        }
    }

    /**
     * zeigt den Sprachauswahldialog und führt die weiteren aktionen durch
     */
    public void zeigeSprachauswahl() {
        try {
            // Frame verstecken und Dialog zur Sprachauswahl anzeigen

            setVisible(false);
            final SupportedLanguage[] languages = i18n.getUnterstuetzteSprachen().toArray(new SupportedLanguage[0]);
            SupportedLanguage language = null;

            // Preselection rule: a default locale of exactly de_DE or de gives DE, any locale with
            // language "es" gives ES, and anything else gives EN, including German variants such
            // as de_AT, which equal neither constant.
            if (Locale.GERMANY.equals(Locale.getDefault()) || Locale.GERMAN.equals(Locale.getDefault())) {
                language = SupportedLanguage.DE;
            } else if ("es".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                language = SupportedLanguage.ES;
            } else {
                language = SupportedLanguage.EN;
            }

            final JComboBox<SupportedLanguage> box = new JComboBox<SupportedLanguage>(languages);
            box.setRenderer(new LanguageListCellRenderer(box));
            box.setSelectedItem(language);
            // The prompt is bilingual because no language has been chosen yet, so no localized
            // text is available.
            final int option = JOptionPane.showConfirmDialog(this, new Object[] { "Bitte waehlen Sie eine Sprache aus.\nPlease select a language.", box },
                    "Sprache auswaehlen / Choose your language", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
            // Cancel, closing the box or an empty selection ends the program with exit code 0, and
            // no check runs.
            if (option != JOptionPane.OK_OPTION || box.getSelectedItem() == null) {
                hauptprogramm.programmSchliessen(this, 0);
                return;
            }

            // Ausgewählte Sprache bekannt machen
            language = (SupportedLanguage) box.getSelectedItem();
            getLogger().info("Sprache '" + language + "' ausgewählt");
            // Must precede the getString calls below, which otherwise would return texts in the
            // previous language.
            i18n.setAktuelleSprache(language);

            // Dialog zeigen und beschriften
            setTitle(i18n.getString("inst_fenster2"));
            info.setText(i18n.getString("inst_m1"));
            anforderungen.setText(i18n.getString("inst_m2"));
            weiterButton.setText(i18n.getString("inst_gui3"));
            // The dialog is shown before the checks so that their message boxes have a visible
            // parent.
            setVisible(true);

            // Dann prüfen, ob die nötigen Zugriffsrechte da sind und abbrechen, wenn sie nicht da sind
            new Zugriffsrechte(RUN_PATH).pruefeZugriffsrechte();

            // Dann prüfen wir die Java-Version und das Betriebssystem
            pruefeJavaRE();
            // Order matters: a failed rights check throws NoExecutionRightsException into the
            // catch below, so the Java and OS checks are skipped and the program exits with -1.
            pruefeBetriebssystem();
        } catch(final Exception e) {
            getLogger().error(e);
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            hauptprogramm.programmSchliessen(this, -1);
        }
    }

    /**
     * Prüft, ob eine unterstützte Java-Version installiert ist. Wenn das nicht der Fall ist, wird dem Benutzer
     * ein Hinweis angezeigt
     */
    private void pruefeJavaRE() {
        try {
            // Wrapping in html lets the 500-pixel-wide label break long text over several lines.
            jre.setText("<html>" + i18n.getString("inst_m3") + " " + JavaVersionHelperUtil.getInstalledJavaVersion() + "</html>");
            // Nothing is shown when the required version is present. A newer, untested version
            // only shows a notice and startup continues, while any other mismatch shows a notice
            // and then exits with 0.
            if (!JavaVersionHelperUtil.isRequiredVersionAlreadyInstalled()) {
                if (JavaVersionHelperUtil.isVersionNewerAndUntested()) {
                    try {
                        JavaVersionHelperUtil.showJavaUpdateRequiredMessage(this, i18n.getHtmlString("inst_m13"), i18n.getString("inst_m13_titel"));
                    } catch (IOException | URISyntaxException e) {
                        getLogger().error(e);
                    }
                } else {
                    try {
                        // Hinweis zeigen und das Programm beenden
                        JavaVersionHelperUtil.showJavaUpdateRequiredMessage(this, i18n.getHtmlString("inst_m12"), i18n.getString("inst_m12_titel"));
                    } catch (IOException | URISyntaxException e) {
                        getLogger().error(e);
                    }
                    // Runs even if showing the message failed, because that failure is caught and
                    // only logged just above.
                    hauptprogramm.programmSchliessen(this, 0);
                }
            }
        } catch (final IOException e) {
            // An IOException while reading the installed version ends the program with -1.
            getLogger().error(e);
            hauptprogramm.programmSchliessen(this, -1);
        }
    }

    /**
     * Prüft, ob das Betriebssystem unterstützt wird
     */
    private void pruefeBetriebssystem() {
        final String osName = System.getProperty("os.name");
        String ausgabe = i18n.getString("inst_m5") + " " + osName;

        // A case-sensitive substring test, so a name such as "Mac OS X" is treated as unsupported;
        // it is logged, reported in a warning box and marked on the label, but startup continues.
        if (osName.contains("Windows") || osName.contains("Linux")) {
            ausgabe += " .......... OK";
        } else {
        	LoggingFactory.getLoggerForClass(getClass()).warn("found unsupported os '" + osName + "'");
            ausgabe += " .......... " + i18n.getString("inst_m6");
            JOptionPane.showMessageDialog(this, i18n.getString("inst_m7"), i18n.getString("inst_m7_titel"), JOptionPane.WARNING_MESSAGE);
        }

        // Html tags are stripped from the localized parts so that the whole text sits inside a
        // single html pair.
        os.setText("<html>" + ausgabe.replaceAll("<html>", "").replaceAll("</html>", "") + "</html>");
    }

    // GUI-Hilfsmethoden für den Designer

    private void initComponents() {
        info = new JLabel();
        weiterButton = new JButton();
        anforderungen = new JLabel();
        os = new JLabel();
        jre = new JLabel();

        // ======== this ========
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // Placeholder title, replaced once a language is chosen; closing the window exits the JVM.
        setTitle("Elrovan Konfigurationsprogramm v1.3");
        setResizable(false);
        final Container contentPane = getContentPane();
        // Null layout means every component relies on the fixed setBounds calls below and on the
        // fixed window size.
        contentPane.setLayout(null);

        // ---- info ----
        info.setText("jLabel1");
        contentPane.add(info);
        info.setBounds(10, 10, 500, 180);

        // ---- weiterButton ----
        weiterButton.setText("weiter");
        weiterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                weiterButtonActionPerformed(e);
            }
        });
        contentPane.add(weiterButton);
        weiterButton.setBounds(420, 480, 90, 24);

        // ---- anforderungen ----
        anforderungen.setText("jLabel1");
        contentPane.add(anforderungen);
        anforderungen.setBounds(10, 190, 500, 130);

        // ---- os ----
        os.setText("jLabel1");
        contentPane.add(os);
        os.setBounds(10, 360, 500, 100);

        // ---- jre ----
        jre.setText("jLabel1");
        contentPane.add(jre);
        // Placed between the requirements label, which ends at y 320, and the OS label, which
        // starts at y 360.
        jre.setBounds(10, 330, 500, 18);

        setSize(new Dimension(535, 548));
        setLocationRelativeTo(null);
    }

    // Ende des generierten Designer-Codes

    private void weiterButtonActionPerformed(final ActionEvent e) {
        try {
            // Constructing the license dialog loads the license text; if that throws, only the
            // error is logged and this dialog stays visible.
            new LizenzDialog(hauptprogramm).setVisible(true);
            this.setVisible(false);
        } catch (final IOException e1) {
            getLogger().error(e1);
        }
    }
}
