/*
 * Turns a parsed predicate tree into SQL text plus a list of values to bind.
 * newExpressionInterface walks the tree once through the recursive appendSql, and the returned
 * expression serves the finished text and list. Literals become '?' placeholders, appended
 * depth-first and left to right, so the i-th value fills the i-th placeholder.
 */
package com.ralnoro.iquery.metadata.expr.iqtextparser;

import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceScope;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes parsers, and expressions from what they parse.
 */
public final class ParserUtil {

    private ParserUtil() {
    }

    public static NodeParser newParser() {
        return new NodeParser();
    }

    /**
     * @param node a tree whose column names are resolved to columns
     * @return the tree in SQL over the columns' physical names, with a parameter for each literal
     */
    public static ExpressionInterface newExpressionInterface(ParsedNode node, DataSelection dataSelection,
                                                             ResourceScope scope) {
        final StringBuilder text = new StringBuilder();
        final List<Object> values = new ArrayList<Object>();
        // The walk runs here, once, so later changes to the node do not reach the returned
        // expression.
        appendSql(node, text, values);
        return new ExpressionInterface() {
            public String getText() {
                return text.toString();
            }

            public List<Object> getValues() {
                // This is the same list the walk filled, not a copy.
                return values;
            }
        };
    }

    private static void appendSql(ParsedNode node, StringBuilder sql, List<Object> values) {
        final String operator = node._operator;
        final ParsedNode[] operands = node._operands;
        if (operator == null) {
            if (node._name == null) {
                // A leaf with no name is a literal: its value is bound as a parameter and never
                // written into the text.
                sql.append('?');
                values.add(node._value);
            } else {
                sql.append(((QualifiedColumn) node._value).getSasName());
            }
            return;
        }
        sql.append('(');
        // A single operand gives prefix form, such as a NOT node giving (NOT x). An operator
        // starting with IS stays postfix even then, so IS NULL over x gives (x IS NULL).
        if (operands.length == 1 && !operator.startsWith("IS")) {
            sql.append(operator).append(' ');
            appendSql(operands[0], sql, values);
        } else {
            appendSql(operands[0], sql, values);
            sql.append(' ').append(operator);
            // Operators ending in IN list every further operand: IN over a column and the literals
            // 1 and 3 gives (col IN (?, ?)) with values [1, 3].
            if (operator.endsWith("IN")) {
                for (int i = 1; i < operands.length; i++) {
                    sql.append(i == 1 ? " (" : ", ");
                    appendSql(operands[i], sql, values);
                }
                sql.append(')');
            } else if (operands.length > 1) {
                sql.append(' ');
                appendSql(operands[1], sql, values);
                // A third operand is the upper bound, written as (x OP ? AND ?).
                if (operands.length == 3) {
                    sql.append(" AND ");
                    appendSql(operands[2], sql, values);
                }
            }
        }
        sql.append(')');
    }
}
