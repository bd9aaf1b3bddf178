package de.elrovan.hauptprogramm.konfiguration;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.components.JComboBoxExtended;
import de.elrovan.guidesigner.icons.IconPoolDefault;
import de.elrovan.hauptprogramm.install.InstallationCountService;
import de.elrovan.hauptprogramm.konfiguration.api.KonfigDialogFachlich;
import de.elrovan.hauptprogramm.konfiguration.fachlich.FachlichAllgemeinDto;
import de.elrovan.hauptprogramm.konfiguration.fachlich.KonfigurationssubdialogFachlich;
import de.elrovan.hauptprogramm.konfiguration.technisch.KonfigurationssubdialogTechnisch;
import de.elrovan.hauptprogramm.konfiguration.technisch.TechnischDto;
import de.elrovan.konfigurator.api.Land;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Dialog zum Ändern der Programmeinstellungen. Diese Klasse bezieht das Aussehen
 * und die Funktionalität der verschiednen (Sub-)Dialoge für Technisch und Fachlich.
 *
 */
@SuppressWarnings("serial")
public final class Konfigurationsdialog extends Basisdialog {

	/**
	 * Hilfsobjekt zum Setzen/lesen der Daten im Dialog.
	 */
	private KonfigurationssubdialogTechnisch technikSubDialog;

	/**
	 * Hilfsobjekt zum Setzen/lesen der Daten im Dialog.
	 */
	private KonfigurationssubdialogFachlich fachlichSubDialog;

    /**
     * Referenz auf den Dialog, der uns erzeugt hat. Dann koennen wir uns dort
     * z.B. melden, wenn der User alles bestaetigt. Achtung: Kann null sein, dann
     * hat uns niemand erzeugt.
     */
    private final IStartDialog hauptprogrammDialog;

	/**
	 * Shows the save result or a read error in the toolbar; beschrifteGUI clears it first.
	 */
	private JLabel meldungsLabel;

	/**
	 * Package-private so the controller can register the save listener.
	 */
	JButton speichernButton;

	/**
	 * Package-private; the controller checks the selected tab before saving.
	 */
	JTabbedPane tabbedPane;

	private JToolBar toolBar;

    /**
     * Konfigurationsdialog ohne aufrufenden Startdialog.
     */
    public Konfigurationsdialog(final TechnischDto technischDto, final FachlichAllgemeinDto fachlichDto) {
        super(BasisdialogId.HAUPTPROGRAMM_KONFIG);
        // Without a start dialog, nachDemSpeichern only sets the message and skips the
        // installation steps.
        this.hauptprogrammDialog = null;
        init(technischDto, fachlichDto);
    }

	/**
	 * Konfigurationsdialog fuer das normale Oeffnen. Es wird eine Referenz auf
	 * den Dialog mitgegeben, der uns erzeugt hat.
	 */
	public Konfigurationsdialog(final IStartDialog dialog, final TechnischDto technischDto,
	        final FachlichAllgemeinDto fachlichDto) {
	    super(BasisdialogId.HAUPTPROGRAMM_KONFIG);
	    this.hauptprogrammDialog = dialog;
	    // init must run first, because initComponents sets DISPOSE_ON_CLOSE and the next line has
	    // to override it. The window then cannot be closed until nachDemSpeichern restores
	    // disposal after a save.
	    init(technischDto, fachlichDto);

	    /*
	     *  Zeigt dem User was er machen soll und versteckt dann den Dialog, bis er
	     *  fertig ist.
	     */
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	    // The message dialog is modal, so the start dialog is hidden only after the user confirms
	    // it.
	    JOptionPane.showMessageDialog(null, i18n.getString("inst_m11"),
	        i18n.getString("inst_m11_titel"), JOptionPane.INFORMATION_MESSAGE);

	    // Needs a non-null dialog argument, because hideDialog is called on it directly.
	    hauptprogrammDialog.hideDialog();
	}

	private void init(final TechnischDto technischDto, final FachlichAllgemeinDto fachlichDto) {
		// All components are created here, so every later step depends on it running first.
		initComponents();

		toolBar.setFloatable(false);

		// Replaces the placeholder texts that initComponents sets.
		beschrifteGUI();
		initTabs(technischDto, fachlichDto);

		// Alles Sonstige auch zum GUIDesigner hinzufügen
		for (final Component component : getContentPane().getComponents()) getGuiDesigner().addComponent((JComponent) component, false);
	}

	/**
	 * Erzeugt die GUI für die beiden Konfigurationstabs.
	 */
	private void initTabs(final TechnischDto technischDto, final FachlichAllgemeinDto fachlichDto) {
    	// The sub-dialogs exist only from here on, so all getters delegating to them need init to
    	// have run.
    	technikSubDialog = new KonfigurationssubdialogTechnisch();
    	fachlichSubDialog = new KonfigurationssubdialogFachlich();

    	tabbedPane.addTab(i18n.getString("h_einstellungen_g20"), technikSubDialog);
    	tabbedPane.addTab(i18n.getString("h_einstellungen_g21"), fachlichSubDialog);

    	// If the technical data fails to load, the fachlich data is not set either. The tabs stay
    	// and the label shows the error.
    	try {
    		technikSubDialog.setzeDaten(technischDto);
    		fachlichSubDialog.setzeDaten(fachlichDto);
    	} catch (final IOException ioe) {
    		meldungsLabel.setText(i18n.getString("h_einstellungen_fehler3"));
    		getLogger().error(ioe);
    	}

    	// Reapplies the current look and feel to the fachlich tab only.
    	SwingUtilities.updateComponentTreeUI(fachlichSubDialog);
    }

	/**
	 * Beschriftet die GUI des Dialogs.
	 */
    private void beschrifteGUI() {
        setTitle(i18n.getString("h_einstellungen_titel"));
        meldungsLabel.setText("");
        // With null text only the icon shows; the tooltip carries the label.
        speichernButton.setText(null);
		speichernButton.setIcon(IconPoolDefault.SAVE.getImageIcon());
        speichernButton.setToolTipText(i18n.getString("h_einstellungen_g15"));
    }

	private void initComponents() {
		toolBar = new JToolBar();
		speichernButton = new JButton();
		meldungsLabel = new JLabel();
		tabbedPane = new JTabbedPane();

		// The start-dialog constructor later replaces this with DO_NOTHING_ON_CLOSE.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		// Minimum and preferred size are 357x400. setSize below then sets 558x502 explicitly.
		setMinimumSize(new Dimension(357, 400));
		setPreferredSize(new Dimension(357, 400));
		getContentPane().setLayout(new BorderLayout());

		toolBar.setRollover(true);

		speichernButton.setText("speichernButton");
		speichernButton.setFocusable(false);
		speichernButton.setHorizontalTextPosition(SwingConstants.CENTER);
		speichernButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		toolBar.add(speichernButton);

		meldungsLabel.setText("Speichern war erfolgreich!");
		toolBar.add(meldungsLabel);

		getContentPane().add(toolBar, BorderLayout.PAGE_START);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		setSize(new Dimension(558, 502));
		// A null reference centres the dialog on the screen.
		setLocationRelativeTo(null);
	}

    public KonfigDialogFachlich getFachlichSubDialog() {
    	return fachlichSubDialog;
    }

	/**
	 * Nach dem Speichern wird die Meldung gesetzt und ggf. der Startdialog informiert.
	 */
	public void nachDemSpeichern() {
		meldungsLabel.setText(i18n.getString("h_einstellungen_gesichert"));
		// Only in the start-dialog case: count the installation, allow closing, open the manual,
		// then start normally. Closing is allowed and starteNormal runs even if counting or
		// opening the manual fails.
		if (hauptprogrammDialog != null) {
			try {
				try {
					new InstallationCountService().countInstallation();
					// Without desktop support the manual is not opened, but starteNormal still runs.
					if (Desktop.isDesktopSupported()) {
						Desktop.getDesktop().open(new File(i18n.getLinkZumHandbuch()));
					}
				} finally {
					setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
					hauptprogrammDialog.starteNormal();
				}
			} catch (final IOException ioe2) {
	            getLogger().error(ioe2);
            }
		}
	}

	/**
	 * Overload for a failed save: the error text is followed by the exception text.
	 */
	public void nachDemSpeichern(final IOException ioe2) {
    	meldungsLabel.setText(i18n.getString("h_einstellungen_fehler") + "\n" + ioe2.toString());
    }

	/**
	 * Only the technical sub-dialog declares IOException when reading its data.
	 */
	public TechnischDto getTechnischDto() throws IOException {
    	return technikSubDialog.holeDaten();
    }

	public FachlichAllgemeinDto getFachlichDto() {
    	return fachlichSubDialog.holeDaten();
    }

	public JComboBoxExtended<Land> getBeobachtungslandComboBox() {
		return fachlichSubDialog.getBeobachtungslandComboBox();
	}

	public JComboBox getOrt() {
		return fachlichSubDialog.getOrt();
	}

	public JButton getOrtHinzufuegenButton() {
		return fachlichSubDialog.getOrtHinzufuegenButton();
	}

    /**
     * Fehlerdialog, wenn der User kein Ort ausgewählt hat.
     */
    public void fehlerBeiAuswahlDesOrts() {
        // Modal and parented to this dialog, so it stays above it.
        JOptionPane.showMessageDialog(this, i18n.getString("h_einstellungen_fehler4"),
            i18n.getString("h_einstellungen_fehler4_titel"), JOptionPane.ERROR_MESSAGE);
    }
}
