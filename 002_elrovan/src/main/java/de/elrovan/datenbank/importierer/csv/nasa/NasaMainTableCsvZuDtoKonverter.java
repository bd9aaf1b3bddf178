/*
 * Parses the NASA Exoplanet Archive main table CSV into CsvDto objects. leseDtos reads all rows
 * and ignores comment and empty rows. Any row containing a cell pl_name is treated as a header and
 * handed to erkenneSpaltenaufbau, which fills the spalten map. Every other row goes to
 * getDtoFuerZeile, which reads cells by column name through text, textOderLeer and zahl. A header
 * must therefore come before the data rows, and rows with bad numbers are logged and skipped.
 */
package de.elrovan.datenbank.importierer.csv.nasa;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;

import de.elrovan.core.Check;
import de.elrovan.datenbank.importierer.csv.base.CsvDto;
import de.elrovan.datenbank.importierer.csv.base.CsvZuDtoKonverterStrategie;
import de.elrovan.datenbank.importierer.csv.base.FileHeaderNotCompleteException;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the main table of the NASA Exoplanet Archive (pscomppars, the columns the downloader
 * queries) into one DTO per planet. The header row sets the column positions by name.
 */
public final class NasaMainTableCsvZuDtoKonverter implements CsvZuDtoKonverterStrategie {

	/** Bibcode in the ADS link of disc_refname, e.g. ".../abs/2018ApJ...868L..39H/abstract" */
	private static final Pattern BIBCODE = Pattern.compile("abs/([^/\\s\"'>]+)");

	/** NASA discovery methods mapped to the discovery methods of the database */
	private static final Map<String, String> ENTDECKUNGSMETHODEN = Map.ofEntries(
			Map.entry("Radial Velocity", "Radialgeschwindigkeitsmessung"),
			Map.entry("Transit", "Transit-Suchmethode"),
			Map.entry("Microlensing", "Microlensing"),
			Map.entry("Imaging", "Direkte Abbildung"),
			Map.entry("Astrometry", "Astrometrie"),
			Map.entry("Pulsar Timing", "Timing"),
			Map.entry("Transit Timing Variations", "Timing"),
			Map.entry("Eclipse Timing Variations", "Timing"),
			Map.entry("Pulsation Timing Variations", "Timing"),
			Map.entry("Orbital Brightness Modulation", "unbekannt/sonstiges"),
			Map.entry("Disk Kinematics", "unbekannt/sonstiges"));

	/**
	 * A header lacking any of these columns makes erkenneSpaltenaufbau throw, which ends the whole
	 * read.
	 */
	private static final List<String> PFLICHTSPALTEN = List.of("hostname", "pl_name", "ra", "dec");

	/** further star names taken from these columns */
	private static final List<String> STERNNAMEN_SPALTEN = List.of("hd_name", "hip_name", "tic_id", "gaia_dr2_id", "gaia_dr3_id");

	private final ILogging logging;
	/**
	 * Maps column name to index; every header row rebuilds it, and all cell lookups read it.
	 */
	private final Map<String, Integer> spalten = new HashMap<>();

	public NasaMainTableCsvZuDtoKonverter() {
		logging = LoggingFactory.getLoggerForClass(getClass());
	}

	/**
	 * @see de.elrovan.datenbank.importierer.csv.base.CsvZuDtoKonverterStrategie#leseDtos(File)
	 */
	@Override
	public List<CsvDto> leseDtos(final File aFile) throws IOException {
		final List<CsvDto> ergebnis = new ArrayList<>();
		final CSVParser csvParser = new CSVParserBuilder().withSeparator(',').build();
		try (CSVReader csvReader = new CSVReaderBuilder(Files.newBufferedReader(aFile.toPath(), StandardCharsets.UTF_8)).withCSVParser(csvParser).build()) {
			try {
				for (final String[] zeile : csvReader.readAll()) {
					try {
						// An empty row throws ArrayIndexOutOfBoundsException here, which the catch
						// below logs.
						final String spaltenWert1 = zeile[0];
						if (spaltenWert1.startsWith("#") || (zeile.length == 1 && spaltenWert1.isBlank())) {
							// Kommentar oder Leerzeile
						} else if (Arrays.asList(zeile).contains("pl_name")) {
							erkenneSpaltenaufbau(zeile);
						} else {
							ergebnis.add(getDtoFuerZeile(zeile));
						}
					} catch (final NumberFormatException | ArrayIndexOutOfBoundsException e) {
						logging.error("Zeile fehlerhaft: '" + Arrays.toString(zeile) + "'", e);
					}
				}
			} catch (final CsvException e) {
				throw new IOException(e);
			}
		}
		return ergebnis;
	}

	private CsvDto getDtoFuerZeile(final String[] zeile) {
		if (spalten.isEmpty()) {
			// Data before any header row cannot be mapped, so reading stops with an exception
			// instead of producing empty DTOs.
			throw new FileHeaderNotCompleteException("no header line before the data");
		}
		final CsvDto dto = new CsvDto();
		dto.setSternName(text(zeile, "hostname"));
		dto.setPlanetName(text(zeile, "pl_name"));
		for (final String spalte : STERNNAMEN_SPALTEN) {
			final String name = text(zeile, spalte);
			if (Check.isFilled(name)) {
				dto.getWeitereSternnamen().add(name);
			}
		}
		dto.setSternRa(text(zeile, "ra"));
		dto.setSternDecl(text(zeile, "dec"));
		dto.setSternEntfernungInPc(zahl(zeile, "sy_dist"));
		final Double vmag = zahl(zeile, "sy_vmag");
		dto.setSternSh(vmag);
		final Double bmag = zahl(zeile, "sy_bmag");
		if (vmag != null && bmag != null) {
			// B-V is rounded to three decimals, e.g. bmag 8.731 and vmag 8.1234 give 607.6,
			// rounded to 608, so 0.608. Without both magnitudes it stays unset.
			dto.setSternBv(Math.round((bmag - vmag) * 1000) / 1000.0);
		}
		dto.setSternTemperatur(zahl(zeile, "st_teff"));
		dto.setSternMasse(zahl(zeile, "st_mass"));
		dto.setSternRadius(zahl(zeile, "st_rad"));
		dto.setSternRadialgeschwindigkeit(zahl(zeile, "st_radv"));
		dto.setSternSptyp(text(zeile, "st_spectype"));
		dto.setSternMetallizitaet(zahl(zeile, "st_met"));
		dto.setSternAlter(zahl(zeile, "st_age"));
		final Double anzahlSterne = zahl(zeile, "sy_snum");
		// A missing sy_snum means one star; the value is parsed as a double and truncated, e.g.
		// "2" gives 2.
		dto.setNumberOfStarsInSystem(anzahlSterne == null ? 1 : anzahlSterne.intValue());

		dto.setPlanetUmlaufszeit(zahl(zeile, "pl_orbper"));
		dto.setPlanetGrosseHalbachse(zahl(zeile, "pl_orbsmax"));
		dto.setPlanetExzentrizitaet(zahl(zeile, "pl_orbeccen"));
		dto.setPlanetMasse(zahl(zeile, "pl_bmassj"));
		dto.setPlanetRadius(zahl(zeile, "pl_radj"));
		dto.setPlanetTemperatur(zahl(zeile, "pl_eqt"));
		// the table lists confirmed planets; a controversial one counts as not confirmed
		dto.setPlanetEntdeckungBestaetigt(!"1".equals(text(zeile, "pl_controv_flag")));
		final String methode = text(zeile, "discoverymethod");
		if (Check.isFilled(methode)) {
			// Methods missing from the map fall back to "unbekannt/sonstiges"; an empty cell
			// leaves the method unset.
			dto.setPlanetEntdeckungsmethode(ENTDECKUNGSMETHODEN.getOrDefault(methode, "unbekannt/sonstiges"));
		}
		dto.setPlanetEntdeckungsjahr(text(zeile, "disc_year"));
		final String referenz = text(zeile, "disc_refname");
		if (Check.isFilled(referenz)) {
			final Matcher matcher = BIBCODE.matcher(referenz);
			// find takes the first "abs/" segment and stops at a slash, whitespace, quote or '>',
			// so the link text around it is ignored.
			if (matcher.find()) {
				dto.setPlanetEntdeckerBibcode(matcher.group(1));
			}
		}
		// These three fields get an empty string instead of null when the cell is empty.
		dto.setPlanetStandort(textOderLeer(zeile, "disc_facility"));
		dto.setPlanetTeleskop(textOderLeer(zeile, "disc_telescope"));
		dto.setPlanetInstrument(textOderLeer(zeile, "disc_instrument"));
		// the discoverer persons come later from ADS (by bibcode)
		dto.setPlanetEntdecker(new HashSet<>());
		return dto;
	}

	private String text(final String[] zeile, final String spalte) {
		final Integer index = spalten.get(spalte);
		// Unknown columns and rows shorter than the header give null rather than an exception.
		if (index == null || index >= zeile.length) {
			return null;
		}
		final String wert = zeile[index].trim();
		return wert.isEmpty() ? null : wert;
	}

	private String textOderLeer(final String[] zeile, final String spalte) {
		final String wert = text(zeile, spalte);
		return wert == null ? "" : wert;
	}

	private Double zahl(final String[] zeile, final String spalte) {
		final String wert = text(zeile, spalte);
		return wert == null ? null : Double.valueOf(wert);
	}

	/**
	 * bestimmt welche der Spalten welchen Wert enthaelt
	 */
	private void erkenneSpaltenaufbau(final String[] zeile) {
		spalten.clear();
		for (int i = 0; i < zeile.length; i++) {
			// If a name occurs twice in the header, the later index wins because put overwrites.
			spalten.put(zeile[i].trim(), i);
		}
		for (final String pflicht : PFLICHTSPALTEN) {
			if (!spalten.containsKey(pflicht)) {
				throw new FileHeaderNotCompleteException("column '" + pflicht + "' not found");
			}
		}
	}
}
