package de.elrovan.datenbankkern.api;

import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLQueryFactory;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Datenbankverbinder.
 * <p>
 * Stellt eine Verbindung mit einer Datenbank her und bietet auf Basis dieser
 * die Möglichkeit Abfragen auf der Datenbank über die QueryDSL auszuführen.
 * 
 *
 */
public interface IDatenbankverbinder {

	/**
	 * Requires a connection opened with open() first. The facade uses this factory for all of its
	 * select queries.
	 */
	SQLQueryFactory getQueryFactory();

	SQLQueryFactory getNewSqlQuery();

	/**
	 * The returned clause is bound to the given table and changes nothing until its execute() is
	 * called.
	 */
	SQLUpdateClause getNewSqlUpdateClause(RelationalPath<?> table) throws SQLException;

	/**
	 * Nothing is inserted until execute() is called on the returned clause.
	 */
	SQLInsertClause getNewSqlInsertClause(RelationalPath<?> table) throws SQLException;

	/**
	 * Nothing is deleted until execute() is called; without a where condition the clause applies
	 * to the whole table.
	 */
	SQLDeleteClause getNewSqlDeleteClause(RelationalPath<?> table) throws SQLException;

	/**
	 * Stellt eine Verbindung zur Datenbank her
	 * 
	 * @param inFileDb
	 *            - ob die Datenbank als Datei (true) oder im Speicher (false) geöffnet wird
	 * @param pfad
	 *            Pfad der Datenbank als URL wie "jdbc:sqlite:E:/datenbank/Test.DB"
	 *            falls nur ein Datenbankdateiname ohne Pfad angegeben wird, welcher
	 *            zuvor nicht existiert, wird diese in einem privaten Arbeitsverzeichnis
	 *            des ausführenden Betriebssystem Accounts angelegt
	 * @throws ClassNotFoundException Treiberproblem in der Anwendung
	 * @throws SQLException           Falls während der Verbindung mit der Datenbank ein Fehler auftritt
	 */
	void open(boolean inFileDb, String pfad) throws ClassNotFoundException, SQLException;

	/**
	 * Schließt die Verbindung mit der Datenbank
	 */
	void close() throws SQLException;

	/**
	 * Schließt die Verbindung mit der Datenbank so, dass sie vorher erneut
	 * optimiert wird
	 */
	void defragAndClose() throws SQLException;

	/**
	 * Ermöglicht es ein SQL-Query abzufeuern.
	 * 
	 * @param q
	 *            Query als String
	 * @throws SQLException
	 *             wenn ein Fehler bei der Ausführung des Queries aufgetreten ist
	 */
	void query(String q) throws SQLException;
	
	/**
	 * Liest einen bestimmten Query-Plan zu einem Query aus der Datenbank
	 * und schreibt diesen aufbereitet als Table ins Log
	 * 
	 * Bei Problemen wird nur geloggt und dann kein Query-Plan geliefert..
	 * 
	 * @param queryString
	 */
	void logExecutionPlan(String queryString);

	/**
	 * Method to get the opened connection object for use in DML operations
	 * on the database directly (threaded operations). To keep the integrity of the
	 * query api on the database, use this with caution!
	 *
	 * @return Connection object to run native SQL queries on the database
	 */
	Connection getOpenConnection();

}
