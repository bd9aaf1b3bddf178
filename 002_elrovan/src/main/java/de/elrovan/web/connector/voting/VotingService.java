/*
 * Client contract for votes: reading the last vote and the top ten, checking whether a user may
 * vote in a category, and adding object or picture votes. The two documented reads report failure
 * with null or an empty list instead of throwing.
 */
package de.elrovan.web.connector.voting;

import java.util.List;

/**
 * Votes of the users for their favourite objects, per category.
 */
public interface VotingService {

	/**
	 * @return the most recent vote, or null if there is none or the server can't be reached
	 */
	VotingDtoV1 getLast();

	boolean isVotingAllowed(VotingCategory votingCategory, String username);

	boolean addNewVoting(String objectname, VotingCategory votingCategory, String username);

	/**
	 * Takes a file name and a country code instead of a category.
	 */
	boolean addNewPictureVoting(String filename, String countryCode, String username);

	/**
	 * @return the ten objects with the most votes in the category, an empty list on failure
	 */
	List<VotingDtoV1> getTop10(VotingCategory votingCategory);
}
