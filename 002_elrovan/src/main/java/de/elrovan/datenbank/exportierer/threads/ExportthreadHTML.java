/*
 * Exports database objects to a single HTML file on a background thread, based on what is selected
 * in the export dialog. run maps the dialog's selection to an ExportOption and calls
 * exportiereHTML. That method gets the data ids from DatenIdSammler, writes a header, and then
 * writes one two-column table per object, optionally followed by the object's images. Images are
 * copied into a directory whose path is the target file's path without its last five characters,
 * so "export.html" yields "export". While the thread runs, the dialog is disabled and shows a wait
 * cursor, and it gets progress and remaining-time updates after each object.
 */
package de.elrovan.datenbank.exportierer.threads;

import de.elrovan.datamodel.api.Discoverer;
import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datenbank.dbmodel.api.ITimestampDAO;
import de.elrovan.datenbank.dbmodel.notizen.api.INotizenService;
import de.elrovan.datenbank.dto.InjectionDto;
import de.elrovan.datenbank.dto.ParameterDto;
import de.elrovan.datenbank.exportierer.api.IExportDialog;
import de.elrovan.datenbankkern.api.IDatenbankService;
import de.elrovan.datenbankkern.api.repos.IKategorienRepository;
import de.elrovan.datenbankkern.api.repos.IObjektnamenRepository;
import de.elrovan.datenbankkern.api.repos.IElrovanObjektRepository;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.konfigurator.api.KonfigurationDTO;
import de.elrovan.sprachcontainer.api.ISprachcontainer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * One instance performs one export. All collaborators are taken from the constructor arguments.
 */
public class ExportthreadHTML extends Thread {

	private final ISprachcontainer sprache;

	private final ILogging logging;

	/**
	 * Target HTML file. Its path also determines the image directory.
	 */
	private final File datei;

	/**
	 * Export dialog. run does nothing when it is null, and the helper methods check it for null
	 * because exportiereHTML is public.
	 */
	private final IExportDialog ijf;

	private final ITimestampDAO timestampDAO;

	private final INotizenService notizRepository;

	private final IElrovanObjektRepository elrovanObjektRepository;
	
	private final IObjektnamenRepository objektnamenRepository;

	private final IKategorienRepository kategorienRepository;

	private final IDatenbankService datenbankService;

	/**
	 * Supplies the homepage hostname for the header link.
	 */
	private final KonfigurationDTO globaleKonfig;
	
	public ExportthreadHTML(final File datei, final IExportDialog ijf, final ParameterDto parameterDto,
			final InjectionDto injectionDto, final KonfigurationDTO globaleKonfig) {
		this.datei = datei;
		this.ijf = ijf;

		sprache = parameterDto.getSprache();
		logging = LoggingFactory.getLoggerForClass(getClass());
		timestampDAO = injectionDto.getTimestampDAO();
		notizRepository = injectionDto.getNotizenService();
		elrovanObjektRepository = injectionDto.getElrovanObjektRepository();
		objektnamenRepository = injectionDto.getObjektnamenRepository();
		kategorienRepository = injectionDto.getKategorienRepository();
		datenbankService = injectionDto.getDatenbankService();
		this.globaleKonfig = globaleKonfig;
	}

	@Override
	public void run() {
		// If the file or the dialog is missing, run returns without exporting and without changing
		// the dialog state.
		if (datei != null && ijf != null) {

			ijf.setButtonEnable(false);
			ijf.setCursurWait(true);

			try {
				boolean ergebnis = false;

				// The first selected choice wins, checked in the order object, category, author,
				// day, period. If none is selected, ergebnis stays false and exportEnde still
				// reports that failure.
				if (ijf.objektIsSelected()) {
					ergebnis = exportiereHTML(ExportOption.EINZELNES_OBJEKT, ijf.getAuswahlObjekt());
				} else if (ijf.kategorieIsSelected()) {
					// A category equal to the localized text for db_m250 means "all objects",
					// which passes an empty selection string.
					if (!ijf.getAuswahlKategorie().equals(sprache.getString("db_m250"))) {
						ergebnis = exportiereHTML(ExportOption.KATEGORIE, ijf.getAuswahlKategorie());
					} else {
						ergebnis = exportiereHTML(ExportOption.ALLE_OBJEKTE, "");
					}
				} else if (ijf.autorIsSelected()) {
					ergebnis = exportiereHTML(ExportOption.OBJEKTE_VON_AUTOR, ijf.getAuswahlAutor());
				} else if (ijf.tagIsSelected()) {
					ergebnis = exportiereHTML(ExportOption.OBJEKTE_FUER_DATUM, ijf.getAuswahlTag());
				} else if (ijf.zeitraumIsSelected()) {
					ergebnis = exportiereHTML(ExportOption.OBJEKTE_NACH_DATUM, ijf.getAuswahlZeitraum());
				}

				ijf.exportEnde(ergebnis, sprache.getString("db_m256_1"), datei);

			} catch (RuntimeException e) {
				loggAndShowException(e);
			}
			// These calls sit outside the try, so the dialog is re-enabled on both the normal path
			// and the exception path.
			ijf.setButtonEnable(true);
			ijf.setCursurWait(false);
		}
	}

	/**
	 * Shows the localized error title in the dialog's output area and logs the exception.
	 */
	private void loggAndShowException(final Exception e) {
		ijf.setAusgabe(sprache.getString("db_f96_titel"));
		logging.error(e);
	}

	/**
	 * Returns true only if every object was written and the closing tag was reached. An
	 * IOException or SQLException from collecting ids, reading objects or writing is logged, false
	 * is returned, and the file may then hold a partial export.
	 */
	public boolean exportiereHTML(final ExportOption option, final String auswahl) {
		try {
			DatenIdSammler idSammler = new DatenIdSammler(timestampDAO, objektnamenRepository, kategorienRepository, datenbankService);
		    List<Integer> datenIds = idSammler.getDatenIdsForExportOption(option, auswahl);

			// newBufferedWriter with no options creates the file or truncates an existing one. The
			// try-with-resources block closes and flushes it on every path.
			try (BufferedWriter writer = Files.newBufferedWriter(datei.toPath(), StandardCharsets.UTF_8)) {
				schreibeHtmlHeader(writer);

				// Start time for the average-per-object estimate in aktualisiereGuiFortschritt.
				long startMillis = System.currentTimeMillis();
				// Without a dialog, both notes and images are exported.
				boolean notizenExportieren = ijf == null || ijf.isNotizenExportieren();
				boolean bilderExportieren = ijf == null || ijf.isBilderExportieren();

				// Bilderverzeichnis: Dateipfad ohne die letzten fuenf Zeichen (".html")
				Path path = Path.of(datei.getAbsolutePath().substring(0, datei.getAbsolutePath().length() - 5));

				for (int index = 0; index < datenIds.size(); index++) {
					// Each object is read by its id one at a time, and its category is expected to
					// be non-null.
					IElrovanObjekt objekt = elrovanObjektRepository.read(datenIds.get(index));
					String kategorienName = objekt.getCategory().getKategorienName();

					aktualisiereGuiStart(objekt);

					List<String> tabellenDaten = sammleTabellenDaten(objekt, kategorienName, notizenExportieren);
					schreibeTabelle(writer, tabellenDaten);

					if (bilderExportieren) {
						kopiereUndSchreibeBilder(writer, objekt, path);
					}

					// Flushing after each object means everything finished so far is already in
					// the file if a later object fails.
					writer.write("<br><br>\n");
					writer.flush();
					aktualisiereGuiFortschritt(index, datenIds.size(), startMillis);
				}

				// The closing html tag is written only when the loop completes without an
				// exception.
				writer.write("</html>\n");
			}

			return true;
		} catch (IOException | SQLException e) {
			logging.error("exportiereHTML(" + option + "," + auswahl + ")", e);
		}
		return false;
	}

	private void schreibeHtmlHeader(BufferedWriter writer) throws IOException {
		writer.write("<html>\n");
		writer.write("<b>Elrovan HTML Export Version 1.3</b><br><br>\n");
		writer.write(sprache.getString("autor") + "<br>\n");
		writer.write("Homepage: <a href=\"https://www." + globaleKonfig.getHomepageHostname() + "\">https://www."
				+ globaleKonfig.getHomepageHostname() + "</a><br><br>\n");
		writer.write("Beachten Sie die Urheberrechte des Autors und der Fotografen!<br><br><br>\n");
	}

	/**
	 * Builds a flat list in which even indexes hold labels and odd indexes hold values, the
	 * pairing that schreibeTabelle relies on. Names, category, type, author and timestamp are
	 * always added. Other fields are added only if they differ from an "unset" marker: 0.0, a
	 * bound such as -100.0, -10.0 or -273.15, an empty string, or "unbekannt". A genuine value
	 * equal to its marker, such as RA exactly 0.0, is therefore left out.
	 */
	private List<String> sammleTabellenDaten(IElrovanObjekt objekt, String kategorienName,
			boolean notizenExportieren) {
		List<String> tabellenDaten = new ArrayList<>(100);
		// Names are joined with ", ", so ["M31", "Andromeda"] becomes "M31, Andromeda".
		StringJoiner juntor = new StringJoiner(", ");
		for (String name : objekt.getObjektNamen()) {
			juntor.add(name);
		}
		fuegeHinzu(tabellenDaten, "db_m129", juntor.toString());
		fuegeHinzu(tabellenDaten, "db_m70", kategorienName);
		fuegeHinzu(tabellenDaten, "db_m71", objekt.getObjekttyp());

		if (!objekt.getSternbildDTBezeichnung().isEmpty()) {
			fuegeHinzu(tabellenDaten, "db_m288", objekt.getSternbildDTBezeichnung());
		}

		if (objekt.getRA() != 0.0) {
			fuegeHinzu(tabellenDaten, "db_m286", Double.toString(objekt.getRA()));
		}

		if (objekt.getDECL() != 0.0) {
			fuegeHinzu(tabellenDaten, "db_m287", Double.toString(objekt.getDECL()));
		}

		// Both spectral class parts go into one cell, separated by a space.
		if (!"unbekannt".equals(objekt.getSpektralklasse())) {
			fuegeHinzu(tabellenDaten, "db_m54", objekt.getSpektralklasse() + " " + objekt.getSpektralklasse2());
		}

		if (!"unbekannt".equals(objekt.getLeuchtkraftklasse())) {
			fuegeHinzu(tabellenDaten, "sim_m26", objekt.getLeuchtkraftklasse());
		}

		if (!objekt.getSternhaufenform().isEmpty()) {
			fuegeHinzu(tabellenDaten, "db_m238", objekt.getSternhaufenform());
		}

		if (!objekt.getNebelform().isEmpty()) {
			fuegeHinzu(tabellenDaten, "db_m238", objekt.getNebelform());
		}

		if (!objekt.getGalaxienart().isEmpty()) {
			fuegeHinzu(tabellenDaten, "sim_m62", objekt.getGalaxienart());
		}

		if (!objekt.getGalaxienform().isEmpty()) {
			fuegeHinzu(tabellenDaten, "sim_m64", objekt.getGalaxienform());
		}

		// The unit text is appended directly to the label, with no separator added here.
		String kmodereinheit = ermittleEntfernungsEinheit(kategorienName);
		if (objekt.getEntfernung() > 0.0) {
			tabellenDaten.add(sprache.getString("db_m85") + kmodereinheit);
			tabellenDaten.add(Double.toString(objekt.getEntfernung()));
		}

		// Magnitudes, colour index, surface brightness and metallicity at or below -100.0 are
		// treated as unset.
		if (objekt.getScheinbareHelligkeit() > -100.0) {
			fuegeHinzu(tabellenDaten, "sim_m69", Double.toString(objekt.getScheinbareHelligkeit()));
		}

		if (objekt.getAbsoluteHelligkeit() > -100.0) {
			fuegeHinzu(tabellenDaten, "db_m110", Double.toString(objekt.getAbsoluteHelligkeit()));
		}

		if (objekt.getBV() > -100.0) {
			fuegeHinzu(tabellenDaten, "db_m412", Double.toString(objekt.getBV()));
		}

		if (objekt.getFlaechenhelligkeit() > -100.0) {
			fuegeHinzu(tabellenDaten, "db_m109", Double.toString(objekt.getFlaechenhelligkeit()));
		}

		// Diameter unit depends on the category, and any unlisted category gets "'".
		String einheit = ermittleDurchmesserEinheit(kategorienName);
		if (objekt.getDurchmesser() > 0.0) {
			tabellenDaten.add(sprache.getString("sim_m14") + " in " + einheit);
			tabellenDaten.add(Double.toString(objekt.getDurchmesser()));
		}

		// Written as its own extra row in light years, independent of the diameter row above it.
		if (objekt.getGalaxienDurchmesserInLy() > 0.0) {
			tabellenDaten.add(sprache.getString("sim_m14") + " in Ly (" + sprache.getString("db_m100") + ")");
			tabellenDaten.add(Double.toString(objekt.getGalaxienDurchmesserInLy()));
		}

		einheit = ermittleMassenEinheit(kategorienName);
		if (objekt.getMasse() > 0.0) {
			tabellenDaten.add(sprache.getString("db_m103") + " in " + einheit);
			tabellenDaten.add(Double.toString(objekt.getMasse()));
		}

		if (objekt.getUmlaufszeit() > 0.0) {
			fuegeHinzu(tabellenDaten, "db_m220", Double.toString(objekt.getUmlaufszeit()));
		}

		if (objekt.getExzentritaet() > 0.0) {
			fuegeHinzu(tabellenDaten, "db_m111", Double.toString(objekt.getExzentritaet()));
		}

		if (objekt.getAlbedo() > 0.0) {
			fuegeHinzu(tabellenDaten, "db_m115", Double.toString(objekt.getAlbedo()));
		}

		// Any value above absolute zero is shown, so -270.0 appears and -273.15 does not. The unit
		// is Kelvin for "Sterne" and "Braune Zwerge" and °C for every other category.
		if (objekt.getTemperatur() > -273.15) {
			einheit = ("Sterne".equals(kategorienName) || "Braune Zwerge".equals(kategorienName)) ? "Kelvin" : "\u00b0C";
			tabellenDaten.add(sprache.getString("db_m112") + " in " + einheit);
			tabellenDaten.add(Double.toString(objekt.getTemperatur()));
		}

		if (objekt.getGeschwindigkeit() != 0.0) {
			fuegeHinzu(tabellenDaten, "db_m236", Double.toString(objekt.getGeschwindigkeit()));
		}

		if (objekt.getMetallizitaet() > -100.0) {
			fuegeHinzu(tabellenDaten, "sim_m124", Double.toString(objekt.getMetallizitaet()));
		}

		if (objekt.getAlterInMrdJahre() > 0.0) {
			fuegeHinzu(tabellenDaten, "sim_m86", Double.toString(objekt.getAlterInMrdJahre()));
		}

		if (objekt.getSternentstehung() > 0) {
			fuegeHinzu(tabellenDaten, "db_m122", Integer.toString(objekt.getSternentstehung()));
		}

		if (objekt.getRotverschiebung() > -10.0) {
			fuegeHinzu(tabellenDaten, "db_m123", Double.toString(objekt.getRotverschiebung()));
		}

		if (!objekt.getEntdeckungsdatum().isEmpty()) {
			fuegeHinzu(tabellenDaten, "db_m127", objekt.getEntdeckungsdatum());
		}

		// The confirmation flag is written as "true" or "false", and only when a discovery method
		// is present.
		if (!objekt.getEntdeckungsmethode().isEmpty()) {
			fuegeHinzu(tabellenDaten, "db_m126", objekt.getEntdeckungsmethode());
			fuegeHinzu(tabellenDaten, "db_m451", Boolean.toString(objekt.isEntdeckungBestaetigt()));
		}

		if (!objekt.getDiscoverers().isEmpty()) {
			StringJoiner namenDerEntdecker = new StringJoiner(", ");
			for (Discoverer entdecker : objekt.getDiscoverers()) {
				// Only the discoverers' last names are listed, joined with ", ".
				namenDerEntdecker.add(entdecker.getLastname());
			}
			fuegeHinzu(tabellenDaten, "db_m128", namenDerEntdecker.toString());
		}

		if (!objekt.getUmkreistObjekt().isEmpty()) {
			fuegeHinzu(tabellenDaten, "db_m421", objekt.getUmkreistObjekt());
		}

		// Author and timestamp are always added, so getStamp must not return null.
		fuegeHinzu(tabellenDaten, "db_m138", objekt.getAutor());

		fuegeHinzu(tabellenDaten, "db_m139", objekt.getStamp().toString());

		// Whether a note exists is decided from the object's own note, but the exported text is
		// fetched from the notes service by data id.
		if (notizenExportieren && !objekt.getNotiz().isEmpty()) {
			fuegeHinzu(tabellenDaten, "db_m284",
					this.notizRepository.getByDatenid(objekt.getDatenid()));
		}
		return tabellenDaten;
	}

	/**
	 * Each label/value pair becomes one table row. An odd-sized list would make get(i + 1) throw
	 * IndexOutOfBoundsException, which is why every add happens in pairs.
	 */
	private void schreibeTabelle(BufferedWriter writer, List<String> tabellenDaten) throws IOException {
		writer.write("<table border=\"1\">\n");
		for (int i = 0; i < tabellenDaten.size(); i += 2) {
			writer.write("<tr>\n");
			writer.write("<td>" + tabellenDaten.get(i) + "</td>\n");
			writer.write("<td>" + tabellenDaten.get(i + 1) + "</td>\n");
			writer.write("</tr>\n");
		}
		writer.write("</table>\n");
	}

	/**
	 * Source images are taken from the relative "pics" directory, resolved against the working
	 * directory, and copied over any existing files. The img tag uses the directory's own name
	 * plus the file, for example "export/a.jpg", so it resolves next to the HTML file.
	 */
	private void kopiereUndSchreibeBilder(BufferedWriter writer, IElrovanObjekt objekt, Path path)
			throws IOException {
		if (!Files.exists(path)) {
			Files.createDirectories(path);
		}
		for (String bild : objekt.getBilder()) {
			Path quelle = Path.of("pics", bild);
			Path ziel = path.resolve(bild);
			try {
				// When a copy fails, the image is skipped, a warning is logged, and the loop
				// continues with no img tag written for that image.
				Files.copy(quelle, ziel, StandardCopyOption.REPLACE_EXISTING);
				String relativerPfad = path.getFileName().toString() + "/" + bild;
				writer.write("<img src=\"" + relativerPfad + "\" alt=\"\" border=\"0\"><br>\n");
			} catch (IOException e) {
				logging.warn("Bild '" + bild + "' konnte nicht nach '" + path.getFileName() + "' kopiert werden!", e);
			}
		}
	}

	/**
	 * Adds a localized label and its value as one pair.
	 */
	private void fuegeHinzu(List<String> tabellenDaten, String schluessel, String wert) {
		tabellenDaten.add(sprache.getString(schluessel));
		tabellenDaten.add(wert);
	}

	/**
	 * Distance unit: "Km" for moons, a localized unit for planets, asteroids, comets and brown
	 * dwarfs, and "Ly" for all other categories.
	 */
	private String ermittleEntfernungsEinheit(String kategorienName) {
		String kmodereinheit;
		if ("Monde".equals(kategorienName)) {
			kmodereinheit = "Km";
		} else if ("Planeten".equals(kategorienName) || "Asteroiden".equals(kategorienName)
				|| "Kometen".equals(kategorienName) || "Braune Zwerge".equals(kategorienName)) {
			kmodereinheit = sprache.getString("db_m83");
		} else {
			kmodereinheit = "Ly";
		}
		return kmodereinheit;
	}

	private String ermittleDurchmesserEinheit(String kategorienName) {
		String einheit;
		if ("Monde".equals(kategorienName) || "Asteroiden".equals(kategorienName)
				|| "Kometen".equals(kategorienName) || "Meteoriten und Krater".equals(kategorienName)) {
			einheit = "Km";
		} else if ("Planeten".equals(kategorienName) || "Braune Zwerge".equals(kategorienName)) {
			einheit = sprache.getString("db_m99");
		} else if ("Sterne".equals(kategorienName)) {
			einheit = sprache.getString("db_m98");
		} else {
			einheit = "'";
		}
		return einheit;
	}

	/**
	 * Mass unit: one localized unit for planets and brown dwarfs, another for stellar and larger
	 * categories, and "Kg" otherwise.
	 */
	private String ermittleMassenEinheit(String kategorienName) {
		String einheit;
		if ("Planeten".equals(kategorienName) || "Braune Zwerge".equals(kategorienName)) {
			einheit = sprache.getString("db_m102");
		} else if ("Sterne".equals(kategorienName) || "Sternhaufen".equals(kategorienName)
				|| "Galaxien und Nebel".equals(kategorienName) || "Galaxienhaufen".equals(kategorienName)
				|| "Sonstiges".equals(kategorienName)) {
			einheit = sprache.getString("db_m101");
		} else {
			einheit = "Kg";
		}
		return einheit;
	}

	/**
	 * Shows the first object name. Objects without names leave the previous text in place.
	 */
	private void aktualisiereGuiStart(IElrovanObjekt objekt) {
		if (ijf != null && !objekt.getObjektNamen().isEmpty()) {
			ijf.setAusgabe(sprache.getString("db_m259") + " " + objekt.getObjektNamen().get(0) + " ...");
		}
	}

	private void aktualisiereGuiFortschritt(int index, int gesamtanzahl, long startMillis) {
		if (ijf != null) {
			// The percentage is based on the index before it is incremented, so with 4 objects the
			// last one reports 75, not 100. gesamtanzahl is never zero here because the loop only
			// runs for a non-empty list.
			ijf.setStatus((index * 100) / gesamtanzahl);
			long restzeit = (System.currentTimeMillis() - startMillis) / (index + 1) * (gesamtanzahl - (index + 1));
			ijf.setRestzeit(restzeit / 1000);
		}
	}
}
