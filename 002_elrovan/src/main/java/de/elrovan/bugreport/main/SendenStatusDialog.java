/*
 * Small fixed-size status window with a text label above a percentage bar. A Swing timer started
 * in the constructor moves the bar forward while callers set the status text and the final value.
 * Stopping the timer through beendeAktualisierung or dispose ends the animation.
 */
package de.elrovan.bugreport.main;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Zeigt den Stand des Versands eines Fehlerberichts. Bis zum Ende der
 * Aktualisierung rückt der Fortschrittsbalken alle 500 ms ein Stück vor.
 */
public final class SendenStatusDialog extends JFrame {

	private static final long	serialVersionUID	= 1L;

	/**
	 * Bis hierhin rückt die Animation vor; 100 setzt erst der erfolgreiche Versand.
	 */
	private static final int	ANIMATION_MAXIMUM	= 90;

	private final JLabel		ausgabe;
	private final JProgressBar	fortschritt;
	private final Timer			aktualisierung;

	/**
	 * C'tor SendenStatusDialog
	 */
	public SendenStatusDialog() {
		setTitle("Elrovan Bug Report");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);

		// A single space gives the label its text height before any status is set.
		this.ausgabe = new JLabel(" ");
		this.fortschritt = new JProgressBar(0, 100);
		this.fortschritt.setStringPainted(true);

		final JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(this.ausgabe, BorderLayout.NORTH);
		panel.add(this.fortschritt, BorderLayout.CENTER);
		getContentPane().add(panel);
		setSize(400, 110);
		setLocationRelativeTo(null);

		// The Swing Timer fires on the event dispatch thread, so the bar is changed there.
		this.aktualisierung = new Timer(500, e -> {
			if (this.fortschritt.getValue() < ANIMATION_MAXIMUM) {
				this.fortschritt.setValue(this.fortschritt.getValue() + 5);
			}
		});
		this.aktualisierung.start();
	}

	/**
	 * @param text
	 *            der anzuzeigende Stand
	 */
	public void setAusgabe(final String text) {
		this.ausgabe.setText(text);
	}

	/**
	 * @param prozent
	 *            der Fortschritt in Prozent
	 */
	public void setFortschritt(final int prozent) {
		this.fortschritt.setValue(prozent);
	}

	/**
	 * Hält die Animation des Fortschrittsbalkens an.
	 */
	public void beendeAktualisierung() {
		this.aktualisierung.stop();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// The timer is stopped first so it does not keep firing for a disposed frame.
		beendeAktualisierung();
		super.dispose();
	}
}
