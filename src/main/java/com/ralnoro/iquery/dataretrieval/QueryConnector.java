package com.ralnoro.iquery.dataretrieval;

import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the physical query of a data selection on its data source's workspace server, and keeps
 * track of what it opened until that is closed.
 */
public class QueryConnector {

    private RetrievalPolicy _retrievalPolicy = new RetrievalPolicy();
    /** The connection that serves the next retrieval, or null when a new one is needed. */
    private Connection _connection;
    private int _retrievals;
    private final List<QueryResult> _openResults = new ArrayList<QueryResult>();

    /** A result, with the statement and connection behind it. */
    private static final class QueryResult implements ResultSetInterface {
        final Connection _connection;
        final boolean _closesConnection;
        PreparedStatement _statement;
        ResultSet _resultSet;

        QueryResult(Connection connection, boolean closesConnection) {
            _connection = connection;
            _closesConnection = closesConnection;
        }

        public Object getResultSet() {
            return _resultSet;
        }
    }

    public void setRetrievalPolicy(RetrievalPolicy retrievalPolicy) {
        _retrievalPolicy = retrievalPolicy;
    }

    /**
     * Runs the selection's query with its filters' values bound as parameters. A connection serves
     * as many retrievals as the policy's connection lifetime, and the last one's result closes it.
     * @throws DataRetrievalException when the server fails the query
     */
    public ResultSetInterface retrieveQueryResult(DataSelection dataSelection) throws DataRetrievalException {
        final List<Object> values = new ArrayList<Object>();
        final String query = buildQuery(dataSelection, values);
        try {
            if (_connection == null) {
                _connection = dataSelection.getDataSources().get(0).getAccessPath().getServer().getConnection();
                _retrievals = 0;
            }
            final QueryResult result = new QueryResult(_connection,
                ++_retrievals == _retrievalPolicy.getConnectionConfiguration().getConnectionLifetime());
            if (result._closesConnection) {
                _connection = null;
            }
            _openResults.add(result);
            try {
                result._statement = result._connection.prepareStatement(query);
                for (int i = 0; i < values.size(); i++) {
                    result._statement.setObject(i + 1, values.get(i));
                }
                result._resultSet = result._statement.executeQuery();
                return result;
            } catch (SQLException e) {
                closeResult(result);
                throw e;
            }
        } catch (SQLException e) {
            throw new DataRetrievalException(e.getMessage(), e);
        }
    }

    /** @return the text of the selection's physical query */
    public String getPhysicalQuery(DataSelection dataSelection) {
        return buildQuery(dataSelection, new ArrayList<Object>());
    }

    /**
     * SELECT column AS "item name", ... FROM table WHERE filter AND ... ORDER BY column DESC, ...
     * @param values receives the filters' values, in the order of their parameters
     */
    private String buildQuery(DataSelection dataSelection, List<Object> values) {
        final StringBuilder query = new StringBuilder();
        final StringBuilder order = new StringBuilder();
        for (final SelectedItem item : dataSelection.getSelectedItems()) {
            final DataItem dataItem = item.getDataItem();
            final String column = dataItem.getColumn().getSasName();
            query.append(query.length() == 0 ? "SELECT " : ", ").append(column)
                 .append(" AS \"").append(dataItem.getName()).append('"');
            if (dataItem.getSortDirection() == DataItemActionType.SORT_DESCENDING) {
                order.append(order.length() == 0 ? " ORDER BY " : ", ").append(column).append(" DESC");
            }
        }
        final DataSourceTable source = dataSelection.getDataSources().get(0);
        query.append(" FROM ").append(source.getTable().getFromClause(source.getAccessPath().getSchema()));
        String conjunction = " WHERE ";
        for (final FilterItem filter : dataSelection.getFilters()) {
            final ExpressionInterface expression = filter.getExpression().getExpression();
            query.append(conjunction).append(expression.getText());
            values.addAll(expression.getValues());
            conjunction = " AND ";
        }
        return query.append(order).toString();
    }

    /** Closes the result and its statement, and its connection when it was the connection's last. */
    public void closeResult(ResultSetInterface result) throws SQLException {
        final QueryResult queryResult = (QueryResult) result;
        _openResults.remove(queryResult);
        try {
            if (queryResult._statement != null) {
                queryResult._statement.close();
            }
        } finally {
            if (queryResult._closesConnection) {
                queryResult._connection.close();
            }
        }
    }

    /** Closes every result still open, and the connection kept for later retrievals. */
    public void close(SessionContextInterface session) throws SQLException {
        for (final QueryResult result : new ArrayList<QueryResult>(_openResults)) {
            closeResult(result);
        }
        if (_connection != null) {
            _connection.close();
            _connection = null;
        }
    }
}
