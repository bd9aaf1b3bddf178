/*
 * Reads a comma-separated UTF-8 K2 names table into one CsvDto per data row. Each DTO carries the
 * K2 planet name, a derived star name, an alternative planet name with its star, and the EPIC star
 * id as extra names. Header rows set three column-index fields on the instance, and data rows are
 * read through those indices, so a header row must appear before the first data row. The
 * discoverer set of every DTO is left empty.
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
import java.util.HashSet;
import java.util.List;

public final class NasaK2NamesCsvZuDtoKonverter implements CsvZuDtoKonverterStrategie {

	private final ILogging	logging;
	/**
	 * Each column index stays -1 until a header row is seen; validateFileHeader rejects a header
	 * that leaves any of them at -1.
	 */
	private int				spalteEpic				= -1;
	private int				spalteK2Name			= -1;
	private int				spalteAlternativeName	= -1;

	public NasaK2NamesCsvZuDtoKonverter() {
		logging = LoggingFactory.getLoggerForClass(getClass());
	}

	/**
	 * @see de.elrovan.datenbank.importierer.csv.base.CsvZuDtoKonverterStrategie#leseDtos(File)
	 */
	@Override
	public List<CsvDto> leseDtos(final File aFile) throws IOException {
		final List<CsvDto> ergebnis = new ArrayList<>();
		final CSVParser csvParser = new CSVParserBuilder().withSeparator(',').build(); // custom CSV parser with comma separator
		try (CSVReader csvReader = new CSVReaderBuilder(Files.newBufferedReader(aFile.toPath(), StandardCharsets.UTF_8)).withCSVParser(csvParser).build()) {
			try {
				// readAll loads the whole file into memory at once; an opencsv CsvException is
				// rethrown wrapped in an IOException.
				final List<String[]> zeilen = csvReader.readAll();
				for (final String[] zeile : zeilen) {
					try {
						final String spaltenWert1 = zeile[0];
						// Rows whose first cell starts with "#" are skipped, rows starting with
						// "rowid" or "epic_id" are treated as headers, and all other rows become
						// DTOs.
						if (spaltenWert1.startsWith("#")) {
							// Kommentar
						} else if (spaltenWert1.startsWith("rowid") || spaltenWert1.startsWith("epic_id")) {
							erkenneSpaltenaufbau(zeile);
						} else {
							ergebnis.add(getDtoFuerZeile(zeile));
						}
					} catch (final NumberFormatException e) {
						logging.error("Zeile fehlerhaft: '" + Arrays.toString(zeile) + "'", e);
					}
				}
			} catch (final CsvException e) {
				throw new IOException(e);
			}
		}
		return ergebnis;
	}

	/**
	 * erzeugt ein DTO fuer eine Zeile der Tabelle
	 */
	private CsvDto getDtoFuerZeile(final String[] aZeile) {
		final CsvDto ergebnis = new CsvDto();
		final String planetName = aZeile[spalteK2Name];
		ergebnis.setPlanetName(planetName);
		// The star name drops the last two characters of the planet name; for example, "K2-18 b"
		// gives "K2-18".
		ergebnis.setSternName(planetName.substring(0, planetName.length() - 2));
		final String alternativerPlanetName = aZeile[spalteAlternativeName];
		if (Check.isFilled(alternativerPlanetName)) {
			ergebnis.getWeiterePlanetennamen().add(alternativerPlanetName);
			// For example, "ABC 123.01" loses ".01" and gives "ABC 123", while "ABC 123 b" loses "
			// b" and also gives "ABC 123".
			final int charsToRemove = alternativerPlanetName.contains(".") ? 3 : 2; // Namen mit '.' haben ein laengeres Planetensuffix
			ergebnis.getWeitereSternnamen().add(alternativerPlanetName.substring(0, alternativerPlanetName.length() - charsToRemove));
		}
		final String epicStarId = aZeile[spalteEpic];
		if (Check.isFilled(epicStarId)) {
			ergebnis.getWeitereSternnamen().add(epicStarId);
		}
		ergebnis.setPlanetEntdecker(new HashSet<>());
		return ergebnis;
	}

	/**
	 * bestimmt welche der Spalten welchen Wert enthaelt
	 */
	private void erkenneSpaltenaufbau(final String[] aZeile) {
		int reihenfolge = 0;
		for (final String wert : aZeile) {
			int erkannteSpalte = -1;
			// Header names are mapped first to a code and then to a field. Unknown names are
			// ignored, and a repeated name keeps its last position.
			switch (wert) {
			case "epic_id":
				erkannteSpalte = 0;
				break;
			case "k2_name":
				erkannteSpalte = 1;
				break;
			case "pl_name":
				erkannteSpalte = 2;
				break;
			default:
				break;
			}
			switch (erkannteSpalte) {
			case 0:
				spalteEpic = reihenfolge;
				break;
			case 1:
				spalteK2Name = reihenfolge;
				break;
			case 2:
				spalteAlternativeName = reihenfolge;
				break;
			default:
				break;
			}
			reihenfolge++;
		}
		validateFileHeader();
	}

	/**
	 * validate that all expected column headers have been found in the file, otherwise throw exception
	 */
	private void validateFileHeader() {
		if (spalteEpic == -1) {
			throw new FileHeaderNotCompleteException("column for star EPIC id not found");
		}
		if (spalteK2Name == -1) {
			throw new FileHeaderNotCompleteException("column for planet K2 id not found");
		}
		if (spalteAlternativeName == -1) {
			throw new FileHeaderNotCompleteException("column for planet alternative name not found");
		}
	}
}
