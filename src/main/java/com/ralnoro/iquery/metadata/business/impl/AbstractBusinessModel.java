package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The business model of a data selection: the items and rules made for it.
 */
public abstract class AbstractBusinessModel {

    protected final List<Object> _businessItems = new ArrayList<Object>();
    protected final List<Governing> _businessRules = new ArrayList<Governing>();

    /**
     * Makes a data item for a column, named from its SAS name. Unless a property is "0",
     * REPLACE_UNDERSCORES turns underscores into spaces and INIT_CAP makes each word's first letter
     * upper case and the rest lower case. (USE_LABELS would take the column's label; columns here
     * carry none.)
     * @param column the column
     * @param properties the naming settings, or null for all of them
     * @return the new data item, not yet added to the model
     */
    public DataItem newDataItem(QualifiedColumn column, Properties properties) {
        String name = column.getSasName();
        if (isSet(properties, "REPLACE_UNDERSCORES")) {
            name = name.replace('_', ' ');
        }
        if (isSet(properties, "INIT_CAP")) {
            final StringBuilder capitalized = new StringBuilder();
            boolean wordStart = true;
            for (final char c : name.toCharArray()) {
                capitalized.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
                wordStart = c == ' ' || c == '_';
            }
            name = capitalized.toString();
        }
        return new DataItem(name, column);
    }

    private static boolean isSet(Properties properties, String key) {
        return properties == null || !"0".equals(properties.getProperty(key));
    }

    public FilterItem newFilterItem() {
        return new FilterItem();
    }

    public Governing newGoverning() {
        return new Governing();
    }

    public void addBusinessItem(DataItem item) {
        _businessItems.add(item);
    }

    public void addBusinessItem(FilterItem item) {
        _businessItems.add(item);
    }

    public void addBusinessRule(Governing rule) {
        _businessRules.add(rule);
    }

    public AbstractBusinessModel getBusinessModel() {
        return this;
    }
}
