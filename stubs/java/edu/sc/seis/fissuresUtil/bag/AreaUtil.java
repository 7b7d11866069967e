// Stand-in for fissuresUtil's AreaUtil: keeps the channels located in an area.
package edu.sc.seis.fissuresUtil.bag;

import edu.iris.Fissures.Area;
import edu.iris.Fissures.IfNetwork.Channel;

import java.util.Arrays;

public class AreaUtil {

    public static Channel[] inArea(Area area, Channel[] chans) {
        return Arrays.stream(chans).filter(c -> area.min_latitude <= c.my_location.latitude
                                                 && c.my_location.latitude <= area.max_latitude
                                                 && area.min_longitude <= c.my_location.longitude
                                                 && c.my_location.longitude <= area.max_longitude)
            .toArray(Channel[]::new);
    }
}
