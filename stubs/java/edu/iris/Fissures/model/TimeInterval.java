// Stand-in for the Fissures TimeInterval: a quantity of time.
package edu.iris.Fissures.model;

public class TimeInterval extends QuantityImpl {

    public TimeInterval(double value, UnitImpl unit) {
        super(value, unit);
    }
}
