// Stand-in for the Fissures SensorImpl.
package edu.iris.Fissures.network;

import edu.iris.Fissures.IfNetwork.Sensor;

public class SensorImpl extends Sensor {

    public SensorImpl(int id, String manufacturer, String serialNumber, String model,
                      float nominalLowFreq, float nominalHighFreq) {
        super(id, manufacturer, serialNumber, model, nominalLowFreq, nominalHighFreq);
    }
}
