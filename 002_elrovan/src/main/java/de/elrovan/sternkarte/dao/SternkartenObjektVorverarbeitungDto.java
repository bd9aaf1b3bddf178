/*
 * Immutable holder of one star-chart object's prepared values. DatenveredelungTask fills it and
 * callers read it through getters; every field is final and set once in the constructor.
 */
package de.elrovan.sternkarte.dao;

/**
 * Aufbereitete Daten eines Objektes, bevor es der Sternkarte hinzugefügt wird.
 */
public final class SternkartenObjektVorverarbeitungDto {

	private final Integer datenId;
	private final String kategorie;
	/**
	 * Boxed types let a missing database value stay null instead of turning into 0.
	 */
	private final Double ra;
	private final Double decl;
	private final Double sh;
	private final String sptyp;
	private final Double durchmesser;
	private final String objektname;
	private final String sternbild;

	/**
	 * Konstruktor.
	 *
	 * @param datenId ID des Objektes
	 * @param kategorie Name der Kategorie
	 * @param ra Rektaszension in Stunden
	 * @param decl Deklination in Grad
	 * @param sh scheinbare Helligkeit
	 * @param sptyp Spektraltyp oder null
	 * @param durchmesser Durchmesser in Bogenminuten oder null
	 * @param objektname Name des Objektes
	 * @param sternbild Kürzel des Sternbildes
	 */
	public SternkartenObjektVorverarbeitungDto(Integer datenId, String kategorie, Double ra, Double decl, Double sh,
			String sptyp, Double durchmesser, String objektname, String sternbild) {
		// Four parameters are Double and four are String, so reordering parameters in the
		// signature would silently swap values. DatenveredelungTask depends on the order sh,
		// sptyp, durchmesser.
		this.datenId = datenId;
		this.kategorie = kategorie;
		this.ra = ra;
		this.decl = decl;
		this.sh = sh;
		this.sptyp = sptyp;
		this.durchmesser = durchmesser;
		this.objektname = objektname;
		this.sternbild = sternbild;
	}

	public Integer getDatenId() {
		return datenId;
	}

	public String getKategorie() {
		return kategorie;
	}

	public Double getRa() {
		return ra;
	}

	public Double getDecl() {
		return decl;
	}

	public Double getSh() {
		return sh;
	}

	public String getSptyp() {
		return sptyp;
	}

	public Double getDurchmesser() {
		return durchmesser;
	}

	/**
	 * Never null when filled by DatenveredelungTask, which falls back to the ID as text.
	 */
	public String getObjektname() {
		return objektname;
	}

	/**
	 * Empty rather than null when filled by DatenveredelungTask.
	 */
	public String getSternbild() {
		return sternbild;
	}
}
