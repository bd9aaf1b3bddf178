/*
 * Four getters that return complete endpoint URLs; BasicUrlService derives all of them from one
 * host and port.
 */
package de.elrovan.web.connector.internal;

/**
 * Supplies the URLs of the voting endpoints. Query parameters are appended by the caller.
 */
public interface VotingServerUrlService {

	String getLastVotingUrl();

	String getTopVotingUrl();

	String getIsVotingAllowedUrl();

	String getAddVotingUrl();
}
