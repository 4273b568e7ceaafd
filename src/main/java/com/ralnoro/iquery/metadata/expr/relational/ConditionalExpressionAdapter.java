/*
 * Holds one expression for a filter item; it is null until setExpression is called, and the getter
 * returns the object that was set.
 */
package com.ralnoro.iquery.metadata.expr.relational;

import com.ralnoro.iquery.metadata.expr.ExpressionInterface;

/**
 * Holds a boolean expression for a filter item.
 */
public class ConditionalExpressionAdapter {

    private ExpressionInterface _expression;

    public ExpressionInterface getExpression() {
        return _expression;
    }

    public void setExpression(ExpressionInterface expression) {
        _expression = expression;
    }
}
