package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.expr.relational.ConditionalExpressionAdapter;

/**
 * A condition that the rows of a query result meet.
 */
public class FilterItem {

    private ConditionalExpressionAdapter _expression;

    public ConditionalExpressionAdapter getExpression() {
        return _expression;
    }

    public void setExpression(ConditionalExpressionAdapter expression) {
        _expression = expression;
    }
}
