/*
 * Opens an HSQLDB database, either file-backed or in memory, and offers two ways in: a DBCP pool
 * behind one shared Querydsl SQLQueryFactory, and a single DriverManager connection. Native SQL,
 * plan output and the shutdown statement all run on that single connection. open must come first,
 * since it builds the pool, the factory and the native connection and then sends database settings
 * through query on that connection. close and defragAndClose set a shared shutdown flag that makes
 * later query calls fail. Closing ends with the pool and the native connection reset to null, so
 * getOpenConnection throws until open runs again.
 */
package de.elrovan.datenbankkern.impl;

import com.querydsl.sql.Configuration;
import com.querydsl.sql.HSQLDBTemplates;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.SQLQueryFactory;
import com.querydsl.sql.dml.SQLDeleteClause;
import com.querydsl.sql.dml.SQLInsertClause;
import com.querydsl.sql.dml.SQLUpdateClause;

import de.elrovan.datenbankkern.api.IDatenbankverbinder;
import de.elrovan.errorlogger.api.ILogging;
import de.elrovan.errorlogger.api.LoggingFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * <p>
 * Schnittstelle für Queries an die eingebettete
 * Datenbank. Native Queries über {@link #query(String)} sind synchronized und werden
 * sequentiell ausgeführt.
 * </p>
 */

public final class Datenbankverbinder implements IDatenbankverbinder {
    private final ILogging logger;

    /**
     * Set when closing begins and cleared by open; query reads it to turn statements away once
     * shutdown has started.
     */
    private final AtomicBoolean shutdown = new AtomicBoolean(false);
    /**
     * Appended to the jdbc:hsqldb:file: or jdbc:hsqldb:mem: prefix, so the same value names a file
     * path or an in-memory database depending on inFileDb.
     */
    private String datenbankNameUndPfad;
    private boolean inFileDb;
    /**
     * Declared as DataSource but only ever assigned a BasicDataSource, which closeInternal relies
     * on when it casts before closing.
     */
    private DataSource connectionPool;
    /**
     * Opened separately from the pool; it is null before open and after closing, which
     * getOpenConnection reports by throwing.
     */
    private Connection connectionForNativeQueries;
    private SQLQueryFactory queryFactory;

    public Datenbankverbinder() {
        this.logger = LoggingFactory.getLoggerForClass(this.getClass());
    }

    /**
     * The clause methods use the factory built in open; before that the field is null and the call
     * fails with a NullPointerException.
     */
    @Override
    public SQLUpdateClause getNewSqlUpdateClause(final RelationalPath<?> query) throws SQLException {
        return queryFactory.update(query);
    }

    @Override
    public SQLInsertClause getNewSqlInsertClause(final RelationalPath<?> query) throws SQLException {
        return queryFactory.insert(query);
    }

    @Override
    public SQLDeleteClause getNewSqlDeleteClause(final RelationalPath<?> query) throws SQLException {
        return queryFactory.delete(query);
    }

    /**
     * The order matters: the native connection must exist before
     * setOptimierungenFuerAlleVerbindungen, because each setting is sent through query and
     * getOpenConnection. A failing setting propagates as SQLException out of open after the pool
     * and the connection have already been created.
     */
    @Override
    public synchronized void open(
            final boolean inFileDb, final String datenbankNameUndPfad) throws ClassNotFoundException, SQLException {
        if (datenbankNameUndPfad == null) {
            throw new IllegalArgumentException("dbNameUndPfad ist null!");
        }
        this.datenbankNameUndPfad = datenbankNameUndPfad;
        this.inFileDb = inFileDb;

        // Cleared so that a connector closed earlier accepts native statements again after
        // reopening.
        shutdown.set(false);
        logger.debug("DB Verbindung herstellen zu '" + this.datenbankNameUndPfad + "'");

        this.createConnectionPool();

        HSQLDBTemplates hsqldb = new HSQLDBTemplates();
        Configuration configuration = new Configuration(hsqldb);
        this.queryFactory = new SQLQueryFactory(configuration, this.connectionPool);

        this.connectionForNativeQueries = this.createNativeConnection();
        this.setOptimierungenFuerAlleVerbindungen();

        logger.trace("DB Einstellung beendet");
        logger.debug("DB startup beendet");
    }

    /**
     * The pool holds at most 10 connections and creates 4 up front. testOnBorrow validates each
     * connection when it is lent, and autoCommitOnReturn commits work left open when a connection
     * comes back.
     */
    private void createConnectionPool() {
        logger.trace("oeffne 10 Verbindungen zur DB...");
        final BasicDataSource pool = new BasicDataSource();
        pool.setDriverClassName("org.hsqldb.jdbc.JDBCDriver");
        pool.setUsername("sa");
        if (this.inFileDb) {
            pool.setUrl("jdbc:hsqldb:file:" + this.datenbankNameUndPfad);
            logger.debug("use file mode for hsqldb");
        } else {
            pool.setUrl("jdbc:hsqldb:mem:" + this.datenbankNameUndPfad);
        }
        pool.setMaxTotal(10);
        pool.setInitialSize(4);
        pool.setAccessToUnderlyingConnectionAllowed(false);
        pool.setTestOnBorrow(true);
        pool.setAutoCommitOnReturn(true);
        connectionPool = pool;

        logger.trace("connection pooler bereit");
    }

    /**
     * Opened through DriverManager, outside the pool, with the same user and URL scheme as the
     * pool so both reach the same database. isValid gets a one-second timeout, and an invalid
     * connection ends open with an IllegalStateException.
     */
    private Connection createNativeConnection() throws ClassNotFoundException, SQLException {
        final Connection connection;
        if (inFileDb) {
            connection = DriverManager.getConnection("jdbc:hsqldb:file:" + this.datenbankNameUndPfad, "sa", "");
        } else {
            connection = DriverManager.getConnection("jdbc:hsqldb:mem:" + this.datenbankNameUndPfad, "sa", "");
        }

        if (!connection.isValid(1)) {
            throw new IllegalStateException("could not create native connection! file-db? " + inFileDb);
        }
        connection.setReadOnly(false);
        connection.setAutoCommit(true);
        return connection;
    }

    /**
     * Gibt die queryFactory direkt zurück.
     */
    @Override
    public SQLQueryFactory getQueryFactory() {
        return queryFactory;
    }

    /**
     * Gibt dieselbe queryFactory wie {@link #getQueryFactory()} zurueck.
     */
    @Override
    public SQLQueryFactory getNewSqlQuery() {
        return queryFactory;
    }

    /**
     * Settings go through query on the native connection; SET DATABASE and SET FILES statements
     * act on the whole database, so they also govern pooled connections. They run in sequence, and
     * the first failure stops the rest.
     */
    private void setOptimierungenFuerAlleVerbindungen() throws SQLException {
        // Keine Log Files
        this.query("SET FILES LOG FALSE");

        // Keine Ereignisprotokollierung
        this.query("SET DATABASE EVENT LOG LEVEL 0");

        // Keine SQL Query Protokollierung
        this.query("SET DATABASE EVENT LOG SQL LEVEL 0");

        this.query("SET FILES WRITE DELAY FALSE");

        this.query("SET DATABASE DEFAULT ISOLATION LEVEL READ COMMITTED");

        // Cache Groesse vergroessern
        this.query("SET FILES CACHE SIZE 850000");

        this.query("SET FILES CACHE ROWS 1200000");

        this.query("SET DATABASE SQL TDC DELETE TRUE");

        // Transaktionskontrolle mit Locks
        this.query("SET DATABASE TRANSACTION CONTROL LOCKS");

        // NIO fuer den Dateizugriff
        this.query("SET FILES NIO TRUE");
    }

    /**
     * Not synchronized, so it can use the native connection while query is running. A statement
     * without the exact prefix gets it added, e.g. 'SELECT * FROM T' becomes 'EXPLAIN PLAN FOR
     * SELECT * FROM T'. The check is case-sensitive, so a lowercase prefix ends up doubled.
     * SQLExceptions are logged and swallowed, but the IllegalArgumentException from
     * getOpenConnection after closing is not caught.
     */
    @Override
    public void logExecutionPlan(final String sql) {
        try (Statement erkl = this.getOpenConnection().createStatement()) {
            String query = sql;
            if (!query.startsWith("EXPLAIN PLAN FOR ")) {
                query = "EXPLAIN PLAN FOR " + query;
            }
            ResultSet rs = erkl.executeQuery(query);
            while (rs.next()) {
                String zeile = rs.getString(1);
                this.logger.info(zeile);
                System.out.println(zeile);
            }
        } catch (SQLException e) {
            this.logger.error("Fehler beim Ausführen des Ausführungsplans für Query '" + sql + "'", e);
        }
    }

    /**
     * Runs one statement on the native connection and discards any result. SQLWarning is a
     * subclass of SQLException, so the refusal during shutdown reaches callers through the
     * declared throws clause.
     */
    @Override
    public synchronized void query(final String sql) throws SQLException {
        if (this.shutdown.get()) {
            throw new SQLWarning("Datenbank wird heruntergefahren, Statement wird ignoriert: '"
                    + sql
                    + "'");
        }
        String query = sql;
        // A missing semicolon is added, e.g. 'SET FILES NIO TRUE' becomes 'SET FILES NIO TRUE;'; a
        // statement that already ends in one is left unchanged.
        if (!query.endsWith(";")) {
            query += ";";
        }
        Connection connection = getOpenConnection();
        // Catches a connection that is still referenced by the field but has already been closed.
        if (connection.isClosed()) {
            throw new IllegalStateException("native connection is closed");
        }
        try (Statement ausf = connection.createStatement()) {
            ausf.execute(query);
        }
    }

    @Override
    public synchronized void close() throws SQLException {
        closeInternal("SHUTDOWN;");
    }

    /**
     * SHUTDOWN COMPACT also rewrites the database files to reclaim space before the database
     * closes.
     */
    @Override
    public synchronized void defragAndClose() throws SQLException {
        closeInternal("SHUTDOWN COMPACT;");
    }

    /**
     * Returns at once when the pool is null, that is before open or after an earlier close, so
     * calling close twice does nothing the second time.
     */
    private void closeInternal(final String shutdownStatement) throws SQLException {
        if (connectionPool == null) {
            return;
        }
        this.logger.debug("Datenbank wird heruntergefahren...");
        this.shutdown.set(true);
        try {
            // wait is legal here because both callers are synchronized. It releases the monitor
            // for up to 600 ms so queued query calls can enter, see the flag and fail instead of
            // running after the shutdown statement.
            this.wait(600);
        } catch (InterruptedException e) {
            this.logger.debug("shutdown()", e);
        }
        try (Statement shutdown = getOpenConnection().createStatement()) {
            shutdown.execute(shutdownStatement);
        }
        try {
            ((BasicDataSource) connectionPool).close();
            // Commits only if the connection is still open, since the shutdown statement may
            // already have closed it.
            if (!connectionForNativeQueries.isClosed()) {
                connectionForNativeQueries.commit();
            }
            connectionForNativeQueries.close();
        } finally {
            // Runs even if closing the pool or the connection throws, so afterwards
            // getOpenConnection reports the closed state and a second close returns early.
            connectionForNativeQueries = null;
            connectionPool = null;
        }

    }

    /**
     * Gibt die offene Connection zurück.
     *
     * @return offene Connection
     */
    @Override
    public Connection getOpenConnection() {
        // Reached before open and after closing, since both leave the field null.
        if (connectionForNativeQueries == null) {
            throw new IllegalArgumentException("connection is closed");
        }
        return this.connectionForNativeQueries;
    }
}
