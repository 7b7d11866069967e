// Stand-in for fissuresUtil's OrientationUtil: keeps the channels whose orientation
// lies within angular_distance degrees of the range's centre.
package edu.sc.seis.fissuresUtil.bag;

import edu.iris.Fissures.IfNetwork.Channel;
import edu.iris.Fissures.IfNetwork.Orientation;
import edu.iris.Fissures.IfNetwork.OrientationRange;

import java.util.Arrays;

public class OrientationUtil {

    public static Channel[] inOrientation(OrientationRange range, Channel[] chans) {
        return Arrays.stream(chans)
            .filter(c -> angle(range.center, c.an_orientation) <= range.angular_distance)
            .toArray(Channel[]::new);
    }

    /** The angle in degrees between two directions given by azimuth and dip. */
    private static double angle(Orientation a, Orientation b) {
        double[] u = vector(a), v = vector(b);
        double cos = u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
        return Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
    }

    private static double[] vector(Orientation o) {
        double az = Math.toRadians(o.azimuth), dip = Math.toRadians(o.dip);
        return new double[] {Math.cos(dip) * Math.cos(az), Math.cos(dip) * Math.sin(az), Math.sin(dip)};
    }
}
