// Stand-in for the Fissures SamplingImpl: numPoints samples in an interval.
package edu.iris.Fissures.model;

import edu.iris.Fissures.Sampling;

public class SamplingImpl extends Sampling {

    public SamplingImpl(int numPoints, TimeInterval interval) {
        super(numPoints, interval);
    }
}
