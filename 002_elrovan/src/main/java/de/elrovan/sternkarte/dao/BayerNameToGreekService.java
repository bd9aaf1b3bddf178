/*
 * Turns the leading letters of a Bayer abbreviation into a Greek letter, using a fixed table of
 * short and spelled-out names. Whatever follows the letters is kept as an index. Input whose
 * leading letters are not in the table comes back unchanged.
 */
package de.elrovan.sternkarte.dao;

import java.util.Map;

/**
 * Setzt die Abkürzung eines griechischen Buchstabens aus einem Bayer-Namen (z.B. "alf" aus
 * "alf Ori" oder "alf2" aus "alf2 Cen") in den griechischen Buchstaben um.
 */
public final class BayerNameToGreekService {

	/** Abkürzungen (wie in SIMBAD) und ausgeschriebene Namen der griechischen Buchstaben. */
	private static final Map<String, String> GRIECHISCH = Map.ofEntries(
			Map.entry("alf", "α"), Map.entry("alpha", "α"), Map.entry("bet", "β"), Map.entry("beta", "β"),
			Map.entry("gam", "γ"), Map.entry("gamma", "γ"), Map.entry("del", "δ"), Map.entry("delta", "δ"),
			Map.entry("eps", "ε"), Map.entry("epsilon", "ε"), Map.entry("zet", "ζ"), Map.entry("zeta", "ζ"),
			Map.entry("eta", "η"), Map.entry("tet", "θ"), Map.entry("theta", "θ"), Map.entry("iot", "ι"),
			Map.entry("iota", "ι"), Map.entry("kap", "κ"), Map.entry("kappa", "κ"), Map.entry("lam", "λ"),
			Map.entry("lambda", "λ"), Map.entry("mu", "μ"), Map.entry("nu", "ν"), Map.entry("ksi", "ξ"),
			Map.entry("xi", "ξ"), Map.entry("omi", "ο"), Map.entry("omicron", "ο"), Map.entry("pi", "π"),
			Map.entry("rho", "ρ"), Map.entry("sig", "σ"), Map.entry("sigma", "σ"), Map.entry("tau", "τ"),
			Map.entry("ups", "υ"), Map.entry("upsilon", "υ"), Map.entry("phi", "φ"), Map.entry("chi", "χ"),
			Map.entry("psi", "ψ"), Map.entry("ome", "ω"), Map.entry("omega", "ω"));

	/**
	 * @param bayerName Abkürzung des Buchstabens, optional mit Punkt ("mu.") und Ziffern ("alf2")
	 * @return griechischer Buchstabe mit den Ziffern, unverändert, wenn kein Buchstabe erkannt wird
	 */
	public String resolveFromBayerName(String bayerName) {
		// ende stops at the first non-letter, so for "alf2" the letter part is "alf".
		int ende = 0;
		while (ende < bayerName.length() && Character.isLetter(bayerName.charAt(ende))) {
			ende++;
		}
		// Lower-casing lets "Alf" and "ALPHA" hit the table as well.
		String buchstabe = GRIECHISCH.get(bayerName.substring(0, ende).toLowerCase());
		if (buchstabe == null) {
			return bayerName;
		}
		// Only one dot after the abbreviation is dropped: "mu.2" becomes "μ2". The zero-stripping
		// lookahead needs a digit after the zeros, so "alf02" becomes "α2" but "alf0" stays "α0".
		// Text after the digits is kept, so "alf2 Cen" becomes "α2 Cen".
		String rest = bayerName.substring(ende);
		if (rest.startsWith(".")) {
			rest = rest.substring(1);
		}
		// Ziffern wie in "alf2" bleiben als Index erhalten, führende Nullen ("alf02") entfallen
		return buchstabe + rest.replaceFirst("^0+(?=\\d)", "");
	}
}
