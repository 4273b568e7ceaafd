package com.ralnoro.iquery.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads a metadata object's association lists.
 */
public final class AssociationListUtil {

    private AssociationListUtil() {
    }

    /**
     * @param list an association list of a metadata object, or null
     * @return a copy of the list, typed; empty for null
     */
    public static <T> List<T> get(Collection<? extends T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }
}
