// Stand-in for the Fissures UnitImpl: a unit known by its name.
package edu.iris.Fissures.model;

import edu.iris.Fissures.Unit;

public class UnitImpl extends Unit {

    public static final UnitImpl SECOND = new UnitImpl("s");
    public static final UnitImpl METER_PER_SECOND = new UnitImpl("m/s");
    public static final UnitImpl VOLT = new UnitImpl("V");
    public static final UnitImpl COUNT = new UnitImpl("count");

    private UnitImpl(String name) {
        super(name);
    }
}
