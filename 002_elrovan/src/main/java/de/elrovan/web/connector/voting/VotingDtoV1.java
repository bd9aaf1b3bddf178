/*
 * Mutable bean with five properties for one vote, each with a getter and setter for JSON mapping.
 * category uses the VotingCategory enum, and created is a java.util.Date.
 */
package de.elrovan.web.connector.voting;

import java.util.Date;

/**
 * One vote as exchanged with the voting server (JSON).
 */
public class VotingDtoV1 {

	private VotingCategory category;
	private String countryCode;
	/**
	 * The Date is stored and returned as given, so later changes the caller makes to that object
	 * show up here.
	 */
	private Date created;
	private String objectName;
	private String username;

	public VotingCategory getCategory() {
		return this.category;
	}

	public void setCategory(final VotingCategory category) {
		this.category = category;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(final String countryCode) {
		this.countryCode = countryCode;
	}

	public Date getCreated() {
		return this.created;
	}

	public void setCreated(final Date created) {
		this.created = created;
	}

	public String getObjectName() {
		return this.objectName;
	}

	public void setObjectName(final String objectName) {
		this.objectName = objectName;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	@Override
	public String toString() {
		// Prints all five fields, including username; a null field appears as the text null.
		return "VotingDtoV1{category=" + this.category + ", countryCode=" + this.countryCode + ", created="
				+ this.created + ", objectName=" + this.objectName + ", username=" + this.username + "}";
	}
}
