/*
 * Classifies object names by catalog, combining fixed regular expressions with abbreviations and
 * categories read from the catalog file at construction. The constructor fills katalogKategorien
 * in file order and derives praefixKataloge from the abbreviations that have no pattern.
 * ermittleKatalog then tries the built-in star-designation patterns, the file's pattern catalogs,
 * the prefix catalogs and finally the common-name test, and isCommonName itself relies on the
 * pattern and prefix checks. getKatalogKategorie lets callers such as CatalogNamesValidator map a
 * recognized catalog to an object category, and the instance is not changed after construction.
 */
package de.elrovan.datenbank.kataloge;

import de.elrovan.core.Check;
import de.elrovan.datenbank.KatalogService;
import de.elrovan.datenbankkern.api.repos.ObjektnamenKlassifiziererService;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Erkennt, zu welchem Katalog ein Objektname gehört (z.B. "HD 39091" zum Katalog "HD"), und ob
 * ein Name ein Bayer-, Flamsteed-, GCVS2- oder Eigenname ist.
 * <p>
 * Die Katalogabkürzungen und ihre Kategorien stehen in der Katalogdatei ({@link KatalogService},
 * Zeilen "abk,beschreibung[,kategorie[,beispiel]]"). Für Kataloge mit festem Namensaufbau gibt es
 * ein Muster, alle anderen werden am Präfix "abk " (oder "abk-", "abk+") erkannt.
 */
public class Katalogerkenner implements ObjektnamenKlassifiziererService {

	/** Abkürzungen der Sonderkataloge in der Katalogdatei */
	public static final String BAYER = "Bayer";
	/**
	 * These values are compared exactly with the file's abbreviations, so a file entry must be
	 * spelled the same way to count as a special catalog.
	 */
	public static final String FLAMSTEED = "Flamesteed";
	public static final String GCVS2 = "GCVS2";
	public static final String EIGENNAME = "Eigenname";

	/** die 88 Sternbilder (IAU-Abkürzungen) */
	private static final String STERNBILDER = "And|Ant|Aps|Aqr|Aql|Ara|Ari|Aur|Boo|Cae|Cam|Cnc|CVn|CMa|CMi|Cap|Car|Cas|Cen|Cep|Cet|Cha|Cir|Col|Com|CrA|CrB|Crv|Crt|Cru|Cyg|Del|Dor|Dra|Equ|Eri|For|Gem|Gru|Her|Hor|Hya|Hyi|Ind|Lac|Leo|LMi|Lep|Lib|Lup|Lyn|Lyr|Men|Mic|Mon|Mus|Nor|Oct|Oph|Ori|Pav|Peg|Per|Phe|Pic|Psc|PsA|Pup|Pyx|Ret|Sge|Sgr|Sco|Scl|Sct|Ser|Sex|Tau|Tel|Tri|TrA|Tuc|UMa|UMi|Vel|Vir|Vol|Vul";

	/** griechische Buchstaben, abgekürzt wie bei SIMBAD oder ausgeschrieben */
	private static final String GRIECHISCH = "alf|alpha|bet|beta|gam|gamma|del|delta|eps|epsilon|zet|zeta|eta|tet|theta|iot|iota|kap|kappa|lam|lambda|mu\\.?|nu\\.?|ksi|xi|omi|omicron|pi\\.?|rho|sig|sigma|tau|ups|upsilon|phi|chi|psi|ome|omega";

	/** optionale Komponente am Ende, z.B. "A" oder "AB" */
	private static final String KOMPONENTE = "(?:\\s+[A-E]{1,2})?";

	/**
	 * Matches e.g. "alf Cen", "* alf Cen A" or "alf2 Cen"; the Greek letter is case-insensitive
	 * and may carry a digit, while the constellation is case-sensitive, so "alf cen" fails.
	 */
	private static final Pattern BAYER_MUSTER = Pattern.compile("^(?:\\*\\s+)?(?i:" + GRIECHISCH + ")(?:0?\\d)?\\s+(?:" + STERNBILDER + ")" + KOMPONENTE + "$");

	/**
	 * One to three digits before a constellation: "61 Cyg" and "* 61 Cyg A" match, "1234 Cyg" does
	 * not.
	 */
	private static final Pattern FLAMSTEED_MUSTER = Pattern.compile("^(?:\\*\\s+)?\\d{1,3}\\s+(?:" + STERNBILDER + ")" + KOMPONENTE + "$");

	/** R bis Z, RR bis ZZ, AA bis QZ (ohne J) und V335 ff. */
	private static final Pattern GCVS2_MUSTER = Pattern.compile("^(?:V\\*\\s+)?(?:[R-Z]|[R-Z][R-Z]|[A-IK-Q][A-IK-Z]|V\\d{3,5})\\s+(?:" + STERNBILDER + ")" + KOMPONENTE + "$");

	/** Eigennamen bestehen nur aus Buchstaben, Leerzeichen, Bindestrich und Apostroph */
	private static final Pattern EIGENNAME_MUSTER = Pattern.compile("^\\p{Lu}[\\p{L}'’.-]*(?:\\s+[\\p{L}'’.-]+)*$");

	/** Muster für Kataloge mit festem Namensaufbau; die übrigen werden am Präfix erkannt */
	private static final Map<String, Pattern> KATALOGMUSTER = new HashMap<>();

	static {
		// Each regex is anchored by muster, so the whole name must match: "HD 39091" and "HD39091
		// A" fit the HD entry, "HD 39091b" does not.
		muster("HD", "HD\\s?\\d{1,6}" + KOMPONENTE);
		muster("HIP", "HIP\\s?\\d{1,6}" + KOMPONENTE);
		muster("HR", "HR\\s?\\d{1,4}" + KOMPONENTE);
		muster("SAO", "SAO\\s?\\d{1,6}" + KOMPONENTE);
		muster("PPM", "PPM\\s?\\d{1,6}" + KOMPONENTE);
		muster("BD", "BD[+-]\\d{1,2}\\s?\\d{1,5}[a-z]?" + KOMPONENTE);
		muster("TIC", "TIC\\s?\\d{1,10}" + KOMPONENTE);
		muster("KIC", "KIC\\s?\\d{1,9}" + KOMPONENTE);
		muster("TYC", "TYC\\s?\\d{1,4}-\\d{1,5}-\\d" + KOMPONENTE);
		muster("UCAC4", "UCAC4\\s?\\d{3}-\\d{6}");
		muster("2MASS", "2MASS\\s?J\\d{8}[+-]\\d{7}" + KOMPONENTE);
		muster("Gaia DR1", "Gaia DR1 \\d{5,20}");
		muster("Gaia DR2", "Gaia DR2 \\d{5,20}");
		muster("Gaia EDR3", "Gaia EDR3 \\d{5,20}");
		muster("Gaia DR3", "Gaia DR3 \\d{5,20}");
		muster("GJ", "GJ\\s?\\d{1,4}(?:\\.\\d)?" + KOMPONENTE);
		muster("WDS", "WDS\\s?J?\\d{5}[+-]\\d{4}[A-Za-z,]*");
		muster("CCDM", "CCDM\\s?J?\\d{5}[+-]\\d{4}[A-Za-z]*");
		muster("IDS", "IDS\\s?\\d{5}[+-]\\d{4}" + KOMPONENTE);
		muster("ADS", "ADS\\s?\\d{1,5}" + KOMPONENTE);
		// The optional two-digit suffix admits candidate names like "TOI-700.01", which
		// CatalogNamesValidator also treats as planet names.
		muster("TOI", "TOI-\\d{1,5}(?:\\.\\d{2})?");
		muster("CoRoT", "CoRoT[- ]\\d{1,10}(?:\\s?[b-z])?");
		muster("NGC", "NGC\\s?\\d{1,4}[A-Z]?");
		muster("IC", "IC\\s?\\d{1,4}[A-Z]?");
		muster("M", "M\\s?\\d{1,3}");
	}

	private static void muster(final String abk, final String regex) {
		KATALOGMUSTER.put(abk, Pattern.compile("^" + regex + "$"));
	}

	private final ILogging logger = LoggingFactory.getLoggerForClass(getClass());

	/** Katalogabkürzung auf Kategorie, in der Reihenfolge der Katalogdatei */
	private final Map<String, KatalogKategorie> katalogKategorien = new LinkedHashMap<>();

	/** Abkürzungen ohne Muster, die längsten zuerst (damit "Gaia DR2" vor "Gaia" geprüft wird) */
	private final List<String> praefixKataloge = new ArrayList<>();

	/**
	 * Liest die Katalogdatei.
	 *
	 * @throws IOException wenn die Katalogdatei nicht gelesen werden kann
	 */
	public Katalogerkenner() throws IOException {
		// Delegates to the list constructor with the lines loaded through KatalogService; an
		// IOException from loading propagates to the caller.
		this(new KatalogService().ladeKatalogDatei());
	}

	/**
	 * @param katalogZeilen Zeilen im Format der Katalogdatei
	 */
	Katalogerkenner(final List<String> katalogZeilen) {
		// Lines are split at every comma and only the first and third columns are used; lines with
		// a blank first column are skipped. A repeated abbreviation keeps its first position but
		// takes the later line's category.
		for (final String zeile : katalogZeilen) {
			final String[] spalten = zeile.split(",");
			if (Check.isEmpty(spalten[0].trim())) {
				continue;
			}
			KatalogKategorie kategorie = null;
			// A missing, blank or unparseable category is stored as null, so the abbreviation
			// stays known but getKatalogKategorie returns empty for it; parse errors are only
			// logged.
			if (spalten.length >= 3 && Check.isFilled(spalten[2].trim())) {
				try {
					kategorie = KatalogKategorie.parse(spalten[2].trim());
				} catch (final IllegalArgumentException e) {
					logger.warn("unknown catalog category in line '" + zeile + "'");
				}
			}
			katalogKategorien.put(spalten[0].trim(), kategorie);
		}
		// Bayer, Flamsteed and GCVS2 count as patterned through isPatternAvailable; a listed
		// Eigenname entry becomes a prefix catalog but is excluded later by isSonderkatalog.
		for (final String abk : katalogKategorien.keySet()) {
			if (!isPatternAvailable(abk)) {
				praefixKataloge.add(abk);
			}
		}
		// List.sort is stable, so abbreviations of equal length keep their file order.
		praefixKataloge.sort(Comparator.comparingInt(String::length).reversed());
	}

	/**
	 * All three tests return false for null and trim before matching, so surrounding spaces are
	 * ignored.
	 */
	public boolean isBayerName(final String name) {
		return name != null && BAYER_MUSTER.matcher(name.trim()).matches();
	}

	public boolean isFlamesteedName(final String name) {
		return name != null && FLAMSTEED_MUSTER.matcher(name.trim()).matches();
	}

	public boolean isGcvs2Name(final String name) {
		return name != null && GCVS2_MUSTER.matcher(name.trim()).matches();
	}

	@Override
	public boolean isBayerFlamsteedGcvs2(final String name) {
		return isBayerName(name) || isFlamesteedName(name) || isGcvs2Name(name);
	}

	/**
	 * Ein Eigenname wie "Sirius" oder "Barnard's Star": nur Buchstaben, beginnt groß, ist kein
	 * Bayer-/Flamsteed-/GCVS2-Name und beginnt nicht mit einer Katalogabkürzung.
	 */
	@Override
	public boolean isCommonName(final String name) {
		// The designation check matters because names like "S Ori" also fit the common-name
		// pattern.
		if (Check.isEmpty(name) || !EIGENNAME_MUSTER.matcher(name.trim()).matches() || isBayerFlamsteedGcvs2(name)) {
			return false;
		}
		// Any listed abbreviation followed by space, "-" or "+" disqualifies the name, patterned
		// catalogs included, e.g. "NGC Nebula" when NGC is in the file.
		for (final String abk : katalogKategorien.keySet()) {
			if (!isSonderkatalog(abk) && hatPraefix(name.trim(), abk)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param abk Katalogabkürzung, z.B. "HD"
	 * @return ob der Katalog ein festes Namensmuster hat (auch Bayer, Flamsteed, GCVS2)
	 */
	public boolean isPatternAvailable(final String abk) {
		return KATALOGMUSTER.containsKey(abk) || BAYER.equals(abk) || FLAMSTEED.equals(abk) || GCVS2.equals(abk);
	}

	/**
	 * @param abk Katalogabkürzung mit Muster
	 * @param name Objektname
	 * @return ob der Name dem Muster des Katalogs entspricht
	 */
	public boolean matchCatalogPattern(final String abk, final String name) {
		if (name == null) {
			return false;
		}
		// The special catalogs go to their own tests; any other abbreviation without an entry in
		// KATALOGMUSTER yields false, prefix catalogs included.
		if (BAYER.equals(abk)) {
			return isBayerName(name);
		}
		if (FLAMSTEED.equals(abk)) {
			return isFlamesteedName(name);
		}
		if (GCVS2.equals(abk)) {
			return isGcvs2Name(name);
		}
		final Pattern muster = KATALOGMUSTER.get(abk);
		return muster != null && muster.matcher(name.trim()).matches();
	}

	/**
	 * Ermittelt den Katalog eines Namens: zuerst Bayer, Flamsteed, GCVS2, dann die Kataloge der
	 * Katalogdatei mit Muster, dann die übrigen am Präfix, zuletzt Eigenname.
	 *
	 * @param name Objektname
	 * @return Katalogabkürzung oder leer, wenn der Name zu keinem Katalog gehört
	 */
	public Optional<String> ermittleKatalog(final String name) {
		if (Check.isEmpty(name)) {
			return Optional.empty();
		}
		final String bereinigt = name.trim();
		// The built-in designations are tried first and independently of the file, so "alf Cen" is
		// reported as Bayer even if the file does not list it.
		if (isBayerName(bereinigt)) {
			return Optional.of(BAYER);
		}
		if (isFlamesteedName(bereinigt)) {
			return Optional.of(FLAMSTEED);
		}
		if (isGcvs2Name(bereinigt)) {
			return Optional.of(GCVS2);
		}
		// Pattern catalogs are used only if listed in the file, in file order. A name that fails
		// the pattern, like "HD-1234" with HD listed, is not caught by the prefix pass either,
		// because HD is not a prefix catalog, and ends empty since its digits fail the common-name
		// test.
		for (final String abk : katalogKategorien.keySet()) {
			if (KATALOGMUSTER.containsKey(abk) && matchCatalogPattern(abk, bereinigt)) {
				return Optional.of(abk);
			}
		}
		for (final String abk : praefixKataloge) {
			if (!isSonderkatalog(abk) && hatPraefix(bereinigt, abk)) {
				return Optional.of(abk);
			}
		}
		if (isCommonName(bereinigt)) {
			return Optional.of(EIGENNAME);
		}
		return Optional.empty();
	}

	/**
	 * @param abk Katalogabkürzung
	 * @return Kategorie des Katalogs laut Katalogdatei, leer wenn unbekannt oder ohne Kategorie
	 */
	public Optional<KatalogKategorie> getKatalogKategorie(final String abk) {
		return Optional.ofNullable(katalogKategorien.get(abk));
	}

	/**
	 * @return alle Katalogabkürzungen der Katalogdatei
	 */
	public Set<String> getKatalogAbkuerzungen() {
		// Returns the map's live key view in file order, not a copy; removing from it would remove
		// the catalog.
		return katalogKategorien.keySet();
	}

	private static boolean isSonderkatalog(final String abk) {
		return BAYER.equals(abk) || FLAMSTEED.equals(abk) || GCVS2.equals(abk) || EIGENNAME.equals(abk);
	}

	/**
	 * A separator after the abbreviation is required, so "Mira" is not taken as catalog "M" and
	 * "HDE 123" is not taken as "HD".
	 */
	private static boolean hatPraefix(final String name, final String abk) {
		return name.startsWith(abk + " ") || name.startsWith(abk + "-") || name.startsWith(abk + "+");
	}
}
