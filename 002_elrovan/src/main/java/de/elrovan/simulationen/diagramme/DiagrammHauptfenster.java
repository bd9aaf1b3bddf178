/*
 * Chart browser window built from a combo box of category names, a list of that category's charts
 * and a button. Choosing a category refills the list; a double click or the button displays the
 * selected chart. beforeCollectData runs on the event thread, collectData runs in a SwingWorker,
 * and done() builds the DiagrammFenster back on the event thread.
 */
package de.elrovan.simulationen.diagramme;

import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

/**
 * Fenster mit der Liste der Diagramme, nach Kategorien. Ein gewähltes Diagramm liest seine Daten
 * im Hintergrund und öffnet sich dann in einem eigenen {@link DiagrammFenster}.
 */
public final class DiagrammHauptfenster extends Basisdialog {

	/**
	 * Read again on each category change, so the list always reflects the repository's current
	 * charts.
	 */
	private final IChartRepository chartRepository;
	private final JComboBox<String> kategorien = new JComboBox<>();
	private final DefaultListModel<IChart> diagramme = new DefaultListModel<>();
	private final JList<IChart> diagrammListe = new JList<>(diagramme);
	private final JButton anzeigen = new JButton();

	public DiagrammHauptfenster(final IChartRepository chartRepository) {
		super(BasisdialogId.SIMULATION_DIAGRAMM_HAUPTFENSTER);
		this.chartRepository = chartRepository;
		initComponents();
		// The action listener is installed in initComponents first. Adding the first item selects
		// it and fires that listener, which fills the list with that category's charts.
		for (final String kategorie : chartRepository.getCategoryNames()) {
			kategorien.addItem(kategorie);
		}
	}

	private void initComponents() {
		setTitle(i18n.getString("sim_hf_diagramme"));
		// Hidden rather than disposed, so the window can be shown again with its selection intact.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

		kategorien.setFont(getGuiDesigner().getFont(false));
		kategorien.addActionListener(e -> zeigeDiagrammeDerKategorie());

		diagrammListe.setFont(getGuiDesigner().getFont(false));
		diagrammListe.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		diagrammListe.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(final MouseEvent e) {
				// Only a double click opens a chart; a single click just selects it.
				if (e.getClickCount() == 2) {
					zeigeGewaehltesDiagramm();
				}
			}
		});

		anzeigen.setText(i18n.getString("sim_dia_anzeigen"));
		anzeigen.setFont(getGuiDesigner().getFont(false));
		anzeigen.addActionListener(e -> zeigeGewaehltesDiagramm());

		final JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(kategorien, BorderLayout.NORTH);
		panel.add(new JScrollPane(diagrammListe), BorderLayout.CENTER);
		panel.add(anzeigen, BorderLayout.SOUTH);
		setContentPane(panel);
		resizeToCenter(400, 450);
	}

	/**
	 * The list is cleared first, so a null selection leaves it empty instead of showing the
	 * previous category's charts.
	 */
	private void zeigeDiagrammeDerKategorie() {
		diagramme.clear();
		final String kategorie = (String) kategorien.getSelectedItem();
		if (kategorie != null) {
			diagramme.addAll(chartRepository.getCharts(kategorie));
		}
	}

	private void zeigeGewaehltesDiagramm() {
		final IChart chart = diagrammListe.getSelectedValue();
		if (chart != null) {
			zeigeDiagramm(chart);
		}
	}

	/**
	 * Fragt die Einstellungen des Diagramms ab, liest seine Daten im Hintergrund und öffnet es.
	 *
	 * @param chart das Diagramm
	 */
	private void zeigeDiagramm(final IChart chart) {
		// Runs on the event thread before the worker starts, so a chart can ask the user for
		// settings while no query is running.
		chart.beforeCollectData();
		// Disabling the button keeps it from starting a second load while this one runs.
		anzeigen.setEnabled(false);
		new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				chart.collectData();
				return null;
			}

			@Override
			protected void done() {
				// Re-enabled before get(), so the button comes back even when collection fails.
				anzeigen.setEnabled(true);
				try {
					get();
					new DiagrammFenster(chart).showDialog();
				} catch (final InterruptedException e) {
					// Restores the interrupt flag that get() cleared, so code further up can still
					// see it.
					Thread.currentThread().interrupt();
				} catch (final ExecutionException | RuntimeException e) {
					getLogger().error("Diagramm " + chart.getChartKey(), e);
					getLogger().showErrorMessageBox(DiagrammHauptfenster.this, i18n.getString("sim_dia_fehler"),
							i18n.getString("fehler_titel"));
				}
			}
		}.execute();
	}
}
