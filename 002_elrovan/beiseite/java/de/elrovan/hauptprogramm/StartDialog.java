/*
 * Builds and runs the main start window: a grid of astronomy labels with a picture column, a menu
 * bar, and a bottom strip showing the latest voting text and four live time fields. The
 * constructor builds and labels the components, and init stores the configuration and voting
 * service and then starts the window through starteNormal. starteNormal either shows the window
 * directly or first plays an intro on the glass pane, and both paths end in
 * starteGUIAktualisiererThreadUndUpdateThreadUndStarteDiashow. That method starts the slideshow,
 * the update search, the version-age check and two java.util.Timer instances. Focus and window
 * events cancel the two timers and null their fields when the window loses focus, and start them
 * again when it regains focus.
 */
package de.elrovan.hauptprogramm;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.guidesigner.GuiDesignerFabrik;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.guidesigner.icons.IconPoolCustom;
import de.elrovan.guidesigner.icons.IconPoolDefault;
import de.elrovan.guidesigner.icons.IconPoolDevelopment;
import de.elrovan.hauptprogramm.api.IHauptprogramm;
import de.elrovan.hauptprogramm.featurerequest.FeatureRequestController;
import de.elrovan.hauptprogramm.threads.Diashowthread;
import de.elrovan.hauptprogramm.threads.IntroThread;
import de.elrovan.hauptprogramm.threads.LastVotingTimerTask;
import de.elrovan.hauptprogramm.threads.Zeitupdater;
import de.elrovan.hauptprogramm.threads.api.IIntroDialog;
import de.elrovan.hauptprogramm.threads.api.IVotingLabel;
import de.elrovan.hauptprogramm.threads.api.IZeitaktualisierGUI;
import de.elrovan.hauptprogramm.update.UpdateDialog;
import de.elrovan.hauptprogramm.update.UpdateHintergrundsucher;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.web.connector.voting.VotingService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Hauptprogrammfenster das den Benutzer zum Start der jeweiligen Module begrüßt.
 */
public final class StartDialog extends Basisdialog implements IZeitaktualisierGUI, IVotingLabel {
	
	/**
	 * The astro timer refreshes the time fields every 1000 ms and the voting timer refreshes the
	 * voting label every 60000 ms, once a minute; both are passed as the period to Timer.schedule.
	 */
	private static final int VOTING_TIMER_PERIOD_IN_MS = 60_000, ASTRO_TIMER_PERIOD_IN_MS = 1_000; // 1 min für Voting, 1 s für astrologische Zeiten
	
	private final IHauptprogramm hauptprogramm;
	/**
	 * Starts as true and is overwritten from the configuration in starteNormal;
	 * starteLastVotingTimer and the startup method both check it.
	 */
	private boolean showVoting = true;
	
	/**
	 * Holds the IntroThread so it stays reachable while the intro plays; it is only set on the
	 * intro path.
	 */
	private Thread intro;
	private JLabel utLabel, jdLabel, greenwichSternzeitLabel, lokaleSternzeitLabel, lastVotingLabel;
	private KonfigurationDTO globalConfig;
	private VotingService votingService;
	/**
	 * Each timer is null whenever it is not running; the start methods use null as their "may
	 * start" test, and the focus handlers reset the fields to null after cancelling.
	 */
	private Timer astroTimer, votingTimer;
	/**
	 * Created lazily on the first bug-report click and then reused for every later click.
	 */
	private FeatureRequestController featureRequestController;
	
	private JMenuItem datenbank, einstellung, formeln, hilfe, info, leben, menuItemReportBugImprovement, menuStarMap,
			quiz, simulationen, umrechner, update,votingMenuItem;
	private JLabel hintergrundbild, jLabel1, jLabel10, jLabel11, jLabel2, jLabel3, jLabel4, jLabel5, jLabel6, jLabel7,
			jLabel8, jLabel9, komet, mondfinsternis, mondphase, naechsterNeumond, meteorshower,naechsterVollmond,sonnenaufgang,sonnenfinsternis,sonnenuntergang;
	private JMenu jMenu1, jMenu2, jMenu3;
	private JMenuBar jMenuBar1;
	private JSeparator jSeparatorDown, jSeparatorTop;
	
	/**
	 * Standardkonstruktor, erzeugeWindowBuilder Komponenten.
	 *
	 * @param hauptprogramm Verweis auf Hauptprogrammobjekt, welches die Programmsteuerung übernimmt
	 */
	public StartDialog(final IHauptprogramm hauptprogramm) {
		// Order matters here: erzeugeVotingLabel must run before beschrifteGUI because
		// beschrifteGUI sets tooltips on utLabel, jdLabel and the two sidereal labels, which are
		// created inside it and would otherwise still be null.
		super(BasisdialogId.HAUPTPROGRAMM_HAUPTFENSTER);
		this.hauptprogramm = hauptprogramm;
		initComponents();
		erzeugeVotingLabel();
		// This overrides the 800x520 size set at the end of initComponents; 900x500 also equals
		// the minimum size set there.
		setSize(900, 500);
		resizeToCenter(getWidth(), getHeight());
		beschrifteGUI();
		
		/*Sichergehen, dass die Labels mindestens die "normale" Bildschirmgrösse haben, um das linke und rechte Label
		besser unterscheiden zu können.*/
		for (JLabel label : new JLabel[]{jLabel1, jLabel2, jLabel3, jLabel4, jLabel5, jLabel6, jLabel7, jLabel8, jLabel9, jLabel10, jLabel11})
			label.setMinimumSize(label.getPreferredSize());
		// The wait cursor stays until starteGUIAktualisiererThreadUndUpdateThreadUndStarteDiashow
		// resets it, so on the intro path it lasts for the whole intro.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		// Um die Woogie-Komponente auf die Überschrift anwenden zu können, muss diese als erstes Element übergeben werden
		getGuiDesigner().addComponent(jLabel1, true);
		
		// Da die restlichen Komponenten aber nicht zuerst übergeben werden, muss dies nachträglich gemacht werden.
		for (int i = 0; i < getContentPane().getComponentCount(); i++)
			if (!getContentPane().getComponent(i).equals(jLabel1)) getGuiDesigner().addComponent((JComponent) getContentPane().getComponent(i), false);
	}
	
	/**
	 * Must be called after construction and before anything reads globalConfig; starteNormal
	 * dereferences it at once, so a null configuration fails there with a NullPointerException.
	 */
	public void init(final KonfigurationDTO globalConfig, final VotingService votingService) {
		this.globalConfig = globalConfig;
		this.votingService = votingService;
		
		starteNormal();
	}
	
	/**
	 * Starte normalen Startablauf.
	 */
	public void starteNormal() {
		// Hintergrundbild für Fenster einlesen und auf Standardgrösse des Fenster skalieren
		final String path = "hintergrund" + File.separator + "hauptprogramm.jpg";
		// The image is loaded from a path relative to the working directory; the same originalIcon
		// is later rescaled for both the full-window and the 150x150 versions.
		final ImageIcon originalIcon = new ImageIcon(path);
		
		showVoting = globalConfig.isVotingActive();
		// The font size is passed on before the intro or the visible window is shown.
		GuiDesignerFabrik.init(globalConfig.getSchriftgroesseInPixel());
		
		if (globalConfig.isIntroZeigen()) {
			// Zeige Intro
			zeigeGUIKomponenten(false);
			/* Wenn Bild nur am Startfenster skaliert wird, dann nicht den globalen Hintergrund ändern, sondern nur
			ins Glas pane klatschen. */
			// (Bei allen andern Dialogen nicht machen!!!) Skalieren auf Fenstergrösse
			int width = getContentPane().getWidth(), height = getContentPane().getHeight();
			
			// The content pane may not be laid out yet and then reports 0; the dialog's own size
			// (900x500 from the constructor) is used instead, so getScaledInstance never gets a
			// zero dimension.
			if (width == 0) width = getWidth();
			if (height == 0) height = getHeight();
			// Only the intro path scales to the full window; the non-intro path below scales
			// straight to the 150x150 thumbnail.
			final Image scaledInstance = originalIcon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
			hintergrundbild.setIcon(new ImageIcon(scaledInstance));
			
			// Intro laufen lassen :-)
			final JPanel glassPane = (JPanel) getGlassPane();
			// A null layout means the label's position comes only from setBounds below; the image
			// is moved off the content pane so the full-window picture covers everything during
			// the intro.
			glassPane.setLayout(null);
			getContentPane().remove(hintergrundbild);
			glassPane.add(hintergrundbild);
			hintergrundbild.setBounds(0, 0, width, height);
			glassPane.setVisible(true);
			
			setVisible(true);
			
			// The width is copied into a final local so the anonymous IIntroDialog can report it
			// without reading the dialog from another thread.
			final int dialogWidth = getWidth();
			final IIntroDialog introDialog = new IIntroDialog() {
				@Override
				public int getWidth() {
					return dialogWidth;
				}
				
				@Override
				public void finishIntro() {
					// finishIntro may be called from the intro thread, so all Swing changes are
					// moved to the event dispatch thread with invokeLater.
					SwingUtilities.invokeLater(() -> {
						glassPane.setVisible(false);
						glassPane.remove(hintergrundbild);
						
						final Image smallInstance = originalIcon.getImage().getScaledInstance(150, 150, Image.SCALE_SMOOTH);
						hintergrundbild.setIcon(new ImageIcon(smallInstance));
						hintergrundbild.setPreferredSize(new Dimension(150, 150));
						
						// These constraints repeat the picture cell from initComponents (column 2,
						// row 0, 10 rows high, top-right, 5-pixel insets), so the thumbnail goes
						// back to the same place it had before the intro.
						final GridBagConstraints constraints = new GridBagConstraints();
						constraints.gridx = 2;
						constraints.gridy = 0;
						constraints.gridheight = 10;
						constraints.anchor = GridBagConstraints.NORTHEAST;
						constraints.insets = new Insets(5, 5, 5, 5);
						getContentPane().add(hintergrundbild, constraints);
						zeigeGUIKomponenten(true);
						getContentPane().revalidate();
						getContentPane().repaint();
						// The timers and the slideshow start only after the intro has finished,
						// here on the EDT, and not in starteNormal itself.
						starteGUIAktualisiererThreadUndUpdateThreadUndStarteDiashow();
					});
				}
			};
			// The thread gets hintergrundbild directly and the dialog adapter for its width and
			// finish callback.
			intro = new IntroThread(introDialog, hintergrundbild);
			intro.start();
		} else {
			// ansonsten kein Intro zeigen
			final Image scaledInstance = originalIcon.getImage().getScaledInstance(150, 150, Image.SCALE_SMOOTH);
			// Without an intro the thumbnail is used at once and the startup work runs right after
			// the window becomes visible, on the calling thread.
			hintergrundbild.setIcon(new ImageIcon(scaledInstance));
			hintergrundbild.setPreferredSize(new Dimension(150, 150));
			setVisible(true);
			starteGUIAktualisiererThreadUndUpdateThreadUndStarteDiashow();
		}
	}
	
	/**
	 * Blendet alle GUI Komponenten ein/aus.
	 *
	 * @param visible Angabe, ob GUI Komponenten angezeigt werden sollen
	 */
	public void zeigeGUIKomponenten(final boolean visible) {
		// Alle Komponenten ausser dem Hintergrundbild ein-/ausblenden.
		for (final Component c : getContentPane().getComponents())
			if (!c.equals(hintergrundbild)) c.setVisible(visible);
	}
	
	/**
	 * Starte die sekündliche Aktualisierung des GUIs.<br>
	 * Diashow starten wenn konfiguriert<br>
	 * UpdateSuche starten wenn konfiguriert<br>
	 * alte Version prüfen<br>
	 * Aktualisierer starten<br>
	 */
	public void starteGUIAktualisiererThreadUndUpdateThreadUndStarteDiashow() {
		// This ends the wait cursor set in the constructor.
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR)); // Cursor auf default stellen
		
		// ggf. Diashow starten
		if (globalConfig.isFilmFensterZeigen())
			new Timer().schedule(new Diashowthread(hintergrundbild), 100, 4000);
		else hintergrundbild.setVisible(false);
		
		// Update-Suche, wenn konfiguriert
		if (globalConfig.isNachUpdatesSuchen())
			starteUpdateSucher();
		
		// Erinnerung, falls bereits über 1 Jahr auf dieser Version
		pruefeObVersionAelterAlsEinJahr();
		
		// Zeitaktualisierer starten
		starteZeitaktualisierer();
		
		// Voting Thread starten
		if (showVoting) {
			// Both this method and starteLastVotingTimer check showVoting, so with voting turned
			// off no voting timer is ever created.
			starteLastVotingTimer();
		}
	}
	
	/**
	 * Part of IVotingLabel; writes the given text into the bottom voting label.
	 */
	@Override
	public void setLastVotingText(final String s) {
		lastVotingLabel.setText(s);
	}

	/**
	 * Disables both ways into the voting overview: the menu item and the label whose mouse
	 * listeners the menu item triggers.
	 */
	@Override
	public void disableVotingOverview() {
		votingMenuItem.setEnabled(false);
		lastVotingLabel.setEnabled(false);
	}
	
	/**
	 * Starte UI Aktualisierer Thread.
	 */
	private void starteZeitaktualisierer() {
		try {
			// The early return keeps at most one astroTimer alive. In this branch, as with a
			// missing zone or longitude, all four time labels are set to the not-configured text.
			if (astroTimer != null || globalConfig == null || globalConfig.getZoneId() == null
					|| globalConfig.getBeobachtungsortLaengengrad() == null) {
				setTextUT(i18n.getString("error_laenge_und_breite_nicht_konfiguriert"));
				setTextGreenwichSternzeit(i18n.getString("error_laenge_und_breite_nicht_konfiguriert"));
				setTextJD(i18n.getString("error_laenge_und_breite_nicht_konfiguriert"));
				setTextLokaleSternzeit(i18n.getString("error_laenge_und_breite_nicht_konfiguriert"));
				return;
			}
			
			getLogger().info("Timer gestartet am: " + new Date());
			
			final IKoordinate beobachtungsortLaengengrad = globalConfig.getBeobachtungsortLaengengrad();
			
			// The Zeitupdater gets this dialog as its IZeitaktualisierGUI, so it writes its
			// results through the synchronized setText methods below.
			final Zeitupdater zeitupdater = new Zeitupdater(i18n, beobachtungsortLaengengrad, globalConfig.getZoneId(), this);
			// A new Timer is built on every start because the focus handlers cancel the old one,
			// and a cancelled java.util.Timer cannot schedule tasks again.
			astroTimer = new Timer("astroTimer");
			// The first refresh runs after 100 ms, then once per second.
			astroTimer.schedule(zeitupdater, 100, ASTRO_TIMER_PERIOD_IN_MS);
		} catch (NumberFormatException e) {
			getLogger().error(e);
			JOptionPane.showMessageDialog(this, i18n.getString("start_jd_error"), i18n.getString("start_jd_error_titel"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Soll im Hintergrund nach Updates suchen,<br>
	 * dann starte die Suche.<br>
	 */
	private void starteUpdateSucher() {
		try {
			// Thread.start throws IllegalThreadStateException only if the thread was already
			// started; here it is logged and startup continues.
			new UpdateHintergrundsucher(globalConfig.getVersion(), i18n, hauptprogramm, globalConfig.getUpdateUrl(), globalConfig.getXmxInMB()).start();
		} catch (IllegalThreadStateException e) {
			getLogger().error("Fehler beim CheckUpdate starten", e);
		}
	}
	
	/**
	 * Prüfe ob die Version älter als 1 Jahr ist.<br>
	 * Dann öffne einen Dialog, der an eine Aktualisierung erinnert.
	 */
	private void pruefeObVersionAelterAlsEinJahr() {
		// The stored date is read by fixed positions: characters 0-1 are the day, 3-4 the month
		// and 6-9 the year, so the string needs at least 10 characters with digits in those
		// places. Otherwise substring or parseInt throws.
		final int tag = Integer.parseInt(globalConfig.getZuletztAktualisiertDatum().substring(0, 2));
		final int monat = Integer.parseInt(globalConfig.getZuletztAktualisiertDatum().substring(3, 5));
		final int jahr = Integer.parseInt(globalConfig.getZuletztAktualisiertDatum().substring(6, 10));
		
		final GregorianCalendar versionsDatum = new GregorianCalendar();
		// Calendar zählt Monate ab 0
		versionsDatum.set(jahr + 1, monat - 1, tag);
		
		// Wenn Datum über 1 Jahr alt ist, erinnere an Update
		if (versionsDatum.before(new GregorianCalendar())) {
			JOptionPane.showMessageDialog(this, i18n.getString("h_m1"), i18n.getString("h_m1_titel"), JOptionPane.WARNING_MESSAGE);
		}
	}
	
	private void initComponents() {
	    // With DO_NOTHING_ON_CLOSE the window stays open when the close button is pressed;
	    // formWindowClosing then passes control to hauptprogramm.programmSchliessen.
	    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);  //Prevent Close Action (except from Exit-Button)
		setTitle("Elrovan");
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		setResizable(true);
		setMinimumSize(new Dimension(900, 500));
		// Three listener groups (component focus, window focus and window activation) all feed the
		// same start/stop logic. The start paths are protected by null checks on the timer fields,
		// so repeated events do not create a second timer.
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent evt) {
				formFocusGained(evt);
			}
			
			@Override
			public void focusLost(final FocusEvent evt) {
				formFocusLost(evt);
			}
		});
		addWindowFocusListener(new WindowFocusListener() {
			@Override
			public void windowGainedFocus(final WindowEvent evt) {
				formWindowGainedFocus(evt);
			}
			
			@Override
			public void windowLostFocus(final WindowEvent evt) {
				formWindowLostFocus(evt);
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(final WindowEvent evt) {
				formWindowActivated(evt);
			}
			
			@Override
			public void windowClosing(final WindowEvent evt) {
				formWindowClosing(evt);
			}
			
			@Override
			public void windowDeactivated(final WindowEvent evt) {
				formWindowDeactivated(evt);
			}
			
		});
		
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		jLabel8 = new JLabel();
		jLabel9 = new JLabel();
		jLabel10 = new JLabel();
		jLabel11 = new JLabel();
		sonnenaufgang = new JLabel("...");
		sonnenuntergang = new JLabel("...");
		mondphase = new JLabel("...");
		naechsterVollmond = new JLabel("...");
		naechsterNeumond = new JLabel("...");
		mondfinsternis = new JLabel("...");
		sonnenfinsternis = new JLabel("...");
		meteorshower = new JLabel("...");
		komet = new JLabel("...");
		hintergrundbild = new JLabel();
		jSeparatorTop = new JSeparator();
		jSeparatorDown = new JSeparator();
		
		// The style value 1 is Font.BOLD and 0 is Font.PLAIN.
		jLabel1.setFont(new Font("Tahoma", 1, 14));
		jLabel2.setFont(new Font("Tahoma", 0, 12));
		
		hintergrundbild.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		hintergrundbild.setDoubleBuffered(true);
		hintergrundbild.setOpaque(true);
		hintergrundbild.setPreferredSize(new Dimension(150, 150));
		hintergrundbild.setMinimumSize(new Dimension(150, 150));
		
		getContentPane().setLayout(new GridBagLayout());
		
		// One constraints object is reused for every cell, so each block must set or reset every
		// field it depends on.
		GridBagConstraints constraints;
		
		// Überschrift
		constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 20, 5, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(jLabel1, constraints);
		
		// Bild
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 10;
		constraints.anchor = GridBagConstraints.NORTHEAST;
		getContentPane().add(hintergrundbild, constraints);
		// The row span is reset to 1 so the following cells do not inherit the 10-row span of the
		// picture.
		constraints.gridheight = 1;
		
		// im SP sichtbar
		constraints.gridx = 0;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.WEST;
		getContentPane().add(jLabel2, constraints);
		
		// aktuelle Informationen
		addGridBagRow(getContentPane(), constraints, 2, jLabel5, sonnenaufgang);
		addGridBagRow(getContentPane(), constraints, 3, jLabel6, sonnenuntergang);
		addGridBagRow(getContentPane(), constraints, 4, jLabel8, mondphase);
		addGridBagRow(getContentPane(), constraints, 5, jLabel9, naechsterVollmond);
		addGridBagRow(getContentPane(), constraints, 6, jLabel10, naechsterNeumond);
		addGridBagRow(getContentPane(), constraints, 7, jLabel3, mondfinsternis);
		addGridBagRow(getContentPane(), constraints, 8, jLabel4, sonnenfinsternis);
		addGridBagRow(getContentPane(), constraints, 9, jLabel7, meteorshower);
		addGridBagRow(getContentPane(), constraints, 10, jLabel11, komet);
		
		// auffüllen damit oben schön
		constraints.gridx = 0;
		constraints.gridy = 11;
		// weighty 1 on an empty filler label in row 11 absorbs all extra height, so the rows above
		// stay packed at the top when the window grows.
		constraints.weighty = 1;
		getContentPane().add(new JLabel(""), constraints);
		
		buildMenuBar();
		setSize(new Dimension(800, 520));
		setLocationRelativeTo(null);
	}
	
	/**
	 * gridwidth is only set for the right label and in the reset, so the left label takes whatever
	 * value the caller left in the shared constraints.
	 */
	private void addGridBagRow(final Container container, GridBagConstraints constraints, int row, final JLabel left, final JLabel right) {
		constraints.weighty = 0.0;
		constraints.gridx = 0;
		constraints.gridy = row;
		constraints.weightx = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(5, 20, 5, 15);
		container.add(left, constraints);
		
		constraints.gridx = 1;
		constraints.gridwidth = 1;
		// Only the value column gets weightx 1 and horizontal fill, so extra width widens the
		// values and not the captions.
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(5, 0, 5, 5);
		container.add(right, constraints);
		
		// Reset constraints
		constraints.gridwidth = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.insets = new Insets(5, 20, 5, 5);
	}
	
	/**
	 * Menüleiste erzeugen.
	 */
	private void buildMenuBar() {
		
		// The menu items are created without text or icons here; beschrifteGUI fills those in
		// later. Only voting, update and bug report get listeners in this class; the other items
		// are exposed through getters.
		jMenuBar1 = new JMenuBar();
		jMenu1 = new JMenu("Module");
		leben = new JMenuItem();
		formeln = new JMenuItem();
		simulationen = new JMenuItem();
		datenbank = new JMenuItem();
		menuStarMap = new JMenuItem();
		umrechner = new JMenuItem();
		quiz = new JMenuItem();
		
		jMenu1.add(leben);
		jMenu1.add(formeln);
		jMenu1.add(simulationen);
		jMenu1.add(datenbank);
		jMenu1.add(menuStarMap);
		jMenu1.add(umrechner);
		jMenu1.add(quiz);
		
		jMenuBar1.add(jMenu1);
		
		jMenu2 = new JMenu("Optionen");
		einstellung = new JMenuItem();
		votingMenuItem = new JMenuItem();
		votingMenuItem.addActionListener(e -> votingMenuItemActionPerformed(e));
		update = new JMenuItem();
		update.addActionListener(e -> updateActionPerformed(e));
		
		jMenu2.add(einstellung);
		jMenu2.add(votingMenuItem);
		jMenu2.add(update);
		
		jMenuBar1.add(jMenu2);
		
		jMenu3 = new JMenu("Hilfe");
		hilfe = new JMenuItem();
		menuItemReportBugImprovement = new JMenuItem();
		menuItemReportBugImprovement.addActionListener(e -> menuItemReportBugImprovementActionPerformed(e));
		info = new JMenuItem();
		
		jMenu3.add(hilfe);
		jMenu3.add(menuItemReportBugImprovement);
		jMenu3.add(info);
		
		jMenuBar1.add(jMenu3);
		
		setJMenuBar(jMenuBar1);
	}
	
	/**
	 * Erzeugt das Voting-Label für den Abstimmungs- und Zeitangabenbereich.
	 */
	private void erzeugeVotingLabel() {
		// The outer panel stacks the voting strip (CENTER) above the time fields (SOUTH) with a
		// 5-pixel vertical gap.
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 5));
		
		// Voting Part
		final JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BorderLayout());
		
		lastVotingLabel = new JLabel(" ");
		lastVotingLabel.setHorizontalAlignment(SwingConstants.LEFT);
		lastVotingLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		// The tooltip presents the label as clickable; votingMenuItemActionPerformed relies on
		// mouse listeners registered on this label.
		lastVotingLabel.setToolTipText(i18n.getString("h_voting_click"));
		
		labelPanel.add(jSeparatorTop, BorderLayout.NORTH);
		labelPanel.add(lastVotingLabel, BorderLayout.CENTER);
		labelPanel.add(jSeparatorDown, BorderLayout.SOUTH);
		
		panel.add(labelPanel, BorderLayout.CENTER);
		
		final GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.gridx = 0;
		// Row 12 lies below the filler in row 11, and the panel spans all three grid columns.
		gridConstraints.gridy = 12;
		gridConstraints.gridwidth = 3;
		gridConstraints.weightx = 1.0;
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.insets = new Insets(10, 5, 5, 5);
		getContentPane().add(panel, gridConstraints);
		
		// Jetzt wieder ins Panel aktuelle Zeitangaben - muss hier nach Voting gemacht werden
		erzeugeZeitangabenLabels(panel);
	}
	
	/**
	 * Zeit-Label für den Abstimmungs- und Zeitangabenbereich.
	 *
	 * @param votingPanel Bereich fürs Voting- und Zeit-Label
	 */
	private void erzeugeZeitangabenLabels(final JPanel votingPanel) {
		// Ab hier für astronomische Zeitangaben
		final JPanel zeitPanel = new JPanel();
		zeitPanel.setLayout(new GridBagLayout());
		
		final GridBagConstraints zeitConstraints = new GridBagConstraints();
		zeitConstraints.fill = GridBagConstraints.BOTH;
		zeitConstraints.insets = new Insets(0, 2, 0, 2);
		zeitConstraints.weighty = 1.0;
		
		utLabel = new JLabel("UT", SwingConstants.CENTER);
		utLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
		zeitConstraints.gridx = 0;
		// The weights 0.15, 0.2, 0.325 and 0.325 add up to 1.0, so extra width is shared in that
		// ratio; the two sidereal-time fields get the largest share.
		zeitConstraints.weightx = 0.15;
		zeitPanel.add(utLabel, zeitConstraints);
		
		jdLabel = new JLabel("JD", SwingConstants.CENTER);
		// The other three labels reuse utLabel's border object, so all four look the same.
		jdLabel.setBorder(utLabel.getBorder());
		zeitConstraints.gridx = 1;
		zeitConstraints.weightx = 0.2;
		zeitPanel.add(jdLabel, zeitConstraints);
		
		greenwichSternzeitLabel = new JLabel("Greenwich", SwingConstants.CENTER);
		greenwichSternzeitLabel.setBorder(utLabel.getBorder());
		zeitConstraints.gridx = 2;
		zeitConstraints.weightx = 0.325;
		zeitPanel.add(greenwichSternzeitLabel, zeitConstraints);
		
		lokaleSternzeitLabel = new JLabel("Lokal", SwingConstants.CENTER);
		lokaleSternzeitLabel.setBorder(utLabel.getBorder());
		zeitConstraints.gridx = 3;
		zeitConstraints.weightx = 0.325;
		zeitPanel.add(lokaleSternzeitLabel, zeitConstraints);
		
		votingPanel.add(zeitPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * The four setters are synchronized on the dialog, so updates from the astro timer thread and
	 * from starteZeitaktualisierer's error branch do not overlap.
	 */
	@Override
	public synchronized void setTextUT(final String textUT) {
		utLabel.setText(textUT);
	}
	
	@Override
	public synchronized void setTextJD(final String textJD) {
		jdLabel.setText(textJD);
	}
	
	@Override
	public synchronized void setTextGreenwichSternzeit(final String textGreenwichSternzeit) {
		greenwichSternzeitLabel.setText(textGreenwichSternzeit);
		// The text is repeated as tooltip so it can still be read when the field is too narrow for
		// it.
		greenwichSternzeitLabel.setToolTipText(textGreenwichSternzeit);
	}
	
	@Override
	public synchronized void setTextLokaleSternzeit(final String textSternzeit) {
		lokaleSternzeitLabel.setText(textSternzeit);
		lokaleSternzeitLabel.setToolTipText(textSternzeit);
	}
	
	/**
	 * Menüleiste und Hauptseite beschriften inkl. Icons.
	 */
	private void beschrifteGUI() {
		jMenu1.setText(i18n.getString("h_module"));
		
		leben.setText(i18n.getString("h_leben"));
		leben.setToolTipText(i18n.getString("h_leben_tipp"));
		// The module icons are scaled to 39x29; the option and help icons below are used at their
		// pool size.
		leben.setIcon(new ImageIcon(IconPoolCustom.MODUL_LEBEN.getImageIcon().getImage().getScaledInstance(39, 29, Image.SCALE_SMOOTH)));
		
		formeln.setText(i18n.getString("h_formeln"));
		formeln.setToolTipText(i18n.getString("h_formeln_tipp"));
		formeln.setIcon(new ImageIcon(IconPoolCustom.MODUL_FORMELSAMMLUNG.getImageIcon().getImage().getScaledInstance(39, 29, Image.SCALE_SMOOTH)));
		
		simulationen.setText(i18n.getString("h_simulationen"));
		simulationen.setToolTipText(i18n.getString("h_simulationen_tipp"));
		simulationen.setIcon(new ImageIcon(IconPoolCustom.MODUL_SIMULATIONEN.getImageIcon().getImage().getScaledInstance(39, 29, Image.SCALE_SMOOTH)));
		
		datenbank.setText(i18n.getString("h_datenbank"));
		datenbank.setToolTipText(i18n.getString("h_datenbank_tipp"));
		datenbank.setIcon(new ImageIcon(IconPoolCustom.MODUL_DATENBANK.getImageIcon().getImage().getScaledInstance(39, 29, Image.SCALE_SMOOTH)));
		
		// The star map entry gets no tooltip, unlike the other module entries.
		menuStarMap.setText(i18n.getString("sim_gui67"));
		menuStarMap.setIcon(new ImageIcon(IconPoolCustom.STERNBILD_ORION.getImageIcon().getImage().getScaledInstance(39, 29, Image.SCALE_SMOOTH)));
		
		umrechner.setText(i18n.getString("h_umrechner"));
		umrechner.setToolTipText(i18n.getString("h_umrechner_tipp"));
		umrechner.setIcon(new ImageIcon(IconPoolCustom.MODUL_UMRECHNER.getImageIcon().getImage().getScaledInstance(39, 29, Image.SCALE_SMOOTH)));
		
		quiz.setText(i18n.getString("h_quiz"));
		quiz.setToolTipText(i18n.getString("h_quiz_tipp"));
		quiz.setIcon(new ImageIcon(IconPoolCustom.MODUL_QUIZ.getImageIcon().getImage().getScaledInstance(39, 29, Image.SCALE_SMOOTH)));
		
		jMenu2.setText(i18n.getString("h_optionen"));
		
		einstellung.setText(i18n.getString("h_einstellungen"));
		einstellung.setToolTipText(i18n.getString("h_einstellungen_tipp"));
		einstellung.setIcon(IconPoolDefault.PREFERENCES.getImageIcon());
		
		votingMenuItem.setText(i18n.getString("h_voting_overview"));
		votingMenuItem.setIcon(IconPoolDefault.HISTORY.getImageIcon());
		
		update.setText(i18n.getString("h_update"));
		update.setToolTipText(i18n.getString("h_update_tipp"));
		update.setIcon(IconPoolDefault.INTERNET_SEARCH.getImageIcon());
		
		jMenu3.setText(i18n.getString("h_hilfe"));
		
		hilfe.setText(i18n.getString("h_programmhilfe"));
		hilfe.setToolTipText(i18n.getString("h_programmhilfe_tipp"));
		hilfe.setIcon(IconPoolDefault.HELP.getImageIcon());
		
		info.setText(i18n.getString("h_info"));
		info.setToolTipText(i18n.getString("h_info_tipp"));
		info.setIcon(IconPoolDefault.INFO.getImageIcon());
		
		menuItemReportBugImprovement.setText(i18n.getString("h_bugmelden"));
		menuItemReportBugImprovement.setIcon(IconPoolDevelopment.INTERNET.getImageIcon());
		
		jLabel1.setText(i18n.getString("ueberschrift1"));
		
		jLabel2.setText(i18n.getString("indsichtbar"));
		
		jLabel3.setText(i18n.getString("naechstemondf"));
		
		jLabel4.setText(i18n.getString("naechstesonnenf"));
		
		jLabel7.setText(i18n.getString("naechstesternschnuppen"));
		
		jLabel5.setText(i18n.getString("h_sonnenaufgang"));
		
		jLabel6.setText(i18n.getString("h_sonnenuntergang"));
		
		jLabel8.setText(i18n.getString("h_mondphase"));
		
		jLabel9.setText(i18n.getString("h_next_fullmoon"));
		
		jLabel10.setText(i18n.getString("h_next_newmoon"));
		
		jLabel11.setText(i18n.getString("naechster_komet"));
		
		// The four time labels get only tooltips here; their text comes later from the time
		// updater or from the not-configured branch.
		utLabel.setToolTipText(i18n.getString("h_ut_tipp"));
		
		jdLabel.setToolTipText(i18n.getString("h_jd_tipp"));
		
		greenwichSternzeitLabel.setToolTipText(i18n.getString("mdgreenwich"));
		
		lokaleSternzeitLabel.setToolTipText(i18n.getString("mdsternzeit"));
		
	}
	
	private void updateActionPerformed(final ActionEvent evt) {
		// A new UpdateDialog is created on every click with the current configuration.
		new UpdateDialog(hauptprogramm, globalConfig).setVisible(true);
	}
	
	/**
	 * @return die JMenuItem Hilfe
	 */
	public JMenuItem getHilfe() {
		return hilfe;
	}
	
	/**
	 * @return die JMenuItem info
	 */
	public JMenuItem getInfo() {
		return info;
	}
	
	/**
	 * @return die JMenuItem Konfiguration
	 */
	public JMenuItem getEinstellung() {
		return einstellung;
	}
	
	/**
	 * @return die JMenuItem Umrechner
	 */
	public JMenuItem getUmrechner() {
		return umrechner;
	}
	
	/**
	 * @return die JMenuItem Simulationen
	 */
	public JMenuItem getSimulationen() {
		return simulationen;
	}
	
	/**
	 * @return the formeln
	 */
	public JMenuItem getFormeln() {
		return formeln;
	}
	
	/**
	 * @return the leben
	 */
	public JMenuItem getLeben() {
		return leben;
	}
	
	/**
	 * @return the datenbank
	 */
	public JMenuItem getDatenbank() {
		return datenbank;
	}
	
	/**
	 * @return the quiz
	 */
	public JMenuItem getQuiz() {
		return quiz;
	}
	
	/**
	 * @return the menuStarMap
	 */
	public JMenuItem getMenuStarMap() {
		return menuStarMap;
	}
	
	private void formWindowClosing(final WindowEvent evt) {
		// Because of DO_NOTHING_ON_CLOSE this call is the only thing that happens when the window
		// is closed; the -1 is passed as is.
		hauptprogramm.programmSchliessen(this, -1);
	}
	
	private void menuItemReportBugImprovementActionPerformed(final ActionEvent evt) {
		if (featureRequestController == null)
			// Erstellt nur beim ersten Öffnen des Dialoges das Objekt.
			featureRequestController = new FeatureRequestController(globalConfig);
		
		// The same controller instance is reused for every later click.
		featureRequestController.showDialog();
	}
	
	private void votingMenuItemActionPerformed(@SuppressWarnings("unused") ActionEvent evt) {
		MouseListener[] tmp;
		tmp = lastVotingLabel.getMouseListeners();
		
		for (MouseListener aTmp : tmp) {
			// Forwards the menu click to every mouse listener on the voting label with a null
			// event, so those listeners must not read the event.
			aTmp.mouseClicked(null);
		}
		
	}
	
	private void formWindowLostFocus(@SuppressWarnings("unused") WindowEvent evt) {
		// cancel stops the timer thread and purge removes cancelled tasks; setting the field to
		// null lets starteZeitaktualisierer start a fresh timer when focus returns.
		if (astroTimer != null) {
			astroTimer.cancel();
			astroTimer.purge();
			astroTimer = null;
		}
		if (votingTimer != null) {
			votingTimer.cancel();
			votingTimer.purge();
			votingTimer = null;
		}
	}
	
	private void formWindowGainedFocus(@SuppressWarnings("unused") WindowEvent evt) {
		// Both start methods skip their work when a timer is already running, so receiving this
		// together with the activation and focus events does not double the timers.
		starteZeitaktualisierer();
		starteLastVotingTimer();
	}
	
	private void formWindowDeactivated(@SuppressWarnings("unused") WindowEvent evt) {
		// Same cancel-and-null sequence as on window focus loss; whichever event comes first stops
		// the timers, and the later ones find null fields.
		if (astroTimer != null) {
			astroTimer.cancel();
			astroTimer.purge();
			astroTimer = null;
		}
		if (votingTimer != null) {
			votingTimer.cancel();
			votingTimer.purge();
			votingTimer = null;
		}
	}
	
	private void formWindowActivated(@SuppressWarnings("unused") WindowEvent evt) {
		starteZeitaktualisierer();
		starteLastVotingTimer();
	}
	
	private void formFocusGained(@SuppressWarnings("unused") FocusEvent evt) {
		starteZeitaktualisierer();
		starteLastVotingTimer();
	}
	
	/**
	 * Component focus loss stops the timers the same way as the window events.
	 */
	private void formFocusLost(@SuppressWarnings("unused") FocusEvent evt) {
		if (astroTimer != null) {
			astroTimer.cancel();
			astroTimer.purge();
			astroTimer = null;
		}
		if (votingTimer != null) {
			votingTimer.cancel();
			votingTimer.purge();
			votingTimer = null;
		}
	}
	
	/**
	 * Liefere Label für Anzeige des aktuellsten Votings.
	 *
	 * @return das Label für anzeige des aktuellsten Votings
	 */
	public JLabel getLastVotingLabel() {
		return lastVotingLabel;
	}
	
	/**
	 * Starte Timer für aktuelles Voting.
	 */
	private void starteLastVotingTimer() {
		// All three conditions must hold: no running timer, a voting service set through init, and
		// voting active in the configuration.
		if (votingTimer == null && votingService != null && showVoting) {
			final LastVotingTimerTask lvtt = new LastVotingTimerTask(i18n, this, votingService);
			votingTimer = new Timer("votingTimer");
			// The first voting refresh runs after 500 ms, then once a minute.
			votingTimer.schedule(lvtt, 500, VOTING_TIMER_PERIOD_IN_MS);
		}
	}
	
	
	
	public JLabel getjLabel2() {
		return jLabel2;
	}

	/**
	 * The value labels below start with the text "..." and this class never sets their text after
	 * creation; they are only reachable through these getters.
	 */
	public JLabel getMondfinsternis() {
		return mondfinsternis;
	}

	public JLabel getMeteorshower() {
		return meteorshower;
	}

	public JLabel getSonnenaufgang() {
		return sonnenaufgang;
	}

	public JLabel getSonnenfinsternis() {
		return sonnenfinsternis;
	}

	public JLabel getSonnenuntergang() {
		return sonnenuntergang;
	}

	public JLabel getMondphase() {
		return mondphase;
	}

	public JLabel getNaechsterNeumond() {
		return naechsterNeumond;
	}

	public JLabel getNaechsterVollmond() {
		return naechsterVollmond;
	}

	public JLabel getKomet() {
		return komet;
	}

}
