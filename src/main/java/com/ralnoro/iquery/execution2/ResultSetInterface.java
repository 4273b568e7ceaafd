package com.ralnoro.iquery.execution2;

/**
 * The result of a query.
 */
public interface ResultSetInterface {

    /** @return the rows, a java.sql.ResultSet */
    Object getResultSet();
}
