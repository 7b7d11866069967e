// Stand-in for the Fissures DataAcqSysImpl.
package edu.iris.Fissures.network;

import edu.iris.Fissures.IfNetwork.DataAcqSys;
import edu.iris.Fissures.IfNetwork.RecordingStyle;

public class DataAcqSysImpl extends DataAcqSys {

    public DataAcqSysImpl(int id, String manufacturer, String serialNumber, String model,
                          RecordingStyle style) {
        super(id, manufacturer, serialNumber, model, style);
    }
}
