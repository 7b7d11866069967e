// Stand-in for the Fissures ClockImpl.
package edu.iris.Fissures.network;

import edu.iris.Fissures.IfNetwork.Clock;

public class ClockImpl extends Clock {

    public ClockImpl(int id, String manufacturer, String serialNumber, String model, String type) {
        super(id, manufacturer, serialNumber, model, type);
    }
}
