/*
 * Turns a predicate string into a ParsedNode tree in two passes. A tokenizer maps each keyword or
 * symbol spelling to one canonical operator and turns quoted strings and numbers into values; a
 * recursive descent then builds the tree, with one method for each precedence level from or() down
 * to primary(). The token list and cursor are instance fields that each parse resets, so one
 * instance must not parse two predicates at once. Column names stay as written in name leaves for
 * ParsedNodeUtil to resolve.
 */
package com.ralnoro.iquery.metadata.expr.iqtextparser;

import com.ralnoro.iquery.metadata.MetadataException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Parses WHERE predicates into trees of parsed nodes. A predicate holds column names, numbers,
 * strings in single or double quotes (a quote doubled inside), parentheses, {@code + - * /},
 * the comparisons {@code = EQ}, {@code ^= ~= <> NE}, {@code < LT}, {@code <= LE}, {@code > GT},
 * {@code >= GE}, {@code LIKE}, {@code [NOT] IN (v, ...)}, {@code BETWEEN a AND b} and
 * {@code IS [NOT] MISSING|NULL}, and {@code NOT ^ ~}, {@code AND &}, {@code OR |}, binding in that
 * order. Keywords may be written in any case.
 */
public class NodeParser {

    /** Each operator, keyword and punctuation mark, by its spellings, upper case for words. */
    private static final Map<String, String> _spellings = new HashMap<String, String>();
    static {
        // Keys are spellings and values are canonical operators; word spellings are upper case
        // because the tokenizer upper-cases each word before the lookup, so "ne" and "Ne" both
        // become "<>".
        spell("=", "=", "EQ");
        spell("<>", "<>", "^=", "~=", "NE");
        spell("<", "<", "LT");
        spell("<=", "<=", "LE");
        spell(">", ">", "GT");
        spell(">=", ">=", "GE");
        spell("AND", "AND", "&");
        spell("OR", "OR", "|");
        spell("NOT", "NOT", "^", "~");
        spell("NULL", "NULL", "MISSING");
        // These tokens have a single spelling and map to themselves.
        for (final String same : new String[] { "IN", "BETWEEN", "IS", "LIKE", "(", ")", ",", "+", "-", "*", "/" }) {
            spell(same, same);
        }
    }

    private static void spell(String operator, String... spellings) {
        for (final String spelling : spellings) {
            _spellings.put(spelling, operator);
        }
    }

    /** A token: an operator, a literal value, or else a name. */
    private static final class Token {
        /**
         * Zero-based offset of the token's first character; error messages add one.
         */
        final int _position;
        final String _text;
        /**
         * Null for names and literals. Because word lookup ignores case, a word such as "in" or
         * "Missing" always becomes an operator and never a column name.
         */
        final String _operator;
        /**
         * A String for quoted text and a BigDecimal for numbers; null for names and operators.
         */
        final Object _value;

        Token(int position, String text, String operator, Object value) {
            _position = position;
            _text = text;
            _operator = operator;
            _value = value;
        }
    }

    private String _predicate;
    private List<Token> _tokens;
    private int _next;

    /**
     * The four flags select features of a fuller expression syntax that this parser does not
     * offer; they are accepted for the callers' signature.
     * @param predicate the predicate's text
     * @return the root of the parsed tree
     * @throws MetadataException saying what is wrong in the predicate, and where
     */
    public ParsedNode parsePredicate(String predicate, boolean flag1, boolean flag2, boolean flag3, boolean flag4)
    throws MetadataException {
        _predicate = predicate;
        _tokens = tokenize(predicate);
        _next = 0;
        // Parsing starts at the loosest level; after it returns, any tokens left over are an
        // error. For "a = 1 b" the tree covers "a = 1", and then 'b' is reported at position 7.
        final ParsedNode root = or();
        if (_next < _tokens.size()) {
            throw unexpected();
        }
        return root;
    }

    private List<Token> tokenize(String text) throws MetadataException {
        final List<Token> tokens = new ArrayList<Token>();
        int i = 0;
        while (i < text.length()) {
            final char c = text.charAt(i);
            final int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (c == '\'' || c == '"') {
                final StringBuilder value = new StringBuilder();
                // The loop stops at the closing quote; a doubled quote appends one quote and skips
                // the second. For 'it''s' the value is it's, while the token text keeps the raw
                // 'it''s'.
                for (i++; i < text.length() && (text.charAt(i) != c || text.startsWith("" + c + c, i)); i++) {
                    value.append(text.charAt(i));
                    if (text.charAt(i) == c) {
                        i++;
                    }
                }
                // Reaching the end of the text without stopping at a quote means it was never
                // closed; otherwise the increment steps past the closing quote.
                if (i++ == text.length()) {
                    throw error("The string has no closing quote", start);
                }
                tokens.add(new Token(start, text.substring(start, i), null, value.toString()));
            } else if (Character.isDigit(c) || c == '.') {
                // Digits and dots only: there is no sign or exponent, so "-1" is parsed as a
                // negation of 1, and "1.2.3" or "." fails in BigDecimal.
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
                    i++;
                }
                final String number = text.substring(start, i);
                try {
                    tokens.add(new Token(start, number, null, new BigDecimal(number)));
                } catch (NumberFormatException e) {
                    throw error("'" + number + "' is not a number", start);
                }
            } else if (Character.isLetter(c) || c == '_') {
                // A word starts with a letter or underscore and may then contain digits as well.
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
                    i++;
                }
                final String word = text.substring(start, i);
                tokens.add(new Token(start, word, _spellings.get(word.toUpperCase(Locale.ROOT)), null));
            } else {
                // A two-character spelling is preferred when it exists, so "<=" is not split into
                // "<" and "=" and "^=" is not read as NOT followed by "=".
                i += i + 1 < text.length() && _spellings.containsKey(text.substring(i, i + 2)) ? 2 : 1;
                final String symbol = text.substring(start, i);
                // Characters with no spelling, such as "#", stop tokenizing at once.
                if (!_spellings.containsKey(symbol)) {
                    throw error("Unexpected character '" + symbol + "'", start);
                }
                tokens.add(new Token(start, symbol, _spellings.get(symbol), null));
            }
        }
        return tokens;
    }

    private ParsedNode or() throws MetadataException {
        ParsedNode node = and();
        while (accept("OR")) {
            // The loop folds left, so "a OR b OR c" becomes OR(OR(a, b), c); and() does the same
            // with AND.
            node = ParsedNode.operation("OR", node, and());
        }
        return node;
    }

    private ParsedNode and() throws MetadataException {
        ParsedNode node = not();
        while (accept("AND")) {
            node = ParsedNode.operation("AND", node, not());
        }
        return node;
    }

    private ParsedNode not() throws MetadataException {
        // NOT binds looser than comparisons, so "NOT a = 1" becomes NOT(=(a, 1)), and "NOT NOT a"
        // nests.
        return accept("NOT") ? ParsedNode.operation("NOT", not()) : comparison();
    }

    private ParsedNode comparison() throws MetadataException {
        final ParsedNode left = sum();
        // The operator is only peeked at; names, literals and the end of input have no operator,
        // so the left operand is returned without taking a token.
        final String operator = _next < _tokens.size() ? _tokens.get(_next)._operator : null;
        if (operator == null) {
            return left;
        }
        switch (operator) {
            // Only one comparison is made at each level, so in "a < b < c" the second '<' is left
            // over and parsePredicate reports it at position 7.
            case "=": case "<>": case "<": case "<=": case ">": case ">=": case "LIKE":
                _next++;
                return ParsedNode.operation(operator, left, sum());
            case "BETWEEN":
                _next++;
                final ParsedNode low = sum();
                // The AND after the lower bound is taken here, so in "x BETWEEN 1 AND 2 AND y = 3"
                // only the second AND joins two conditions.
                expect("AND");
                return ParsedNode.operation(operator, left, low, sum());
            case "IS":
                _next++;
                // MISSING is a spelling of NULL, so "IS MISSING" and "IS NULL" yield the same
                // one-operand node.
                final String test = accept("NOT") ? "IS NOT NULL" : "IS NULL";
                expect("NULL");
                return ParsedNode.operation(test, left);
            case "NOT":
            case "IN":
                _next++;
                // A NOT after a value can only begin NOT IN; "a NOT = 1" fails with "'IN' is
                // expected".
                if (operator.equals("NOT")) {
                    expect("IN");
                }
                final List<ParsedNode> operands = new ArrayList<ParsedNode>();
                operands.add(left);
                expect("(");
                // At least one value is required: in "a IN ()" primary() meets ')' and reports it
                // as unexpected.
                do {
                    operands.add(sum());
                } while (accept(","));
                expect(")");
                return ParsedNode.operation(operator.equals("IN") ? "IN" : "NOT IN", operands.toArray(new ParsedNode[0]));
            // Operators that do not compare, such as AND or ')', end the comparison level without
            // being taken.
            default:
                return left;
        }
    }

    private ParsedNode sum() throws MetadataException {
        ParsedNode node = product();
        // Left-associative: "10 - 2 - 3" becomes -(-(10, 2), 3); product() folds '*' and '/' in
        // the same way.
        for (String operator = peekOperator("+", "-"); operator != null; operator = peekOperator("+", "-")) {
            node = ParsedNode.operation(operator, node, product());
        }
        return node;
    }

    private ParsedNode product() throws MetadataException {
        ParsedNode node = negation();
        for (String operator = peekOperator("*", "/"); operator != null; operator = peekOperator("*", "/")) {
            node = ParsedNode.operation(operator, node, negation());
        }
        return node;
    }

    private ParsedNode negation() throws MetadataException {
        // Unary minus binds tighter than '*', so "-2 * 3" becomes *(-(2), 3); a negation has one
        // operand and a subtraction two.
        return accept("-") ? ParsedNode.operation("-", negation()) : primary();
    }

    private ParsedNode primary() throws MetadataException {
        if (_next == _tokens.size()) {
            // The position is the predicate's length, so "a =" reports position 4, one past its
            // end.
            throw error("The predicate ends where a value is expected", _predicate.length());
        }
        final Token token = _tokens.get(_next);
        // A parenthesised group restarts at the loosest level, so "(a = 1 OR b = 2) AND c = 3"
        // keeps the OR inside the group.
        if (accept("(")) {
            final ParsedNode node = or();
            expect(")");
            return node;
        }
        // An operator where a value belongs, as in "a = AND", is reported at that operator.
        if (token._operator != null) {
            throw unexpected();
        }
        _next++;
        // A literal leaf carries its value and no name; any other word becomes a name leaf,
        // keeping its case as written, until ParsedNodeUtil replaces it with a column.
        return token._value != null ? ParsedNode.leaf(null, token._value) : ParsedNode.leaf(token._text, null);
    }

    /** Takes the next token when it is one of the two operators. */
    private String peekOperator(String first, String second) {
        // A matching token is taken, not just looked at, so the caller parses the right operand
        // next.
        if (accept(first)) {
            return first;
        }
        return accept(second) ? second : null;
    }

    private boolean accept(String operator) {
        // Tokens are compared by canonical operator, so "&" is accepted where AND is asked for.
        if (_next < _tokens.size() && operator.equals(_tokens.get(_next)._operator)) {
            _next++;
            return true;
        }
        return false;
    }

    private void expect(String operator) throws MetadataException {
        if (!accept(operator)) {
            // The error points at the token found instead, or one past the end of the predicate
            // when no tokens are left.
            throw error("'" + operator + "' is expected",
                        _next < _tokens.size() ? _tokens.get(_next)._position : _predicate.length());
        }
    }

    private MetadataException unexpected() {
        // Callers use this only while a token remains at the cursor.
        final Token token = _tokens.get(_next);
        return error("Unexpected '" + token._text + "'", token._position);
    }

    private MetadataException error(String message, int position) {
        // Positions are reported one-based, and the whole predicate is quoted to show where they
        // point.
        return new MetadataException(message + " at position " + (position + 1) + " of the predicate \"" + _predicate + "\"");
    }
}
