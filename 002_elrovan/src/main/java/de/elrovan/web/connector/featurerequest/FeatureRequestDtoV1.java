/*
 * Mutable bean with three string properties (version, description, email) for JSON mapping.
 * Nothing here checks that the version is set.
 */
package de.elrovan.web.connector.featurerequest;

/**
 * A feature request or bug note of a user, sent as JSON. The Elrovan version must be filled.
 */
public class FeatureRequestDtoV1 {

	private String elrovanVersion;
	private String description;
	private String email;

	public String getElrovanVersion() {
		return this.elrovanVersion;
	}

	public void setElrovanVersion(final String elrovanVersion) {
		this.elrovanVersion = elrovanVersion;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	@Override
	public String toString() {
		// Leaves out the description, so logs show only the version and email of a request, not
		// its text.
		return "FeatureRequestDtoV1{elrovanVersion=" + this.elrovanVersion + ", email=" + this.email + "}";
	}
}
