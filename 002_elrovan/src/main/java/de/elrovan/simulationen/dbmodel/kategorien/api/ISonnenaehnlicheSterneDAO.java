/*
 * Declares queries on sun-like stars. Most take a minimum and a maximum and return integer lists;
 * one takes every bound at once.
 */
package de.elrovan.simulationen.dbmodel.kategorien.api;

import java.util.List;

/**
 * Abfragen zu sonnenähnlichen Sternen.
 */
public interface ISonnenaehnlicheSterneDAO {

	List<Integer> getMasseSonnenaehnlicherSterne(double minimal, double maximal);

	List<Integer> getMetalSonnenaehnlicherSterne(double minimal, double maximal);

	List<Integer> getAHSonnenaehnlicherSterne(double minimal, double maximal);

	List<Integer> getBVSonnenaehnlicherSterne(double minimal, double maximal);

	List<Integer> getAlterSonnenaehnlicherSterne(double minimal, double maximal);

	List<Integer> getSpektraltypSonnenaehnlicherSterne();

	List<Integer> getLeuchtkraftklasseSonnenaehnlicherSterne();

	/**
	 * Takes all ten bounds from one SonnenaehnlicheSterneDto instead of a single minimum–maximum
	 * pair.
	 */
	List<Integer> getSonnenaehnlicheSterne2(SonnenaehnlicheSterneDto dto);

}
