/*
 * Dialog that shows one chart in its own window, sized 900×650 and centred, and disposed on close
 * so that each display builds a fresh window.
 */
package de.elrovan.simulationen.diagramme;

import de.elrovan.guidesigner.components.Basisdialog;

import javax.swing.WindowConstants;

/**
 * Zeigt ein Diagramm, dessen Daten bereits gelesen sind, in einem eigenen Fenster mit der
 * Kennung des Diagramms.
 */
public final class DiagrammFenster extends Basisdialog {

	/**
	 * @param chart das Diagramm; {@link IChart#collectData()} muss gelaufen sein
	 */
	public DiagrammFenster(final IChart chart) {
		super(chart.getBasisdialogId());
		setTitle(chart.getChartName());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setContentPane(chart.createChart());
		resizeToCenter(900, 650);
	}
}
