// Stand-in for the Fissures ChannelIdUtil: a readable channel id.
package edu.iris.Fissures.network;

import edu.iris.Fissures.IfNetwork.ChannelId;

public class ChannelIdUtil {

    public static String toString(ChannelId id) {
        return id.network_id.network_code + "." + id.station_code + "." + id.site_code
            + "." + id.channel_code + "." + id.begin_time.date_time;
    }
}
