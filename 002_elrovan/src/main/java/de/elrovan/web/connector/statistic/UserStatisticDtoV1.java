/*
 * Mutable bean with three string properties: version, operating system and Java version. Each has
 * a getter and setter for JSON mapping, and nothing is set by default, so unset properties stay
 * null.
 */
package de.elrovan.web.connector.statistic;

/**
 * The anonymous user statistic (JSON): which version runs on which system. It holds nothing that
 * names the user.
 */
public class UserStatisticDtoV1 {

	private String elrovanVersion;
	private String operatingSystem;
	private String javaVersion;

	public String getElrovanVersion() {
		return this.elrovanVersion;
	}

	public void setElrovanVersion(final String elrovanVersion) {
		this.elrovanVersion = elrovanVersion;
	}

	public String getOperatingSystem() {
		return this.operatingSystem;
	}

	public void setOperatingSystem(final String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getJavaVersion() {
		return this.javaVersion;
	}

	public void setJavaVersion(final String javaVersion) {
		this.javaVersion = javaVersion;
	}
}
