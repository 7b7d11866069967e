// Stand-in for the Fissures QuantityImpl: a value in a unit.
package edu.iris.Fissures.model;

import edu.iris.Fissures.Quantity;

public class QuantityImpl extends Quantity {

    public QuantityImpl(double value, UnitImpl unit) {
        super(value, unit);
    }
}
