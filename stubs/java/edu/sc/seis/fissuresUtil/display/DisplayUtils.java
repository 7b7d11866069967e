// Stand-in for fissuresUtil's DisplayUtils: channels are friends when they are the
// components of one instrument, their codes differing only in the last letter.
package edu.sc.seis.fissuresUtil.display;

import edu.iris.Fissures.IfNetwork.ChannelId;
import edu.iris.Fissures.network.NetworkIdUtil;

public class DisplayUtils {

    public static boolean areFriends(ChannelId a, ChannelId b) {
        String codeA = a.channel_code, codeB = b.channel_code;
        return NetworkIdUtil.areEqual(a.network_id, b.network_id)
            && a.station_code.equals(b.station_code)
            && a.site_code.equals(b.site_code)
            && codeA.length() == codeB.length()
            && codeA.regionMatches(0, codeB, 0, codeA.length() - 1);
    }
}
