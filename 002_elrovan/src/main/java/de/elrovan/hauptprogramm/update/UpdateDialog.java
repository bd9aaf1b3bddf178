/*
 * Shows a fixed-layout Swing dialog that compares the installed program version and Java runtime
 * with the versions published online, and offers to launch the external updater. The constructor
 * builds the widgets through initComponents. It then replaces their placeholder texts with
 * translated ones and registers every widget with the inherited GUI designer. Clicking the button
 * runs runCheckForUpdates on a background thread. That method checks the program version first and
 * then, if a local JRE exists, the JRE version, both through one VersionCheckerService. Agreeing
 * to an update in either check hides the dialog, starts updater.jar and asks the main program to
 * close.
 */
package de.elrovan.hauptprogramm.update;

import de.elrovan.core.JavaVersionHelperUtil;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.icons.IconPoolDevelopment;
import de.elrovan.hauptprogramm.api.IHauptprogramm;
import de.elrovan.konfigurator.api.KonfigurationDTO;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class UpdateDialog extends Basisdialog {

	/**
	 * Used only to close the main program once the updater process has started.
	 */
	private final IHauptprogramm hauptprogramm;

	/**
	 * Supplies the local program version, the update file URL and the homepage host name used for
	 * the JRE list.
	 */
	private final KonfigurationDTO configDto;

	private JLabel bildInternetPc;
	private JLabel bildInternetPc2;
	private JLabel bildLokalerPc;
	private JLabel bildLokalerPc2;
	private JTextField internetJreVersionTextFeld;
	private JTextField internetPsVersionTextFeld;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JTextField lokaleJreVersionTextfeld;
	private JTextField lokalePsVersionTextfeld;
	private JButton pruefeAufUpdates;
	private JTextField statusJre;
	private JTextField statusPs;

	public UpdateDialog(final IHauptprogramm hauptprogramm, final KonfigurationDTO configDto) {
		super(BasisdialogId.HAUPTPROGRAMM_UPDATE);
		this.hauptprogramm = hauptprogramm;
		this.configDto = configDto;
		// Must run first, because it creates every widget referenced below; the translated texts
		// set afterwards overwrite its hard-coded defaults.
		initComponents();

		getLogger().info("Updaten gestartet");

		setTitle(i18n.getString("h_updaten_titel"));
		jLabel1.setText(i18n.getString("h_versionen"));
		jLabel4.setText(i18n.getString("h_jre_versionen"));
		jLabel2.setText(i18n.getString("h_version_lokal"));
		// The JRE block copies the captions of the program block, so each caption pair shares one
		// translation key.
		jLabel5.setText(jLabel2.getText());
		jLabel3.setText(i18n.getString("h_version_inet"));
		jLabel6.setText(jLabel3.getText());
		statusPs.setText(i18n.getString("h_start_klicken"));
		statusJre.setText(statusPs.getText());
		pruefeAufUpdates.setText(i18n.getString("h_start_button"));

		// Clearing the placeholder text leaves only the icon. The 24x24 size is copied to the
		// second label of each pair so both blocks look alike.
		bildLokalerPc.setText(null);
		bildLokalerPc.setIcon(IconPoolDevelopment.PC.getImageIcon());
		bildLokalerPc.setSize(24, 24);
		bildLokalerPc2.setText(null);
		bildLokalerPc2.setIcon(bildLokalerPc.getIcon());
		bildLokalerPc2.setSize(bildLokalerPc.getSize());
		bildInternetPc.setText(null);
		bildInternetPc.setIcon(IconPoolDevelopment.SERVER.getImageIcon());
		bildInternetPc.setSize(24, 24);
		bildInternetPc2.setText(null);
		bildInternetPc2.setIcon(bildInternetPc.getIcon());
		bildInternetPc2.setSize(bildInternetPc.getSize());

		// Every child of the content pane is a JLabel, JTextField or JButton, so the JComponent
		// cast holds. This loop must stay after initComponents so that all widgets exist when they
		// are registered.
		for (var i = 0; i < getContentPane().getComponentCount(); i++) {
			getGuiDesigner().addComponent((JComponent) getContentPane().getComponent(i), false);
		}
	}

	private void initComponents() {

		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		lokalePsVersionTextfeld = new JTextField();
		internetPsVersionTextFeld = new JTextField();
		pruefeAufUpdates = new JButton();
		statusPs = new JTextField();
		bildLokalerPc = new JLabel();
		bildInternetPc = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		lokaleJreVersionTextfeld = new JTextField();
		internetJreVersionTextFeld = new JTextField();
		statusJre = new JTextField();
		bildLokalerPc2 = new JLabel();
		bildInternetPc2 = new JLabel();

		// DISPOSE_ON_CLOSE frees the dialog when it is closed. AbsoluteLayout places each widget
		// at the pixel x, y, width and height given in its AbsoluteConstraints, and -1 there means
		// the preferred size.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Updatefunktion");
		setAlwaysOnTop(true);
		setResizable(false);
		getContentPane().setLayout(new AbsoluteLayout());

		// Style 1 is Font.BOLD. The program block spans y 21 to 147, the JRE block spans y 170 to
		// 298, and the start button sits below both at y 320.
		jLabel1.setFont(new Font("Liberation Sans", 1, 15));
		jLabel1.setText("Ps Versionen:");
		getContentPane().add(jLabel1, new AbsoluteConstraints(48, 21, 233, 24));

		jLabel2.setText("auf Ihrem PC:");
		getContentPane().add(jLabel2, new AbsoluteConstraints(48, 51, 178, 28));

		jLabel3.setText("im Internet:");
		getContentPane().add(jLabel3, new AbsoluteConstraints(248, 51, 179, 28));

		lokalePsVersionTextfeld.setEditable(false);
		getContentPane().add(lokalePsVersionTextfeld, new AbsoluteConstraints(48, 85, 178, 28));

		internetPsVersionTextFeld.setEditable(false);
		getContentPane().add(internetPsVersionTextFeld, new AbsoluteConstraints(248, 85, 179, 28));

		pruefeAufUpdates.setText("start");
		// The listener only forwards to pruefeAufUpdatesActionPerformed, which moves the work off
		// the event thread.
		pruefeAufUpdates.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				pruefeAufUpdatesActionPerformed(evt);
			}
		});
		getContentPane().add(pruefeAufUpdates, new AbsoluteConstraints(330, 320, 97, 25));

		statusPs.setEditable(false);
		statusPs.setText("Bitte klicken Sie auf start");
		statusPs.setPreferredSize(new Dimension(185, 24));
		getContentPane().add(statusPs, new AbsoluteConstraints(48, 119, 379, 28));

		bildLokalerPc.setText("bild");
		getContentPane().add(bildLokalerPc, new AbsoluteConstraints(15, 87, -1, -1));

		bildInternetPc.setText("bild");
		getContentPane().add(bildInternetPc, new AbsoluteConstraints(438, 87, -1, -1));

		jLabel4.setFont(new Font("Liberation Sans", 1, 15));
		jLabel4.setText("JRE versions:");
		getContentPane().add(jLabel4, new AbsoluteConstraints(50, 170, 370, -1));

		jLabel5.setText("auf Ihrem PC:");
		getContentPane().add(jLabel5, new AbsoluteConstraints(50, 200, 178, 28));

		jLabel6.setText("im Internet:");
		getContentPane().add(jLabel6, new AbsoluteConstraints(250, 200, 179, 28));

		lokaleJreVersionTextfeld.setEditable(false);
		getContentPane().add(lokaleJreVersionTextfeld, new AbsoluteConstraints(50, 230, 178, 28));

		internetJreVersionTextFeld.setEditable(false);
		getContentPane().add(internetJreVersionTextFeld, new AbsoluteConstraints(250, 230, 179, 28));

		statusJre.setEditable(false);
		statusJre.setText("Bitte klicken Sie auf start");
		statusJre.setPreferredSize(new Dimension(185, 24));
		getContentPane().add(statusJre, new AbsoluteConstraints(50, 270, 379, 28));

		bildLokalerPc2.setText("bild");
		getContentPane().add(bildLokalerPc2, new AbsoluteConstraints(10, 230, -1, -1));

		bildInternetPc2.setText("bild");
		getContentPane().add(bildInternetPc2, new AbsoluteConstraints(440, 230, -1, -1));

		setSize(new Dimension(492, 398));
		// Passing null centres the 492x398 dialog on the screen.
		setLocationRelativeTo(null);
	}

	private void pruefeAufUpdatesActionPerformed(final ActionEvent evt) {
		// Each click creates a new single-thread executor and hands it the whole check, so the
		// blocking network reads in VersionCheckerService do not freeze the event-dispatch thread.
		Executors.newSingleThreadExecutor().submit(() -> runCheckForUpdates());
	}

	private void runCheckForUpdates() throws HeadlessException {
		try {
			// The local versions are filled in before any network access, so they stay visible
			// even if the online lookup fails.
			statusPs.setText(i18n.getString("bitte_warten") + "...");
			statusJre.setText(i18n.getString("bitte_warten") + "...");
			lokalePsVersionTextfeld.setText(configDto.getVersion());
			lokaleJreVersionTextfeld.setText(JavaVersionHelperUtil.getInstalledJavaVersion());

			// One checker instance serves both checks. The JRE check reads its list from the
			// homepage host, not from the update URL.
			var versionChecker = new VersionCheckerService(configDto.getUpdateUrl());
			checkElrovanVersion(versionChecker);

			// Without a local JRE there is nothing to compare, so the online JRE field is greyed
			// out and no JRE lookup is made.
			if (JavaVersionHelperUtil.isLocalJreAvailable()) {
				checkJreVersion(versionChecker);
			} else {
				internetJreVersionTextFeld.setEnabled(false);
				statusJre.setText(i18n.getString("h_no_lokal_jre"));
			}

		} catch (final UnknownHostException ex) {
			// A host name that cannot be resolved gets its own message and is not logged. Only the
			// program status field switches to the aborted text; statusJre keeps its last value.
			statusPs.setText(i18n.getString("update_abgebrochen"));
			JOptionPane.showMessageDialog(this, i18n.getString("bug_m9"), i18n.getString("update_abgebrochen"),
					JOptionPane.ERROR_MESSAGE);
		} catch (final Exception ex) {
			// Any other failure, including number parse errors from the update files, is logged
			// and shown with the exception text appended.
			statusPs.setText(i18n.getString("update_abgebrochen"));
			getLogger().error(ex);
			JOptionPane.showMessageDialog(this, i18n.getString("update_fehler") + "\n" + ex.toString(),
					i18n.getString("fehler_titel"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Fetches the newest compatible JRE for this operating system and shows it as major.0.minor,
	 * for example 17 and 8 become 17.0.8. The comparison with the installed runtime is left to
	 * JavaVersionHelperUtil.isVersionNewer.
	 */
	private void checkJreVersion(final VersionCheckerService versionChecker) throws HeadlessException, IOException {
		var jreMajorMinorInternetVersion = versionChecker.getJreMajorMinorInternetVersion(configDto.getHomepageHostname());
		int major = jreMajorMinorInternetVersion.getLeft();
		int minor = jreMajorMinorInternetVersion.getRight();
		internetJreVersionTextFeld.setText(major + ".0." + minor);
		if (JavaVersionHelperUtil.isVersionNewer(major, minor)) {
			statusJre.setText(i18n.getString("neue_version1") + " " + internetJreVersionTextFeld.getText() + " " + i18n.getString("neue_version2"));
			// A result of 0 is YES_OPTION, and only then is the updater launched.
			if (JOptionPane.showConfirmDialog(this, i18n.getString("neue_version1") + " " + internetJreVersionTextFeld.getText() + " " + i18n.getString("neue_version2") + "\n" + i18n.getString("neue_version3"), i18n.getString("neue_version_titel"), JOptionPane.YES_NO_OPTION) == 0) {
				openUpdaterAndCloseMainProgram();
			}
		} else {
			statusJre.setText(i18n.getString("neue_version_ok"));
		}
	}

	/**
	 * Compares the online release number with the local one, both as integers. For example, online
	 * 112 against local 1.10, read as 110, counts as a newer version and shows the prompt.
	 */
	private void checkElrovanVersion(final VersionCheckerService versionChecker) throws IOException, HeadlessException {
		final var localeVersion = versionChecker.getLocaleVersion(configDto.getVersion());
		// getInternetVersionInt must come before getInternetVersionString, because it stores the
		// raw online version that getInternetVersionString formats.
		final var internetVersionInt = versionChecker.getInternetVersionInt();
		internetPsVersionTextFeld.setText(versionChecker.getInternetVersionString());

		if(internetVersionInt > localeVersion) {
			statusPs.setText(i18n.getString("neue_version1") + " " + internetPsVersionTextFeld.getText() + " " + i18n.getString("neue_version2"));
			if (JOptionPane.showConfirmDialog(this, i18n.getString("neue_version1") + " " + internetPsVersionTextFeld.getText() + " " + i18n.getString("neue_version2") + "\n" + i18n.getString("neue_version3"), i18n.getString("neue_version_titel"), JOptionPane.YES_NO_OPTION) == 0) {
				openUpdaterAndCloseMainProgram();
			}
		} else {
			statusPs.setText(i18n.getString("neue_version_ok"));
		}
	}

	/**
	 * Hides the dialog and starts updater.jar, resolved against the working directory, with the
	 * current Java executable, a 2560 MB heap and the current version as its argument. It then
	 * closes the main program through hauptprogramm.
	 */
	private void openUpdaterAndCloseMainProgram() throws IOException {
		setVisible(false);
		try {
			var pb = new ProcessBuilder(
					JavaVersionHelperUtil.getCurrentJavaPath(),
					"-Xmx2560m",
					"-XX:+UseStringDeduplication",
					"-jar",
					"updater.jar",
					configDto.getVersion()
			);
			// inheritIO sends the updater's output to this process's console.
			pb.inheritIO();
			pb.start();
			// Reached only if start succeeded. If the launch fails, the error is only logged, the
			// main program stays open and the dialog stays hidden.
			hauptprogramm.programmSchliessen(this, 0);
		} catch (IOException | SecurityException | NullPointerException | IndexOutOfBoundsException | UnsupportedOperationException e) {
			getLogger().error(e);
		}
	}
}
