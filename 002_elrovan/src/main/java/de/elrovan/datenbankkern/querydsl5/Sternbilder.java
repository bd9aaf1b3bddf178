package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Plain data bean. The size and not-null annotations take effect only when a Bean Validation
 * validator runs; the setters accept any value, including null.
 */
public class Sternbilder {

	/**
	 * All coordinate fields are nullable Double wrappers, and null means no value. The getters
	 * return whatever was set, null included.
	 */
	private Double bisdecl;
	private Double bisra;
	@Size(max = 255)
	private String dtbezeichnung;
	@Size(max = 255)
	private String engbezeichnung;
	@NotNull
	private Integer id;
	@Size(max = 3)
	private String latabk;
	@Size(max = 255)
	private String latbezeichnung;
	@Size(max = 255)
	private String latgenitiv;
	private Double vondecl;
	private Double vonra;

	/**
	 * @return the bisdecl
	 */
	public Double getBisdecl() {
		return bisdecl;
	}

	/**
	 * @param bisdecl
	 *            the bisdecl to set
	 */
	public void setBisdecl(Double bisdecl) {
		this.bisdecl = bisdecl;
	}

	/**
	 * @return the bisra
	 */
	public Double getBisra() {
		return bisra;
	}

	/**
	 * @param bisra
	 *            the bisra to set
	 */
	public void setBisra(Double bisra) {
		this.bisra = bisra;
	}

	/**
	 * @return the dtbezeichnung
	 */
	public String getDtbezeichnung() {
		return dtbezeichnung;
	}

	/**
	 * @param dtbezeichnung
	 *            the dtbezeichnung to set
	 */
	public void setDtbezeichnung(String dtbezeichnung) {
		this.dtbezeichnung = dtbezeichnung;
	}

	/**
	 * @return the engbezeichnung
	 */
	public String getEngbezeichnung() {
		return engbezeichnung;
	}

	/**
	 * @param engbezeichnung
	 *            the engbezeichnung to set
	 */
	public void setEngbezeichnung(String engbezeichnung) {
		this.engbezeichnung = engbezeichnung;
	}

	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @return the latabk
	 */
	public String getLatabk() {
		return latabk;
	}

	/**
	 * @param latabk
	 *            the latabk to set
	 */
	public void setLatabk(String latabk) {
		this.latabk = latabk;
	}

	/**
	 * @return the latbezeichnung
	 */
	public String getLatbezeichnung() {
		return latbezeichnung;
	}

	/**
	 * @param latbezeichnung
	 *            the latbezeichnung to set
	 */
	public void setLatbezeichnung(String latbezeichnung) {
		this.latbezeichnung = latbezeichnung;
	}

	/**
	 * @return the latgenitiv
	 */
	public String getLatgenitiv() {
		return latgenitiv;
	}

	/**
	 * @param latgenitiv
	 *            the latgenitiv to set
	 */
	public void setLatgenitiv(String latgenitiv) {
		this.latgenitiv = latgenitiv;
	}

	/**
	 * @return the vondecl
	 */
	public Double getVondecl() {
		return vondecl;
	}

	/**
	 * @param vondecl
	 *            the vondecl to set
	 */
	public void setVondecl(Double vondecl) {
		this.vondecl = vondecl;
	}

	/**
	 * @return the vonra
	 */
	public Double getVonra() {
		return vonra;
	}

	/**
	 * @param vonra
	 *            the vonra to set
	 */
	public void setVonra(Double vonra) {
		this.vonra = vonra;
	}

	/*
	 * (kein Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists every field in declaration order as "name = value", separated by ", ". Null fields
		// print as "null", e.g. "bisdecl = null, bisra = 1.5, ...".
		StringBuilder sb = new StringBuilder();
		sb.append("bisdecl");
		sb.append(" = ");
		sb.append(bisdecl);
		sb.append(", bisra");
		sb.append(" = ");
		sb.append(bisra);
		sb.append(", dtbezeichnung");
		sb.append(" = ");
		sb.append(dtbezeichnung);
		sb.append(", engbezeichnung");
		sb.append(" = ");
		sb.append(engbezeichnung);
		sb.append(", id");
		sb.append(" = ");
		sb.append(id);
		sb.append(", latabk");
		sb.append(" = ");
		sb.append(latabk);
		sb.append(", latbezeichnung");
		sb.append(" = ");
		sb.append(latbezeichnung);
		sb.append(", latgenitiv");
		sb.append(" = ");
		sb.append(latgenitiv);
		sb.append(", vondecl");
		sb.append(" = ");
		sb.append(vondecl);
		sb.append(", vonra");
		sb.append(" = ");
		sb.append(vonra);
		return sb.toString();
	}

}
