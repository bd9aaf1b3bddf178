package de.elrovan.datenbank.doublestar.queries;

import de.elrovan.core.Check;
import de.elrovan.errorlogger.api.LoggingFactory;
import de.elrovan.sprachcontainer.api.ISprachcontainer;
import de.elrovan.sprachcontainer.impl.SprachcontainerFabrik;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Service class for translating SIMBAD object type identifier to readable name (object type to string).
 */
public final class SimbadObjectType2ReadableNameMapper {

	private SimbadObjectType2ReadableNameMapper() {
		// utility class
	}

	/**
	 * Looks up the readable name of a SIMBAD object type in the mapping file of the current language.
	 *
	 * @param objektTyp SIMBAD object type
	 * @return readable name, the object type itself if no mapping exists, or an empty string for empty input
	 */
	public static String getStarTypeName(String objektTyp) throws IOException {
		String result = "";
		if (!Check.isEmpty(objektTyp)) {
			// The absolute path of an empty file name is the working directory, so the mapping
			// file is read from sprachen/simbad_<iso>.dat below it.
			File file = new File("");
			ISprachcontainer sprachcontainer = SprachcontainerFabrik.getSprachcontainer();
			String isoCode = sprachcontainer.getAktuelleSprache().getIsoCode();
			String mappingFilePath = file.getAbsolutePath() + File.separator + "sprachen" + File.separator + "simbad_" + isoCode + ".dat";
			File mappingFile = new File(mappingFilePath);
			// The file is read anew on every call; a missing file surfaces as IOException.
			final List<String> inZeilenAufgeteilterHinweisInhalt = Files.readAllLines(mappingFile.toPath(), StandardCharsets.UTF_8);
			for (final String zeile : inZeilenAufgeteilterHinweisInhalt) {
				if (Check.isFilled(zeile)) {
					// Lines have the form type=name, and the first matching line wins.
					String[] teile = zeile.split("=");
					if (teile[0].equals(objektTyp)) {
						return teile[1];
					}
				}
			}
			var logger = LoggingFactory.getLoggerForClass(SimbadObjectType2ReadableNameMapper.class);
			logger.warn("could not found a mapping for Simbad object type '" + objektTyp + "' for iso code " + isoCode);
			// Without a mapping the raw object type is returned.
			result = objektTyp;
		}
		return result;
	}

}
