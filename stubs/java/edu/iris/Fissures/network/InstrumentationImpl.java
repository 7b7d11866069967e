// Stand-in for the Fissures InstrumentationImpl.
package edu.iris.Fissures.network;

import edu.iris.Fissures.IfNetwork.Instrumentation;
import edu.iris.Fissures.IfNetwork.Response;
import edu.iris.Fissures.TimeRange;

public class InstrumentationImpl extends Instrumentation {

    public InstrumentationImpl(Response response, TimeRange effectiveTime, ClockImpl clock,
                               SensorImpl sensor, DataAcqSysImpl das) {
        super(response, effectiveTime, clock, sensor, das);
    }
}
