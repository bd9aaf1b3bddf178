/*
 * Builds the base URL once from host and port and appends a fixed path for each endpoint. Example:
 * with host h and port 8443, getTopVotingUrl returns the base for h:8443 followed by /voting/top.
 */
package de.elrovan.web.connector.internal;

/**
 * Builds the voting URLs below https://host:port/voting, in the same way the other clients build
 * theirs from the configured host name and port.
 */
public final class BasicUrlService implements VotingServerUrlService {

	private final String votingUrl;

	public BasicUrlService(final String host, final int port) {
		// The base has no trailing slash, so each getter adds its own leading slash. The host is
		// inserted as given, with no validation or encoding.
		this.votingUrl = "https://" + host + ":" + port + "/voting";
	}

	@Override
	public String getLastVotingUrl() {
		return this.votingUrl + "/last";
	}

	@Override
	public String getTopVotingUrl() {
		return this.votingUrl + "/top";
	}

	@Override
	public String getIsVotingAllowedUrl() {
		return this.votingUrl + "/allowed";
	}

	@Override
	public String getAddVotingUrl() {
		return this.votingUrl + "/add";
	}
}
