/*
 * Turns a filter kind and its configuration into a Querydsl where-clause.
 */
package de.elrovan.datenbank.dbmodel.api;

import com.querydsl.core.BooleanBuilder;

import java.sql.SQLException;

public interface IFilterDAO {

    BooleanBuilder erzeugeSQLBedingungen(int filterArt, FilterkonfigurationDto config) throws SQLException;

}
