/*
 * Bean with a single property. The no-argument constructor and the setter let a JSON mapper create
 * and fill it; the one-argument constructor builds it directly in code.
 */
package de.elrovan.web.connector.install;

/**
 * One installation, counted by the server (JSON). The Elrovan version must be filled.
 */
public class InstallationCountDtoV1 {

	private String elrovanVersion;

	public InstallationCountDtoV1() {
	}

	public InstallationCountDtoV1(final String elrovanVersion) {
		this.elrovanVersion = elrovanVersion;
	}

	public String getElrovanVersion() {
		return this.elrovanVersion;
	}

	public void setElrovanVersion(final String elrovanVersion) {
		this.elrovanVersion = elrovanVersion;
	}

	@Override
	public String toString() {
		return "InstallationCountDtoV1{elrovanVersion=" + this.elrovanVersion + "}";
	}
}
