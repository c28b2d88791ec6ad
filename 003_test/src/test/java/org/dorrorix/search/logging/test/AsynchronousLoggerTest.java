/*
 * Tests the three asynchronous logger variants (search, count and instance) against a local MySQL
 * database. setUp and tearDown both call killTable, which drops LOGGING_TEST_V2 and records in the
 * static gotConnection flag whether the database could be reached; each test returns early with a
 * warning when it could not. The three main tests build a logger from the table prefix, check its
 * connection and that SHOW TABLES lists the full table name, log one entry, wait two seconds, then
 * read the single stored row by column position and compare it with the constants. The bad-input
 * tests check that empty, blank or null IDs become "Unknown" and that an empty, blank or null
 * table prefix leaves the logger without a connection.
 */
package org.dorrorix.search.logging.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.dorrorix.search.logging.AsynchronousLogger;
import org.dorrorix.search.logging.AsynchronousLoggerCount;
import org.dorrorix.search.logging.AsynchronousLoggerInstance;
import org.dorrorix.search.logging.AsynchronousLoggerSearch;
import org.dorrorix.search.logging.LogInfoCount;
import org.dorrorix.search.logging.LogInfoInstance;
import org.dorrorix.search.logging.LogInfoSearch;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.security.Session;
import org.junit.After;
import org.junit.Before;

/**
*  ASSUMPTIONS:
*
*    1) A database is present and operational.
*    2) It is not necessary for connection re-establishment to be successful.
*    3) Any two instances of AsynchronousLogger that connect to the same DB use the same table.
**/
public class AsynchronousLoggerTest extends TestCase
{

	public AsynchronousLoggerTest()
	{
	}

	/**
	 * Under TestCase this runs before each test method because it overrides setUp by name. A fresh
	 * Session is built for every test, so entries never carry state from an earlier test.
	 */
	@Before
	public void setUp() throws Exception
	{
		session = new Session ( SESSIONID, INSTITUTIONID, USERID, USERURI );
		// Dropping the table here means each test sees only its own rows, which is what lets the
		// later assertFalse(row.next()) require exactly one row.
		killTable ();
	}

	@After
	public void tearDown() throws Exception
	{
		// Dropping the table again after the test keeps the database clean for the next test; it
		// also re-evaluates gotConnection.
		session = null;
		killTable ();
	}

	/**
	 * Tests search request logging.
	 **/
	public void testAsyncLoggerSearch ()
	{
		// gotConnection was set by killTable in setUp; without a database the test returns and
		// counts as passed, leaving only the warning in the log.
		if ( ! gotConnection )
		{
			logger.warn ( WARNING );
			return;
		}

		try
		{
			// Initialization of the AsynchronousLoggerSearch instance should result in the
			// creation of a table whose name includes the string "LOGGING_TEST".
			
			AsynchronousLogger asyncLogger = new AsynchronousLoggerSearch ( TEST_TABLE_PART, BUILDID, ONTOLOGYID );

			// The connection should have been successfully made.

			Connection conn = asyncLogger.getConnection ();

			assertNotNull ( conn );

			// The table should be in the database.
    			
			PreparedStatement showTables = conn.prepareStatement ( "SHOW TABLES;" );
			showTables.execute ();
			ResultSet tables = showTables.getResultSet ();

			assertNotNull ( tables );
			// The result must hold at least one table; foundTestTable then rewinds to the first
			// row itself, so this next() does not skip a candidate.
			assertTrue ( tables.next () );
			assertTrue ( foundTestTable ( tables ) );

			// The table should contain a row for every log message that was sent for logging.
    			
			LogInfoSearch entry = new LogInfoSearch ( session, Long.parseLong ( START ), Long.parseLong ( END ), new SearchRequest (),
												Long.parseLong ( COUNT ), BUILDID, ONTOLOGYID );
			// The entry holds start 111 and end 333 parsed from the string constants, so later
			// string comparisons depend on those numbers being stored without any formatting.
			asyncLogger.log ( entry );

			// Give the logging a chance to do its work.

			try { Thread.sleep ( 2000 ); } catch ( InterruptedException e ) { /* forget it */ }

			// The logger was given "LOGGING_TEST" but the row is read from "LOGGING_TEST_V2", so
			// the test expects the logger to derive the table name by appending "_V2". The
			// two-second sleep is the only thing ensuring the queued entry has been written by
			// now.
			PreparedStatement select = conn.prepareStatement ( "SELECT * FROM LOGGING_TEST_V2;" );
			select.execute ();
			ResultSet row = select.getResultSet ();

			assertTrue ( row.next () );

			// Columns are read by 1-based position, so these indexes must match the logger's table
			// layout; column 1 is not checked.
			String sessionValue = row.getString ( 2 );
			assertTrue ( sessionValue.equals ( SESSIONID ) );

			String userValue = row.getString ( 3 );
			// The user column stores a one-way hash of the user URI, not the URI itself, so the
			// expected value is recomputed from the same entry.
			String hash = entry.oneWayHash ( USERURI );
			assertTrue ( userValue.equals ( hash ) );

			String instValue = row.getString ( 4 );
			assertTrue ( instValue.equals ( INSTITUTIONID ) );

			String startValue = row.getString ( 7 );
			assertTrue ( startValue.equals ( START ) );

			String endValue = row.getString ( 8 );
			assertTrue ( endValue.equals ( END ) );

			// Duration is never passed in: DURATION "222" equals END 333 minus START 111, so the
			// logger must compute it from the two times.
			String durationValue = row.getString ( 9 );
			assertTrue ( durationValue.equals ( DURATION ) );
			
			// For search entries the result count sits in column 11 and the build and ontology IDs
			// in columns 19 and 20; the count and instance layouts place them elsewhere.
			String countValue = row.getString ( 11 );
			assertTrue ( countValue.equals ( COUNT ) );
			
			String buildValue = row.getString ( 19 );
			assertTrue ( buildValue.equals ( BUILDID ) );

			String ontologyValue = row.getString ( 20 );
			assertTrue ( ontologyValue.equals ( ONTOLOGYID ) );

			// A second row would mean either a duplicate write or rows left from another test.
			assertFalse ( row.next () );

			// Test finalization.

			asyncLogger.finalize ();

			// The connection should be null.

			Connection  conn2 = asyncLogger.getConnection ();

			// After finalize the logger must report no connection; the test still holds its own
			// reference from before finalize, obtained earlier.
			assertNull ( conn2 );

			// The reference taken before finalize is closed only after the null check, so the
			// check sees the logger's state and not the effect of this close.
			conn.close ();
			conn = null;
		}

		catch ( SQLException e )
		{
			e.printStackTrace ();
			// Any SQLException in the body fails the test here after its stack trace is printed.
			assertTrue ( false );
		}
	}

	public void testBadInputCasesSearch ()
	{
		if ( ! gotConnection )
		{
			logger.warn ( WARNING );
			return;
		}

		// Try a few combinations of empty/null parameters.


		AsynchronousLogger asyncLogger = new AsynchronousLoggerSearch ( TEST_TABLE_PART, "", "" );

		// Empty build and ontology IDs must be replaced by UNK ("Unknown"); the next two blocks
		// repeat this for blank "  " and null.
		String buildID = asyncLogger.getBuildID ();
		String ontID = asyncLogger.getOntologyID ();

		assertTrue ( buildID.equals ( UNK ) );
		assertTrue ( ontID.equals ( UNK ) );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerSearch ( TEST_TABLE_PART, "  ", "  " );

		buildID = asyncLogger.getBuildID ();
		ontID = asyncLogger.getOntologyID ();

		assertTrue ( buildID.equals ( UNK ) );
		assertTrue ( ontID.equals ( UNK ) );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerSearch ( TEST_TABLE_PART, null, null );

		buildID = asyncLogger.getBuildID ();
		ontID = asyncLogger.getOntologyID ();

		assertTrue ( buildID.equals ( UNK ) );
		assertTrue ( ontID.equals ( UNK ) );

		asyncLogger.finalize ();

		// An empty table prefix must leave the logger with no connection; blank and null prefixes
		// follow with the same expectation.
		asyncLogger = new AsynchronousLoggerSearch ( "", BUILDID, ONTOLOGYID );

		Connection conn = asyncLogger.getConnection ();

		assertNull ( conn );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerSearch ( "  ", BUILDID, ONTOLOGYID );

		conn = asyncLogger.getConnection ();

		assertNull ( conn );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerSearch ( null, BUILDID, ONTOLOGYID );

		conn = asyncLogger.getConnection ();

		assertNull ( conn );

		asyncLogger.finalize ();
	}

	/**
	 * Tests count request logging.
	 **/
	public void testAsyncLoggerCount ()
	{
		if ( ! gotConnection )
		{
			logger.warn ( WARNING );
			return;
		}

		try
		{
			// Initialization of the AsynchronousLoggerCount instance should result in the
			// creation of a table whose name includes the string "LOGGING_TEST".
			
			AsynchronousLogger asyncLogger = new AsynchronousLoggerCount ( TEST_TABLE_PART, BUILDID, ONTOLOGYID );

			// The connection should have been successfully made.

			Connection conn = asyncLogger.getConnection ();

			// Same sequence as the search test, but this logger writes into the same
			// LOGGING_TEST_V2 table name.
			assertNotNull ( conn );

			// The table should be in the database.
    			
			PreparedStatement showTables = conn.prepareStatement ( "SHOW TABLES;" );
			showTables.execute ();
			ResultSet tables = showTables.getResultSet ();

			assertNotNull ( tables );
			assertTrue ( tables.next () );
			assertTrue ( foundTestTable ( tables ) );

			// The table should contain a row for every log message that was sent for logging.
    			
			LogInfoCount entry = new LogInfoCount ( session, Long.parseLong ( START ), Long.parseLong ( END ), new SearchRequest (),
												BUILDID, ONTOLOGYID );
			asyncLogger.log ( entry );

			// Give the logging a chance to do its work.

			try { Thread.sleep ( 2000 ); } catch ( InterruptedException e ) { /* forget it */ }

			PreparedStatement select = conn.prepareStatement ( "SELECT * FROM LOGGING_TEST_V2;" );
			select.execute ();
			ResultSet row = select.getResultSet ();

			assertTrue ( row.next () );

			String sessionValue = row.getString ( 2 );
			assertTrue ( sessionValue.equals ( SESSIONID ) );

			String userValue = row.getString ( 3 );
			String hash = entry.oneWayHash ( USERURI );
			assertTrue ( userValue.equals ( hash ) );

			String instValue = row.getString ( 4 );
			assertTrue ( instValue.equals ( INSTITUTIONID ) );

			String startValue = row.getString ( 7 );
			assertTrue ( startValue.equals ( START ) );

			String endValue = row.getString ( 8 );
			assertTrue ( endValue.equals ( END ) );

			String durationValue = row.getString ( 9 );
			assertTrue ( durationValue.equals ( DURATION ) );
			
			// Count entries have no result-count column, so build and ontology sit in columns 11
			// and 12 instead of 19 and 20.
			String buildValue = row.getString ( 11 );
			assertTrue ( buildValue.equals ( BUILDID ) );

			String ontologyValue = row.getString ( 12 );
			assertTrue ( ontologyValue.equals ( ONTOLOGYID ) );

			assertFalse ( row.next () );

			// Test finalization.

			asyncLogger.finalize ();

			// The connection should be null.

			Connection  conn2 = asyncLogger.getConnection ();

			assertNull ( conn2 );

			conn.close ();
			conn = null;
		}

		catch ( SQLException e )
		{
			e.printStackTrace ();
			assertTrue ( false );
		}
	}

	/**
	 * Same six cases as the search version, with the variable typed as the count subclass.
	 */
	public void testBadInputCasesCount ()
	{
		if ( ! gotConnection )
		{
			logger.warn ( WARNING );
			return;
		}

		// Try a few combinations of empty/null parameters.


		AsynchronousLoggerCount asyncLogger = new AsynchronousLoggerCount ( TEST_TABLE_PART, "", "" );

		String buildID = asyncLogger.getBuildID ();
		String ontID = asyncLogger.getOntologyID ();

		assertTrue ( buildID.equals ( UNK ) );
		assertTrue ( ontID.equals ( UNK ) );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerCount ( TEST_TABLE_PART, "  ", "  " );

		buildID = asyncLogger.getBuildID ();
		ontID = asyncLogger.getOntologyID ();

		assertTrue ( buildID.equals ( UNK ) );
		assertTrue ( ontID.equals ( UNK ) );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerCount ( TEST_TABLE_PART, null, null );

		buildID = asyncLogger.getBuildID ();
		ontID = asyncLogger.getOntologyID ();

		assertTrue ( buildID.equals ( UNK ) );
		assertTrue ( ontID.equals ( UNK ) );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerCount ( "", BUILDID, ONTOLOGYID );

		Connection conn = asyncLogger.getConnection ();

		assertNull ( conn );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerCount ( "  ", BUILDID, ONTOLOGYID );

		conn = asyncLogger.getConnection ();

		assertNull ( conn );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerCount ( null, BUILDID, ONTOLOGYID );

		conn = asyncLogger.getConnection ();

		assertNull ( conn );

		asyncLogger.finalize ();
	}

	/**
	 * Tests instance request logging.
	 **/
	public void testAsyncLoggerInstance ()
	{
		if ( ! gotConnection )
		{
			logger.warn ( WARNING );
			return;
		}

		try
		{
			// Initialization of the AsynchronousLoggerInstance instance should result in the
			// creation of a table whose name includes the string "LOGGING_TEST".
			
			AsynchronousLogger asyncLogger = new AsynchronousLoggerInstance ( TEST_TABLE_PART, BUILDID, ONTOLOGYID );

			// The connection should have been successfully made.

			Connection conn = asyncLogger.getConnection ();

			assertNotNull ( conn );

			// The table should be in the database.
    			
			PreparedStatement showTables = conn.prepareStatement ( "SHOW TABLES;" );
			showTables.execute ();
			ResultSet tables = showTables.getResultSet ();

			assertNotNull ( tables );
			assertTrue ( tables.next () );
			assertTrue ( foundTestTable ( tables ) );

			// The table should contain a row for every log message that was sent for logging.
    			
			LogInfoInstance entry = new LogInfoInstance ( session, Long.parseLong ( START ), Long.parseLong ( END ), INSTANCE_ID,
												INSTANCE_CLASS, INSTANCE_LABEL, INSTANCE_TYPE, BUILDID, ONTOLOGYID );
			// The instance entry carries four extra strings, which are expected back in columns 10
			// to 13.
			asyncLogger.log ( entry );

			// Give the logging a chance to do its work.

			try { Thread.sleep ( 2000 ); } catch ( InterruptedException e ) { /* forget it */ }

			PreparedStatement select = conn.prepareStatement ( "SELECT * FROM LOGGING_TEST_V2;" );
			select.execute ();
			ResultSet row = select.getResultSet ();

			assertTrue ( row.next () );

			String sessionValue = row.getString ( 2 );
			assertTrue ( sessionValue.equals ( SESSIONID ) );

			String userValue = row.getString ( 3 );
			String hash = entry.oneWayHash ( USERURI );
			// The institution column is read and checked before the user hash is compared; both
			// must match for the test to pass.
			String instValue = row.getString ( 4 );
			assertTrue ( instValue.equals ( INSTITUTIONID ) );
			assertTrue ( userValue.equals ( hash ) );

			String startValue = row.getString ( 7 );
			assertTrue ( startValue.equals ( START ) );

			String endValue = row.getString ( 8 );
			assertTrue ( endValue.equals ( END ) );

			String durationValue = row.getString ( 9 );
			assertTrue ( durationValue.equals ( DURATION ) );

			String instanceID = row.getString ( 10 );
			assertTrue ( instanceID.equals ( INSTANCE_ID ) );

			String instanceClass = row.getString ( 11 );
			assertTrue ( instanceClass.equals ( INSTANCE_CLASS ) );

			String instanceLabel = row.getString ( 12 );
			assertTrue ( instanceLabel.equals ( INSTANCE_LABEL ) );

			String instanceType = row.getString ( 13 );
			assertTrue ( instanceType.equals ( INSTANCE_TYPE ) );

			// With the four instance columns in 10 to 13, build and ontology move to columns 14
			// and 15.
			String buildValue = row.getString ( 14 );
			assertTrue ( buildValue.equals ( BUILDID ) );

			String ontologyValue = row.getString ( 15 );
			assertTrue ( ontologyValue.equals ( ONTOLOGYID ) );

			assertFalse ( row.next () );

			// Test finalization.

			asyncLogger.finalize ();

			// The connection should be null.

			Connection  conn2 = asyncLogger.getConnection ();

			assertNull ( conn2 );

			conn.close ();
			conn = null;
		}

		catch ( SQLException e )
		{
			e.printStackTrace ();
			assertTrue ( false );
		}
	}

	/**
	 * Same six cases again for the instance subclass: IDs normalised to UNK, and no connection for
	 * an empty, blank or null prefix.
	 */
	public void testBadInputCasesInstance ()
	{
		if ( ! gotConnection )
		{
			logger.warn ( WARNING );
			return;
		}

		// Try a few combinations of empty/null parameters.


		AsynchronousLoggerInstance asyncLogger = new AsynchronousLoggerInstance ( TEST_TABLE_PART, "", "" );

		String buildID = asyncLogger.getBuildID ();
		String ontID = asyncLogger.getOntologyID ();

		assertTrue ( buildID.equals ( UNK ) );
		assertTrue ( ontID.equals ( UNK ) );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerInstance ( TEST_TABLE_PART, "  ", "  " );

		buildID = asyncLogger.getBuildID ();
		ontID = asyncLogger.getOntologyID ();

		assertTrue ( buildID.equals ( UNK ) );
		assertTrue ( ontID.equals ( UNK ) );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerInstance ( TEST_TABLE_PART, null, null );

		buildID = asyncLogger.getBuildID ();
		ontID = asyncLogger.getOntologyID ();

		assertTrue ( buildID.equals ( UNK ) );
		assertTrue ( ontID.equals ( UNK ) );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerInstance ( "", BUILDID, ONTOLOGYID );

		Connection conn = asyncLogger.getConnection ();

		assertNull ( conn );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerInstance ( "  ", BUILDID, ONTOLOGYID );

		conn = asyncLogger.getConnection ();

		assertNull ( conn );

		asyncLogger.finalize ();

		asyncLogger = new AsynchronousLoggerInstance ( null, BUILDID, ONTOLOGYID );

		conn = asyncLogger.getConnection ();

		assertNull ( conn );

		asyncLogger.finalize ();
	}

	///////////////////////////////////////////
	//
	//    PRIVATES
	//
	////////////////////////////////////////////

	private boolean foundTestTable ( ResultSet tables ) throws SQLException
	{
		// Scans the SHOW TABLES result for an exact, case-sensitive match on TEST_TABLE_FULL,
		// reading the name from column 1 of each row.
		boolean foundIt = false;
		
		// first() moves the cursor back to the first row because the caller already advanced it;
		// an empty result gives false.
		if ( ! tables.first () )
		{
			return false;
		}

		String tableName = tables.getString ( 1 );

		foundIt = tableName.equals ( TEST_TABLE_FULL );

		// The loop ends at the first match or after the last row, whichever comes first.
		while ( tables.next () && ! foundIt )
		{
			tableName = tables.getString ( 1 );
			foundIt = tableName.equals ( TEST_TABLE_FULL );
		}

		return foundIt;
	}

	private void killTable () throws SQLException
	{
		// Connects independently of any logger, to localhost:3306, database searchlogdb.
		String url = JDBC + LOCALHOST + "/" + DB_NAME;
		Connection conn = null;

		try
		{
			// Any exception while connecting is swallowed, leaving conn null and marking the
			// database as unavailable.
			conn = DriverManager.getConnection ( url, DB_USER, DB_PASSWORD );
		}

		catch ( Exception e )
		{
			// Just punt.
		}

		// This is the only place gotConnection is assigned, so it reflects the most recent setUp
		// or tearDown.
		gotConnection = ( conn != null );

		if ( ! gotConnection )
		{
			return;
		}

		// IF EXISTS lets the drop succeed when the table was never created or was already removed.
		String dropTableCmd = "DROP TABLE IF EXISTS LOGGING_TEST_V2;";

		// A failure to drop is not swallowed; it propagates out of setUp or tearDown as an
		// SQLException and fails the test.
		PreparedStatement dropStmt = conn.prepareStatement ( dropTableCmd );
		dropStmt.execute ();
		dropStmt.close ();
		conn.close ();
	}

	private static final Logger logger = Logger.getLogger ( AsynchronousLoggerTest.class );

	/**
	 * Static and false until killTable first runs; each test method reads it to decide whether to
	 * skip.
	 */
	private static boolean gotConnection = false;

	private static final String WARNING =
			"AsynchronousLogger tests were not run. A database connection is required.";

	/**
	 * The prefix handed to logger constructors; the name actually checked in the database is
	 * TEST_TABLE_FULL.
	 */
	private static final String		TEST_TABLE_PART = "LOGGING_TEST";
	private static final String		TEST_TABLE_FULL = "LOGGING_TEST_V2";

	private static final String		JDBC = "jdbc:mysql://";
	private static final String		LOCALHOST = "localhost:3306";
	private static final String		DB_NAME = "searchlogdb";
	private static final String		DB_USER = "searchlog";
	private static final String		DB_PASSWORD = "DB_PASSWORD_PLACEHOLDER";

	/**
	 * Reassigned by setUp before every test and cleared by tearDown.
	 */
	private static Session			session = null;
	private static final String		SESSIONID = "sessionID";
	private static final String		USERID = "userID";
	private static final String		INSTITUTIONID = "Wassamatta U";
	private static final String		USERURI = "userURI";
	/**
	 * Start, end and count are kept as strings so they can be compared directly with
	 * ResultSet.getString and parsed to long for the entries.
	 */
	private static final String		START = "111";
	private static final String		END = "333";
	/**
	 * Must equal END minus START, 333 minus 111, because the logger computes the stored duration
	 * itself.
	 */
	private static final String		DURATION = "222";
	private static final String		COUNT = "1212";
	private static final String		BUILDID = "buildID";
	private static final String		ONTOLOGYID = "ontologyID";

	private static final String		INSTANCE_ID = "instanceid";
	private static final String		INSTANCE_CLASS = "instanceclass";
	private static final String		INSTANCE_LABEL = "instancelabel";
	private static final String		INSTANCE_TYPE = "instancetype";
	
	/**
	 * Expected value of build and ontology IDs when the constructor receives an empty, blank or
	 * null string.
	 */
	private static final String		UNK = "Unknown";
}
