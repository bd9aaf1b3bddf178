/*
 * Small window offering two buttons that open the chart list or a chosen exoplanet system. It
 * receives its repositories through Guice and builds the ExoplanetenService itself. The chart
 * window is created on first use and reused after that. The system choice reads the available
 * systems, asks the user for one, and opens a new view for it. Database and runtime errors there
 * are logged and shown, and the window stays open.
 */
package de.elrovan.simulationen;

import com.google.inject.Inject;

import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.datenbankkern.api.repos.IHabitableZoneRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.simulationen.diagramme.DiagrammHauptfenster;
import de.elrovan.simulationen.diagramme.IChartRepository;
import de.elrovan.simulationen.exoplanetensystem.real.ExoplanetenGui;
import de.elrovan.simulationen.exoplanetensystem.real.ExoplanetenService;
import de.elrovan.simulationen.exoplanetensystem.real.IExoplanetenService;
import de.elrovan.simulationen.exoplanetensystem.real.IExoplanetensystemeRepository;

import java.awt.GridLayout;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Hauptfenster der Simulationen: öffnet die Diagramme und die Ansicht eines Exoplanetensystems.
 */
public final class SimulationHauptfenster extends Basisdialog {

	private final IChartRepository chartRepository;
	private final IExoplanetensystemeRepository exoplanetensystemeRepository;
	private final IExoplanetenService exoplanetenService;
	private DiagrammHauptfenster diagrammHauptfenster;

	/**
	 * Two of the injected repositories are kept as fields. The others are only passed into the
	 * ExoplanetenService created here.
	 */
	@Inject
	public SimulationHauptfenster(final IChartRepository chartRepository,
			final IExoplanetensystemeRepository exoplanetensystemeRepository,
			final IElrovanObjektRepository elrovanObjektRepository, final IObjektnamenRepository objektnamenRepository,
			final IHabitableZoneRepository habitableZoneRepository) {
		super(BasisdialogId.SIMULATION_HAUPTFENSTER);
		this.chartRepository = chartRepository;
		this.exoplanetensystemeRepository = exoplanetensystemeRepository;
		this.exoplanetenService = new ExoplanetenService(elrovanObjektRepository, exoplanetensystemeRepository,
				objektnamenRepository, habitableZoneRepository);
		// Runs after all fields are assigned, since the button listeners use them.
		initComponents();
	}

	private void initComponents() {
		setTitle(i18n.getString("h_simulationen"));
		// Hiding instead of disposing keeps the instance usable, because Start shows the same
		// object again.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		final JButton diagramme = new JButton(i18n.getString("sim_hf_diagramme"));
		diagramme.setFont(getGuiDesigner().getFont(false));
		diagramme.addActionListener(e -> oeffneDiagramme());

		final JButton exoplanetensystem = new JButton(i18n.getString("sim_hf_exoplanetensystem"));
		exoplanetensystem.setFont(getGuiDesigner().getFont(false));
		exoplanetensystem.addActionListener(e -> oeffneExoplanetensystem());

		// Zero rows with one column stacks the buttons vertically, one per row, with 10 px gaps.
		final JPanel panel = new JPanel(new GridLayout(0, 1, 10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
		panel.add(diagramme);
		panel.add(exoplanetensystem);
		setContentPane(panel);
		pack();
		// Keeps the width at least 320 px. For example, a packed width of 250 becomes 320, while
		// 400 stays 400.
		resizeToCenter(Math.max(getWidth(), 320), getHeight());
	}

	/**
	 * Öffnet das Fenster mit der Liste der Diagramme; es wird nur einmal erzeugt.
	 */
	private void oeffneDiagramme() {
		if (diagrammHauptfenster == null) {
			// Created lazily and kept, so later clicks show the same window again.
			diagrammHauptfenster = new DiagrammHauptfenster(chartRepository);
		}
		diagrammHauptfenster.showDialog();
	}

	/**
	 * Lässt den Benutzer ein Exoplanetensystem wählen und zeigt es an.
	 */
	private void oeffneExoplanetensystem() {
		try {
			// Only the keys, which are the system names, are used here; the Integer values are
			// ignored.
			final Map<String, Integer> systeme = exoplanetensystemeRepository.getExoplanetensysteme();
			if (systeme.isEmpty()) {
				JOptionPane.showMessageDialog(this, i18n.getString("sim_hf_keine_systeme"),
						i18n.getString("sim_hf_exoplanetensystem"), JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// The list follows the key order of the returned map, and its first name is
			// preselected.
			final String[] namen = systeme.keySet().toArray(new String[0]);
			final Object stern = JOptionPane.showInputDialog(this, i18n.getString("sim_hf_system_waehlen"),
					i18n.getString("sim_hf_exoplanetensystem"), JOptionPane.QUESTION_MESSAGE, null, namen, namen[0]);
			// showInputDialog returns null when the user cancels, and then nothing opens.
			if (stern != null) {
				zeigeExoplanetensystem(stern.toString(), true);
			}
		} catch (final SQLException | RuntimeException e) {
			getLogger().error("oeffneExoplanetensystem()", e);
			getLogger().showErrorMessageBox(this, i18n.getString("sim_hf_system_fehler"), i18n.getString("fehler_titel"));
		}
	}

	/**
	 * @param sternName Name des Sterns, dessen System gezeigt wird
	 * @param mitDialogen ob nach Lebenszone, Erde und unbekannten Exzentrizitäten gefragt wird
	 * @return das geöffnete Fenster
	 */
	private ExoplanetenGui zeigeExoplanetensystem(final String sternName, final boolean mitDialogen) {
		// Each call creates a new view, so choosing the same system twice opens two windows.
		final ExoplanetenGui gui = new ExoplanetenGui(exoplanetenService, sternName, mitDialogen);
		gui.setVisible(true);
		return gui;
	}
}
