package de.elrovan.sternkarte.impl.gui.info;

import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.KoordinatenFormatI18n;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.impl.KoordinatenKonverter;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sternkarte.dao.spi.ISternkartenRepository;
import de.elrovan.sternkarte.impl.Konfiguration;
import de.elrovan.sternkarte.impl.Sternkartenobjekt;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Erfragt die Daten zu einem Objekt und zeigt diese an.
 * 
 */
public class ClickOnObjectMouseListener extends MouseAdapter {

	private final ISprachcontainer i18n;

	/** Logger */
	private final ILogging logger;

	private final Sternkartenobjekt sternkartenobjekt;

	private final Konfiguration sternkarteKonfiguration;

	private final KoordinatenFormat koordinatenFormat;

	private final StarMapPictureViewerController starMapPictureViewer;

	private final ISternkartenRepository repository;

	/**
	 * Konstruktor.
	 * 
	 * @param sternkartenobjekt Zeichenobjekt
	 * @param sternkarteKonfiguration die Konfiguration
	 * @param koordinatenFormat Koordinatenanzeige
	 */
	public ClickOnObjectMouseListener(Sternkartenobjekt sternkartenobjekt,
			Konfiguration sternkarteKonfiguration, ISprachcontainer i18n,
			ISternkartenRepository repository, KoordinatenFormat koordinatenFormat) {

		this.sternkartenobjekt = sternkartenobjekt;
		this.sternkarteKonfiguration = sternkarteKonfiguration;
		this.koordinatenFormat = koordinatenFormat;
		this.repository = repository;
		this.i18n = i18n;

		logger = LoggingFactory.getLoggerForClass(this.getClass());

		starMapPictureViewer = new StarMapPictureViewerController(i18n, repository);
	}

	/**
	 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent me) {

		List<String> vObjekte = new ArrayList<String>(10);

		// Resets the object cursor so that each press scans every object from the first one.
		sternkartenobjekt.setIndexToNull();
		while (sternkartenobjekt.hasNext()) {
			// Only objects at or below the current magnitude limit can be clicked.
			if (sternkartenobjekt.getMag() <= sternkarteKonfiguration.getAktuelleMagnitude()) {
				double dRA = (double) sternkartenobjekt.getRaPixel();
				double dDEC = (double) sternkartenobjekt.getDECLPixel();
				// Klickbereich von 6 Pixeln um das Objekt
				if ((dRA > -1.0)
						&& (dRA + 6.0 > me.getX() && dRA
								- 6.0 < me.getX())
						&& (dDEC + 6.0 > me.getY() && dDEC
								- 6.0 < me.getY())) {

					vObjekte.add(sternkartenobjekt.getName());
				}
			}
		}

		// Wurde irgendwo hingeklickt?
		if (!vObjekte.isEmpty()) {

			// A single hit is shown directly, without a choice dialog.
			if (vObjekte.size() == 1) {
				// Es wurde genau auf ein Objekt geklickt
				// wir müssen also niemanden fragen was er darüber wissen will
				zeigeDaten(vObjekte.get(0));
			} else {

				// Wir müssen nachfragen ...
				String[] cObjekte = new String[vObjekte.size()];

				for (int i = 0; i < cObjekte.length; i++) {
					cObjekte[i] = vObjekte.get(i);
				}
				// Returns null on cancel, and then nothing is shown. The first entry is
				// preselected.
				Object selection = JOptionPane.showInputDialog(null, i18n.getString("sim_m120"),
						i18n.getString("sim_m120_titel"), JOptionPane.QUESTION_MESSAGE, null,
						cObjekte, cObjekte[0]);

				// den Wert kriegen wir nur als Objekt, also wandeln wir in einen String
				if (selection != null) {
					String name = selection.toString();
					// If names are duplicated, the first matching entry is shown.
					for (int i = 0; i < cObjekte.length; i++) {
						if (cObjekte[i].equals(name)) {
							// Das gewählte Objekt wird angezeigt.
							zeigeDaten(vObjekte.get((i)));
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Liest zu einem Objekt die Daten aus und zeigt diese in einem Dialog an.
	 * 
	 * @param bezeichner
	 *            eindeutige ID des Objektes
	 */
	private void zeigeDaten(final String bezeichner) {
		try {
			String objektName = bezeichner;
			// Im Objektnamen können Klammern vorkommen,
			// daher lesen wir nur bis vor die Klammer.
			if (objektName.indexOf('(') > 0) {
				objektName = objektName.substring(0, objektName.indexOf('(') - 1).trim();
			}

			// Informationen zum Objekt einlesen
			sternkartenobjekt.setIndex(bezeichner);
			KoordinatenKonverter koordinaten = new KoordinatenKonverter(i18n);
			koordinaten.setRa(sternkartenobjekt.getRa());
			koordinaten.setDecl(sternkartenobjekt.getDECL());
			final String ra = koordinaten.toRaString(koordinatenFormat, KoordinatenFormatI18n.NORMAL);
			final String decl = koordinaten.toDeclString(koordinatenFormat,
					KoordinatenFormatI18n.NORMAL);
			final String objektTyp = repository.getObjekttypForObjekt(objektName);
			starMapPictureViewer.zeigeBild(objektName);
			String anzeigeText;
			// Wenn es ein Objekt mit Maßen ist ...
			if ((sternkartenobjekt.getDurchmesser() > 0)
					&& (sternkartenobjekt.getKategorie().equals(
							ObjektKategorie.GALAXIE_NEBEL.getKategorienName())
							|| sternkartenobjekt.getKategorie().equals(
									ObjektKategorie.STERNHAUFEN.getKategorienName())
							|| sternkartenobjekt.getKategorie().equals(
									ObjektKategorie.GALAXIENHAUFEN.getKategorienName()) || sternkartenobjekt
							.getKategorie().equals(ObjektKategorie.SONSTIGES.getKategorienName()))) {
				anzeigeText = i18n.getString("stk_m1", bezeichner,
						sternkartenobjekt.getSternbildname(), ra, decl, i18n
								.toLocalisedDouble(sternkartenobjekt.getMag()),
						i18n.toLocalisedDouble(sternkartenobjekt.getDurchmesser()) + "'");
			}
			else // Normales Objekt
			{
				anzeigeText = i18n.getString("stk_m2", bezeichner,
						sternkartenobjekt.getSternbildname(), ra, decl, i18n
								.toLocalisedDouble(sternkartenobjekt.getMag()));
			}

			// Anzeigen
			JOptionPane.showMessageDialog(null, anzeigeText, objektTyp, JOptionPane.INFORMATION_MESSAGE);
		} catch (SQLException e) {
			logger.error("zeigeDaten(" + bezeichner + ")", e);
		}
	}

}
