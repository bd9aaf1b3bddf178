/*
 * Holds the answer rows as positional lists of strings. The field starts as an empty list, so an
 * answer without "data" yields no rows.
 */
package de.elrovan.datenbank.phtmatches.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Antwort der MAST-PHT-Schnittstelle: {"data": [[subject_id, ..., t_center, width, ...], ...]}.
 */
public class UserFindingsRawDataDto {

	private List<List<String>> data = new ArrayList<>();

	public List<List<String>> getData() {
		return data;
	}

	public void setData(final List<List<String>> data) {
		this.data = data;
	}
}
