// Stand-in for the Fissures TimeUtils: the time that stands for "not known".
package edu.iris.Fissures.model;

import edu.iris.Fissures.Time;

public class TimeUtils {

    public static final Time timeUnknown = new Time("2499-01-01T00:00:00.000Z", -1);
}
