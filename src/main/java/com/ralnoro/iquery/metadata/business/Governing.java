package com.ralnoro.iquery.metadata.business;

/**
 * A business rule that a data selection keeps; it caps no rows of a result.
 */
public class Governing {

    private int _outputObservations;

    public void setOutputObservations(int outputObservations) {
        _outputObservations = outputObservations;
    }
}
