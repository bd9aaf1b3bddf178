package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;

public class Zt {

	private Integer bildid;
	private Integer datenid;
	@NotNull
	private Integer id;
	private Integer sternbildid;

	/**
	 * @return the bildid
	 */
	public Integer getBildid() {
		return bildid;
	}

	/**
	 * @param bildid
	 *            the bildid to set
	 */
	public void setBildid(Integer bildid) {
		this.bildid = bildid;
	}

	/**
	 * @return the datenid
	 */
	public Integer getDatenid() {
		return datenid;
	}

	/**
	 * @param datenid
	 *            the datenid to set
	 */
	public void setDatenid(Integer datenid) {
		this.datenid = datenid;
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
	 * @return the sternbildid
	 */
	public Integer getSternbildid() {
		return sternbildid;
	}

	/**
	 * @param sternbildid
	 *            the sternbildid to set
	 */
	public void setSternbildid(Integer sternbildid) {
		this.sternbildid = sternbildid;
	}

	/*
	 * (kein Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the fields in declaration order as "name = value", separated by ", ". A null id
		// prints as "id = null".
		StringBuilder sb = new StringBuilder();
		sb.append("bildid");
		sb.append(" = ");
		sb.append(bildid);
		sb.append(", datenid");
		sb.append(" = ");
		sb.append(datenid);
		sb.append(", id");
		sb.append(" = ");
		sb.append(id);
		sb.append(", sternbildid");
		sb.append(" = ");
		sb.append(sternbildid);
		return sb.toString();
	}

}
