package com.ralnoro.iquery.metadata.expr;

import java.util.List;

/**
 * An expression in SQL, with a parameter marker for each literal.
 */
public interface ExpressionInterface {

    /** @return the SQL text, with a {@code ?} for each literal */
    String getText();

    /** @return the literals' values, in the order of their markers */
    List<Object> getValues();
}
