package com.ralnoro.iquery.metadata.business;

/**
 * A column of a data source.
 */
public class QualifiedColumn {

    private final String _sasName;

    QualifiedColumn(String sasName) {
        _sasName = sasName;
    }

    /** @return the physical name of the column */
    public String getSasName() {
        return _sasName;
    }
}
