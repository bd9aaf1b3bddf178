package de.elrovan.datamodel.api;

import java.sql.SQLException;

/**
 * Adds filling from another IElrovanObjekt, which may throw SQLException.
 */
public interface IElrovanObjektPruefer extends IElrovanObjekt {

	/**
	 * Befüllt ein Elrovan Objekt mit den gefundenen Informationen
	 *
	 * @param content
	 * @throws SQLException
	 */
	void setDatenVonDto(IElrovanObjekt content)
	  throws SQLException;

}
