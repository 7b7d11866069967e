// Stand-in for the Fissures StationIdUtil: a readable station id.
package edu.iris.Fissures.network;

import edu.iris.Fissures.IfNetwork.StationId;

public class StationIdUtil {

    public static String toString(StationId id) {
        return id.network_id.network_code + "." + id.station_code + "." + id.begin_time.date_time;
    }
}
