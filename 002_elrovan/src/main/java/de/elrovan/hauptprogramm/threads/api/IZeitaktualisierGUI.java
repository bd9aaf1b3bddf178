package de.elrovan.hauptprogramm.threads.api;

/**
 * Oberfläche, in die der Zeitupdater jede Sekunde die aktuellen Zeiten schreibt.
 */
public interface IZeitaktualisierGUI {

	/**
	 * @param ut Weltzeit, z.B. "UT: 12:00:00"
	 */
	void setTextUT(String ut);

	/**
	 * @param jd Julianisches Datum, z.B. "JD: 2451545.0"
	 */
	void setTextJD(String jd);

	/**
	 * @param siderischeZeit mittlere Greenwich-Sternzeit
	 */
	void setTextGreenwichSternzeit(String siderischeZeit);

	/**
	 * @param siderischeZeit mittlere lokale Sternzeit am Beobachtungsort
	 */
	void setTextLokaleSternzeit(String siderischeZeit);
}
