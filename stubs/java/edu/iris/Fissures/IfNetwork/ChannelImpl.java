// Stand-in for the Fissures Channel implementation: the concrete Channel value.
// JacORB finds it by this name when a Channel arrives from another process.
package edu.iris.Fissures.IfNetwork;

import edu.iris.Fissures.Location;
import edu.iris.Fissures.Sampling;

public class ChannelImpl extends Channel {

    public ChannelImpl() {
    }

    public ChannelImpl(ChannelId id, String name, Orientation orientation,
                       Sampling sampling, Location location) {
        this.id = id;
        this.name = name;
        this.an_orientation = orientation;
        this.sampling_info = sampling;
        this.my_location = location;
    }

    public ChannelId get_id() {
        return id;
    }
}
