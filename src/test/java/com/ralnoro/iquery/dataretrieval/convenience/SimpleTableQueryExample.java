/*
 * Runs the query API end to end. It fills an in-memory H2 table SALES.ORDERS with three orders and
 * registers its URL, library and table under the server context SASApp. It then reads a number, a
 * string and a result set through SimpleTableQuery before disposing of it.
 */
package com.ralnoro.iquery.dataretrieval.convenience;

import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.information.MetadataServer;
import com.ralnoro.services.session.SessionContext;
import com.ralnoro.services.user.UserContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

/**
 * The caller's part: fills an H2 database, registers it in the stand-in metadata server, and runs
 * each kind of query on it.
 */
public class SimpleTableQueryExample {

    public static void main(String[] args) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database after the filling connection closes, so
        // the query's own connections still see the rows.
        final String url = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1";
        try (Connection connection = DriverManager.getConnection(url)) {
            connection.createStatement().execute("CREATE SCHEMA SALES;"
                + "CREATE TABLE SALES.ORDERS (ID INT, REGION VARCHAR(20), UNIT_PRICE DOUBLE, QTY INT)");
            final PreparedStatement insert = connection.prepareStatement("INSERT INTO SALES.ORDERS VALUES (?, ?, ?, ?)");
            final Object[][] rows = { { 1, "North", 2.5, 10 }, { 2, "South", 4.0, 3 }, { 3, "North", 1.25, 8 } };
            for (final Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    insert.setObject(i + 1, row[i]);
                }
                insert.executeUpdate();
            }
        }
        final ServerContext context = new ServerContext("SASApp", url);
        final SASLibrary library = new SASLibrary("SALES");
        library.getTables().add(new PhysicalTable("ORDERS", "ID", "REGION", "UNIT_PRICE", "QTY"));
        context.getDataPackages().add(library);
        final MetadataServer metadataServer = new MetadataServer();
        metadataServer.addServerContext(context);

        final SimpleTableQuery query = new SimpleTableQuery(new SessionContext(new UserContext(metadataServer)),
                                                            "SASApp", "SALES", "ORDERS");
        // North has orders 1 and 3, with quantities 10 and 8; the last argument picks which
        // matching row's value comes back.
        System.out.println("Highest quantity in the North: " + query.tableN("region = 'North'", "qty", 1));
        System.out.println("Region of order 2: " + query.tableC("id eq 2", "region", 1));
        // Orders 1 and 3 have prices under 3; their columns are read back by the names asked for.
        final ResultSet rs = query.tableMap("unit_price < 3", Arrays.asList("id", "unit_price"));
        while (rs.next()) {
            System.out.println("Order " + rs.getInt("id") + " at " + rs.getDouble("unit_price"));
        }
        // The result set is closed before dispose, which would also close it.
        rs.close();
        query.dispose();
    }
}
