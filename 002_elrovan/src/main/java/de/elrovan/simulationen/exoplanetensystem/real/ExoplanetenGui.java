/*
 * Draws a top-down view of one star's planets in a desktop-sized window, showing each orbit as an
 * ellipse with the star at a focus, plus an optional green habitable-zone ring and an optional
 * Earth orbit. The constructor loads the star and its planets, may ask the user questions in
 * dialogs, fills in unknown eccentricities and records the largest semi-major axis and perihelion.
 * paint later uses these two values to choose the scale and the star position. A legend dialog
 * opens alongside this window and closes with it.
 */
package de.elrovan.simulationen.exoplanetensystem.real;

import de.elrovan.guidesigner.GuiDesignerFabrik;
import de.elrovan.guidesigner.IGuiDesigner;
import de.elrovan.guidesigner.components.Basisdialog;
import de.elrovan.guidesigner.components.BasisdialogId;
import de.elrovan.simulationen.exoplanetensystem.PlanetenbahnFormelUtil;
import de.elrovan.simulationen.exoplanetensystem.basic.DiagrammFarbHelfer;
import de.elrovan.simulationen.exoplanetensystem.basic.ExoplanetDTO;
import de.elrovan.simulationen.exoplanetensystem.basic.PlanetenRenderer;
import de.elrovan.simulationen.images.DrawImage;
import de.elrovan.simulationen.images.DrawImageReaderUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.List;
import java.util.Optional;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class ExoplanetenGui extends Basisdialog {

	private static final boolean FEATURE_TOGGLE_ROTATION = false;
	private final IExoplanetenService service;
	private final IGuiDesigner guiDesigner;
	private ExoplanetenLegendeDialog legendeDialog;
	private final PlanetenRenderer task;
	private final SternDTO stern;
	private final String sternName;
	private List<ExoplanetDTO> exoplaneten;
	private int screenWidth;
	private int screenHeight;
	private double groessteGrosseHalbachse;
	private double groessterPeriphel;
	private double exzentritaet;
	private double lebenszoneInnen;
	private double lebenszoneAussen;

	/**
	 * Order matters: initComponents sets the screen size first, and the star must be loaded before
	 * initSimulationseigenschaften, which reads it.
	 */
	public ExoplanetenGui(final IExoplanetenService serviceE, final String sternNameE, final boolean mitDialogen) {
		super(BasisdialogId.SIMULATION_EXOPLANETENSYSTEM);

		this.service = serviceE;
		this.guiDesigner = GuiDesignerFabrik.getInstance();
		// The content pane of a JFrame is a JPanel; it only serves as the image observer.
		task = new PlanetenRenderer((JPanel) getContentPane());
		sternName = sternNameE;
		initComponents();
		setUndecorated(false);

		stern = service.getDatenFuerStern(sternNameE);
		initSimulationseigenschaften(mitDialogen);
	}

	private void initSimulationseigenschaften(final boolean mitDialogen) {
		int sternAntwort = 0;

		if (mitDialogen) {
			sternAntwort = JOptionPane.showConfirmDialog(null, i18n.getString("sim_m90"),
					i18n.getString("sim_m90_titel"), JOptionPane.YES_NO_OPTION);
		}

		int planetenAntwort = 0;
		if (mitDialogen) {
			planetenAntwort = JOptionPane.showConfirmDialog(null, i18n.getString("sim_m91"),
					i18n.getString("sim_m91_titel"), JOptionPane.YES_NO_OPTION);
		}
		// Without dialogs the answer stays 0, the value of YES_OPTION, so Earth and the habitable
		// zone are both shown; closing a dialog returns -1, which counts as no.
		final boolean mitErde = planetenAntwort == 0;
		exoplaneten = service.getPlanetenFuerStern(stern.getSternname());

		boolean abfrageGestellt = false;
		double exzentritaetProtokoll = 0.01;
		// frage den Benutzer nach der Exzentritaet, falls diese uns
		// nicht vorliegt.
		for (final ExoplanetDTO e : exoplaneten) {
			if (e.isExzentrizitaetUnbekannt()) {
				// Only the first unknown eccentricity triggers the question, and later planets
				// reuse that answer; without dialogs they all get 0.01.
				if (abfrageGestellt == false && mitDialogen) {
					exzentritaetProtokoll = frageBenutzerNachExzentrizitaet();
					abfrageGestellt = true;
				}
				// Herausgefundene Exzentritaet als "Protokoll"-Wert für evtl.
				// weitere
				// Abfragen verwenden.
				e.setExzentrizitaet(exzentritaetProtokoll);
			}
		}

		if (sternAntwort == JOptionPane.YES_OPTION) {
			lebenszoneInnen = stern.getLebenszoneInnen();
			lebenszoneAussen = stern.getLebenszoneAussen();
		}

		// Earth is added after the eccentricity loop, so its value is never replaced, and the list
		// from the service must accept additions.
		if (mitErde) {
			final ExoplanetDTO dto = service.getErde();
			exoplaneten.add(dto);
		}

		berechneGroessteHalbachseUndPerihel();

		// If the outer zone edge lies beyond every orbit, it replaces both maxima, so the ring
		// fits on screen and the star moves right.
		if (lebenszoneInnen > 0 && lebenszoneAussen > groessteGrosseHalbachse) {
			groessteGrosseHalbachse = lebenszoneAussen;
			groessterPeriphel = lebenszoneAussen;
		}

		// Infos über die Exoplanetenkreise
		legendeDialog = new ExoplanetenLegendeDialog(stern, exoplaneten, mitErde);
		legendeDialog.setVisible(true);
		legendeDialog.repaint();
	}

	/**
	 *
	 * @return Gibt die durch den Benutzer eingegebene Exzentritaet zurück, oder
	 *         den Standard, wenn der Nutzer nichts eingibt.
	 */
	private double frageBenutzerNachExzentrizitaet() {
		double exzentritaet = 0.01;
		final Object result = JOptionPane.showInputDialog(null, i18n.getString("sim_m146"),
				i18n.getString("sim_m146_titel"), JOptionPane.QUESTION_MESSAGE, null, null, "0.01");

		if (result != null && !"".equals(result)) {
			try {
				exzentritaet = i18n.parseDouble((String) result);
				// Only values from 0.01 up to just below 1.0 are kept, since 1.0 or more gives no
				// closed ellipse. Anything else falls back to 0.01, and so do cancel and empty
				// input; unparsable text also shows an error.
				if (exzentritaet < 0.01 || exzentritaet >= 1.0) {
					exzentritaet = 0.01;
				}
			} catch (final NumberFormatException e) {
				exzentritaet = 0.01;
				final String message = i18n.getString("sim_f3_1") + " " + i18n.getString("db_m111") + " "
						+ i18n.getString("sim_f3_2") + " 0.01  " + i18n.getString("sim_f3_3");
				getLogger().showErrorMessageBox(null, message, i18n.getString("sim_f3_titel"));
			}
		}
		return exzentritaet;
	}

	private void berechneGroessteHalbachseUndPerihel() {
		for (final ExoplanetDTO e : exoplaneten) {
			if (e.getEntfernungInAE() > groessteGrosseHalbachse) {
				groessteGrosseHalbachse = e.getEntfernungInAE();
			}

			// Perihelion is a(1 - e); for a = 2 AU and e = 0.25 it is 1.5 AU. Both maxima start at
			// 0 and only ever grow.
			final double perihel = e.getEntfernungInAE() - e.getEntfernungInAE() * e.getExzentrizitaet();

			if (groessterPeriphel < perihel) {
				groessterPeriphel = perihel;
			}
		}
	}

	private void zeigeLebenszone(final double skalierung, final Graphics g, final int sternPosX, final int sternPosY) {
		// lebenszone außen
		double halbAchse = lebenszoneAussen * skalierung;
		// Eccentricity is forced to 0 so both zone edges are circles; the orbit drawing shares
		// this field and resets it for each planet.
		exzentritaet = 0;
		double lineareExzentritaet = PlanetenbahnFormelUtil.getLineareExzentritaet(halbAchse, exzentritaet);
		double radiusPeri = halbAchse - lineareExzentritaet;
		double radiusBi = PlanetenbahnFormelUtil.calcKleineHalbachse(halbAchse, exzentritaet);

		g.setColor(Color.GREEN);
		g.fillOval((int) Math.round(sternPosX - radiusPeri), (int) Math.round(sternPosY - radiusBi),
				(int) Math.round(halbAchse + radiusPeri + lineareExzentritaet), (int) Math.round(radiusBi * 2));

		// lebenszone innen
		halbAchse = lebenszoneInnen * skalierung;
		exzentritaet = 0;
		lineareExzentritaet = halbAchse * exzentritaet;
		radiusPeri = halbAchse - lineareExzentritaet;
		radiusBi = PlanetenbahnFormelUtil.calcKleineHalbachse(halbAchse, exzentritaet);

		// The inner disc, filled black over the green outer disc, leaves only the ring between the
		// two radii green.
		g.setColor(Color.BLACK);
		g.fillOval((int) Math.round(sternPosX - radiusPeri), (int) Math.round(sternPosY - radiusBi),
				(int) Math.round(halbAchse + radiusPeri + lineareExzentritaet), (int) Math.round(radiusBi * 2));

	}

	private void berechneUndZeigePlanetenbahnen(final Graphics g, final double skalierung, final int sternPosX,
			final int sternPosY) {
		final DiagrammFarbHelfer colorHelfer = new DiagrammFarbHelfer();
		int i = 0;

		for (final ExoplanetDTO e : exoplaneten) {
			// The i-th planet in list order gets colour i, and the colours repeat after ten.
			g.setColor(colorHelfer.getColor(i));
			final double halbAchse = e.getEntfernungInAE() * skalierung;
			exzentritaet = e.getExzentrizitaet();
			final double lineareExzentritaet = PlanetenbahnFormelUtil.getLineareExzentritaet(halbAchse, exzentritaet);
			final double radiusPeri = halbAchse - lineareExzentritaet;
			final double radiusBi = PlanetenbahnFormelUtil.calcKleineHalbachse(halbAchse, exzentritaet);

			// The left edge sits one perihelion distance left of the star and the width is 2a,
			// which puts the star at the left focus. Here coordinates are truncated, whereas the
			// zone uses rounding.
			g.drawOval((int) (sternPosX - radiusPeri), (int) (sternPosY - radiusBi),
					(int) (radiusPeri + lineareExzentritaet + halbAchse), (int) (radiusBi * 2));
			i++;
		}
	}

	@Override
	public void paint(final Graphics g) {
		g.setFont(guiDesigner.getFont(false));
		g.setColor(Color.BLACK);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// The window width spans 3.6 times the largest semi-major axis; at 1800 px and 5 AU that
		// is 100 px per AU. The axis must be positive, or the factor is not finite.
		final double skalierungsFaktor = screenWidth / (groessteGrosseHalbachse * 3.6);

		// The star is placed 50 px plus the scaled largest perihelion from the left edge, which
		// leaves room for the orbit parts that lie left of it.
		final int sternPosX = (int) Math.round(groessterPeriphel * skalierungsFaktor) + 50;
		final int sternPosY = (int) Math.round(screenHeight / (double) 2);

		if (lebenszoneInnen > 0 && lebenszoneAussen > 0) {
			zeigeLebenszone(skalierungsFaktor, g, sternPosX, sternPosY);
		}

		final Optional<Image> image = DrawImageReaderUtil.read(DrawImage.YELLOW_STAR);
		if (image.isPresent()) {
			// The 16 px image is shifted by 8 px so that its centre falls on the star position.
			g.drawImage(image.get(), sternPosX - 8, sternPosY - 8, 16, 16, rootPane);
		} else {
			g.drawString("?", sternPosX, sternPosY);
		}

		berechneUndZeigePlanetenbahnen(g, skalierungsFaktor, sternPosX, sternPosY);
	}

	private void initComponents() {
		setBackground(new java.awt.Color(0, 0, 0));
		setForeground(new java.awt.Color(255, 255, 255));
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(final java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		// allow resizing of window
		setLayout(null);
		resizeToDesktopSize();
		setResizable(true);

		// Drawing uses the desktop size read once here, so later resizing changes neither the
		// scale nor the background area.
		screenWidth = getMaxDesktopWidth();
		screenHeight = getMaxDesktopHeight();

		setTitle(i18n.getString("sim_fenster3") + " '" + sternName + "'");
	}

	private void formWindowClosing(final java.awt.event.WindowEvent evt) {
		// The legend is a separate window, so it must be disposed here or it would stay open.
		legendeDialog.dispose();
		dispose();
	}

}
