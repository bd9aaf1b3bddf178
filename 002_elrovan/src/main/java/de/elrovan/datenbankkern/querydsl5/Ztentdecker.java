package de.elrovan.datenbankkern.querydsl5;

import javax.validation.constraints.NotNull;

public class Ztentdecker {

	@NotNull
	private Integer datenid;
	@NotNull
	private Integer entdeckerid;
	@NotNull
	private Integer id;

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
	 * @return the entdeckerid
	 */
	public Integer getEntdeckerid() {
		return entdeckerid;
	}

	/**
	 * @param entdeckerid
	 *            the entdeckerid to set
	 */
	public void setEntdeckerid(Integer entdeckerid) {
		this.entdeckerid = entdeckerid;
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

	/*
	 * (kein Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the fields as "name = value", separated by ", ", in declaration order.
		StringBuilder sb = new StringBuilder();
		sb.append("datenid");
		sb.append(" = ");
		sb.append(datenid);
		sb.append(", entdeckerid");
		sb.append(" = ");
		sb.append(entdeckerid);
		sb.append(", id");
		sb.append(" = ");
		sb.append(id);
		return sb.toString();
	}

}
