/*
 * Five constants. They travel by name, so renaming one changes both the value sent and its
 * translation key.
 */
package de.elrovan.web.connector.voting;

/**
 * The categories of a vote. They are sent and translated by name ("db_voting_category_" + name).
 */
public enum VotingCategory {
	ALIEN_HOME,
	DEEP_SKY,
	EXOPLANET,
	PICTURE,
	SUN_SYSTEM
}
