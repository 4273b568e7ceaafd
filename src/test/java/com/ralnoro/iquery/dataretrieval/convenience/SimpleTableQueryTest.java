/*
 * Checks SimpleTableQuery against a four-row H2 table LIB.T that is filled once per class. Each
 * test gets a fresh query from open, which dispose releases afterwards, and newQuery can leave the
 * library or the table out of metadata to exercise the fallbacks. Row 2's null quantity, row 3's
 * null price and row 3's quoted name feed the NaN, missing-value and quoting cases. Every expected
 * ID list comes highest first.
 */
package com.ralnoro.iquery.dataretrieval.convenience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.user.UserContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimpleTableQueryTest {

    private static final String URL = "jdbc:h2:mem:test;DB_CLOSE_DELAY=-1";
    private SimpleTableQuery _query;

    @BeforeClass
    public static void fillDatabase() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL)) {
            connection.createStatement().execute("CREATE SCHEMA LIB;"
                + "CREATE TABLE LIB.T (ID INT, NAME VARCHAR(20), UNIT_PRICE DOUBLE, QTY INT)");
            final PreparedStatement insert = connection.prepareStatement("INSERT INTO LIB.T VALUES (?, ?, ?, ?)");
            final Object[][] rows = { { 1, "North", 2.5, 10 }, { 2, "South", 4.0, null },
                                      { 3, "O'Hara", null, 5 }, { 4, "East", 1.5, 20 } };
            for (final Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    insert.setObject(i + 1, row[i]);
                }
                insert.executeUpdate();
            }
        }
    }

    /** A query on LIB.T, with the library and the table in metadata or not. */
    private static SimpleTableQuery newQuery(boolean libraryInMetadata, boolean tableInMetadata) throws Exception {
        final ServerContext context = new ServerContext("WS", URL);
        final SASLibrary library = new SASLibrary("LIB");
        // Without tableInMetadata the library is registered with no tables; without
        // libraryInMetadata the context has no packages.
        if (tableInMetadata) {
            library.getTables().add(new PhysicalTable("T", "id", "name", "unit_price", "qty"));
        }
        if (libraryInMetadata) {
            context.getDataPackages().add(library);
        }
        final MetadataServer server = new MetadataServer();
        server.addServerContext(context);
        // The names are passed in lower case although metadata holds LIB and T, so the tests also
        // rely on that match ignoring case.
        return new SimpleTableQuery(new SessionContext(new UserContext(server)), "WS", "lib", "t");
    }

    /** The IDs of the rows that meet the predicate, as tableMap returns them. */
    private static String ids(SimpleTableQuery query, String where) throws Exception {
        final ResultSet rs = query.tableMap(where, Arrays.asList("id"));
        final StringBuilder ids = new StringBuilder();
        while (rs.next()) {
            // JDBC lookup by label ignores case, so ID finds the id column; the IDs are joined in
            // result order, as in 4,1.
            ids.append(ids.length() == 0 ? "" : ",").append(rs.getInt("ID"));
        }
        return ids.toString();
    }

    @Before
    public void open() throws Exception {
        _query = newQuery(true, true);
    }

    @After
    public void dispose() throws Exception {
        _query.dispose();
    }

    @Test
    public void constructorFallsBackToInMemoryLibraryAndQueryTable() throws Exception {
        // Even with no library in metadata, the query still reaches row 3 of LIB.T.
        final SimpleTableQuery noLibrary = newQuery(false, false);
        assertEquals("O'Hara", noLibrary.tableC("id = 3", "name", 1));
        noLibrary.dispose();
        final SimpleTableQuery noTable = newQuery(true, false);
        // Only IDs 4 and 1 have quantities of 10 or more (20 and 10).
        assertEquals("4,1", ids(noTable, "qty >= 10"));
        noTable.dispose();
    }

    @Test
    public void constructorFailsWithoutMetadataServerOrServerContext() {
        // The first session's server is not a metadata server; the second metadata server has no
        // context named WS, so its search finds none. Both must fail at construction.
        assertThrows(MetadataException.class, () -> new SimpleTableQuery(
            new SessionContext(new UserContext(new ServerInterface() { })), "WS", "LIB", "T"));
        assertThrows(MetadataException.class, () -> new SimpleTableQuery(
            new SessionContext(new UserContext(new MetadataServer())), "WS", "LIB", "T"));
    }

    @Test
    public void tableNReadsFirstOrLastRowAndNaNForNone() throws Exception {
        // The predicate qty > 0 matches IDs 1, 3 and 4 (quantities 10, 5 and 20) and skips row 2's
        // null. Row 1 gives 20 and row 2 gives 5.
        assertEquals(20, _query.tableN("qty > 0", "qty", 1), 0);
        assertEquals(5, _query.tableN("qty > 0", "qty", 2), 0);
        // A null value and an empty result both give NaN, and the upper-case column name is
        // accepted.
        assertTrue(Double.isNaN(_query.tableN("id = 2", "QTY", 1)));
        assertTrue(Double.isNaN(_query.tableN("id = 9", "qty", 1)));
    }

    @Test
    public void tableCReadsStringOrEmpty() throws Exception {
        assertEquals("South", _query.tableC("unit_price > 3", "name", 1));
        // When no row matches, the result is an empty string, not null.
        assertEquals("", _query.tableC("id = 9", "name", 1));
    }

    @Test
    public void tableMapReturnsColumnsByTheCallersNames() throws Exception {
        // The unknown column "missing" is dropped, leaving two columns; labels keep the caller's
        // spelling, and the rows come as ID 2, then ID 1.
        final ResultSet rs = _query.tableMap("id < 3", Arrays.asList("unit_price", "Name", "missing"));
        assertEquals(2, rs.getMetaData().getColumnCount());
        assertEquals("unit_price", rs.getMetaData().getColumnLabel(1));
        assertTrue(rs.next());
        assertEquals(4.0, rs.getDouble("unit_price"), 0);
        assertEquals("South", rs.getString("name"));
        assertTrue(rs.next());
        assertEquals("North", rs.getString("NAME"));
        // dispose closes the result set it returned, so a new query is opened for the After method
        // to dispose.
        _query.dispose();
        assertTrue(rs.isClosed());
        _query = newQuery(true, true);
    }

    @Test
    public void disposeRestoresSubmitInterval() throws Exception {
        // The property was unset before this query was made, so dispose leaves it unset.
        _query.dispose();
        assertNull(System.getProperty("SASQueryServices.sasSubmitInterval"));
        System.setProperty("SASQueryServices.sasSubmitInterval", "5");
        // Making a query sets the interval to 10, and dispose puts back the 5 it found.
        _query = newQuery(true, true);
        assertEquals("10", System.getProperty("SASQueryServices.sasSubmitInterval"));
        _query.dispose();
        assertEquals("5", System.getProperty("SASQueryServices.sasSubmitInterval"));
        System.clearProperty("SASQueryServices.sasSubmitInterval");
        _query = newQuery(true, true);
    }

    @Test
    public void predicateOperatorsInBothSpellings() throws Exception {
        // Each row lists the expected IDs, then spellings that must all give them, and the failing
        // spelling becomes the assertion's message. Row 2's null quantity meets no comparison, so
        // the not-equal cases give 4,3.
        final String[][] cases = { { "1", "qty = 10", "qty EQ 10" },
                                   { "4,3", "qty ^= 10", "qty ~= 10", "qty <> 10", "qty ne 10" },
                                   { "3", "qty < 10", "qty lt 10" }, { "3,1", "qty <= 10", "qty Le 10" },
                                   { "4", "qty > 10", "qty gt 10" }, { "4,1", "qty >= 10", "qty ge 10" },
                                   { "4", "qty > 5 & unit_price < 2", "qty > 5 and unit_price < 2" },
                                   { "2,1", "id = 1 | id = 2", "id = 1 OR id = 2" },
                                   { "4,3,2", "not id = 1", "^ id = 1", "~ id = 1" } };
        for (final String[] spellings : cases) {
            for (int i = 1; i < spellings.length; i++) {
                assertEquals(spellings[i], spellings[0], ids(_query, spellings[i]));
            }
        }
    }

    @Test
    public void predicateRulesAndPrecedence() throws Exception {
        // Ranges include their bounds, so 1.5 and 2.5 give IDs 4 and 1. AND binds tighter than OR,
        // and NOT tighter than AND, so "id = 4 or id = 1 and qty = 5" gives only 4. The arithmetic
        // cases give qty 10 for 19 and qty 20 for -15.
        final String[][] cases = { { "3,1", "id in (1, 3)" }, { "4,2", "id not in (1, 3)" },
                                   { "4,1", "unit_price between 1.5 and 2.5" }, { "3", "unit_price is missing" },
                                   { "4,3,1", "qty is not null" }, { "2,1", "name like '%th'" },
                                   { "4", "id = 4 or id = 1 and qty = 5" }, { "2", "not id = 1 and id < 3" },
                                   { "1", "(id = 4 or id = 1) and qty = 10" },
                                   { "1", "qty * 2 - 1 = 19" }, { "4", "-qty < -15" },
                                   { "3", "name = 'O''Hara'" }, { "3", "NAME = \"O'Hara\"" },
                                   { "", "name = 'x'' or ''a''=''a'" } };
        // A quote is doubled inside single quotes, and double quotes also delimit strings. In the
        // last case the whole text is one literal that matches no name, so its or clause never
        // applies.
        for (final String[] c : cases) {
            assertEquals(c[1], c[0], ids(_query, c[1]));
        }
    }

    @Test
    public void errorsInColumnsPredicatesAndQueries() {
        // An unknown column, a doubled operator, an unclosed string or list, an unknown operator
        // and an unknown column in the predicate all raise a metadata error.
        assertThrows(MetadataException.class, () -> _query.tableN("id = 1", "nope", 1));
        for (final String where : new String[] { "id = = 1", "name = 'x", "id in (1", "id # 1", "nope = 1" }) {
            assertThrows(where, MetadataException.class, () -> _query.tableN(where, "id", 1));
        }
        // Arithmetic on a text column gets past these checks but raises a data retrieval error
        // instead.
        assertThrows(DataRetrievalException.class, () -> _query.tableC("name * 2 > 1", "name", 1));
    }
}
