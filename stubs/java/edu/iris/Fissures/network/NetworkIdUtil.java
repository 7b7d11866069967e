// Stand-in for the Fissures NetworkIdUtil: a readable network id, and id equality.
package edu.iris.Fissures.network;

import edu.iris.Fissures.IfNetwork.NetworkId;

public class NetworkIdUtil {

    public static String toString(NetworkId id) {
        return id.network_code + "." + id.begin_time.date_time;
    }

    public static boolean areEqual(NetworkId a, NetworkId b) {
        return a.network_code.equals(b.network_code)
            && a.begin_time.date_time.equals(b.begin_time.date_time);
    }
}
