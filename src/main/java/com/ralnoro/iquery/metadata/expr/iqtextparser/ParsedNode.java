package com.ralnoro.iquery.metadata.expr.iqtextparser;

/**
 * A node of a parsed expression: an operation on its operands, a literal, or a column, named as
 * written until it is resolved to the data source's column.
 */
public class ParsedNode {

    /** The operation in SQL, such as "AND", "IS NULL" or "NOT IN"; null for a leaf. */
    final String _operator;
    final ParsedNode[] _operands;
    /** The column's name as written; null for a literal or an operation. */
    final String _name;
    /** The literal's value, or the QualifiedColumn a column name was resolved to. */
    final Object _value;

    private ParsedNode(String operator, ParsedNode[] operands, String name, Object value) {
        _operator = operator;
        _operands = operands;
        _name = name;
        _value = value;
    }

    static ParsedNode operation(String operator, ParsedNode... operands) {
        return new ParsedNode(operator, operands, null, null);
    }

    static ParsedNode leaf(String name, Object value) {
        return new ParsedNode(null, new ParsedNode[0], name, value);
    }
}
