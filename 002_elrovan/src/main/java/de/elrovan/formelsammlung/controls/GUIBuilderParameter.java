/*
 * Plain holder for the Swing controls that GUIBuilder labels: the view fills it through the
 * setters and GUIBuilder reads it through the getters. Every field stays null until it is set, and
 * GUIBuilder uses all of them.
 */
package de.elrovan.formelsammlung.controls;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Die Bedienelemente der Formelsammlung, die der {@link GUIBuilder} beschriftet.
 */
public final class GUIBuilderParameter {

	/** Zeigt die Beschreibung der Formel. */
	private JLabel beschreibungsLabel;
	/** Zeigt die Formel selbst. */
	private JLabel formelanzeigeLabel;
	/** Beschriftung des Ergebnisfeldes. */
	private JLabel ergebnisLabel;
	/** Beschriftungen der Eingabefelder, in der Reihenfolge w1 bis w8. */
	private List<JLabel> parameterLabels;
	/** Eingabefelder, in der Reihenfolge w1 bis w8. */
	private List<JTextField> parameterWerte;

	public JLabel getBeschreibungsLabel() {
		return beschreibungsLabel;
	}

	public void setBeschreibungsLabel(final JLabel beschreibungsLabel) {
		this.beschreibungsLabel = beschreibungsLabel;
	}

	public JLabel getFormelanzeigeLabel() {
		return formelanzeigeLabel;
	}

	public void setFormelanzeigeLabel(final JLabel formelanzeigeLabel) {
		this.formelanzeigeLabel = formelanzeigeLabel;
	}

	public JLabel getErgebnisLabel() {
		return ergebnisLabel;
	}

	public void setErgebnisLabel(final JLabel ergebnisLabel) {
		this.ergebnisLabel = ergebnisLabel;
	}

	/**
	 * Returned as stored, not copied. Its size decides how many rows GUIBuilder walks through.
	 */
	public List<JLabel> getParameterLabels() {
		return parameterLabels;
	}

	public void setParameterLabels(final List<JLabel> parameterLabels) {
		this.parameterLabels = parameterLabels;
	}

	/**
	 * Must hold at least as many fields as getParameterLabels holds labels, matched by index.
	 */
	public List<JTextField> getParameterWerte() {
		return parameterWerte;
	}

	public void setParameterWerte(final List<JTextField> parameterWerte) {
		this.parameterWerte = parameterWerte;
	}
}
