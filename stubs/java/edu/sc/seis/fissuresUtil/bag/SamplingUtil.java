// Stand-in for fissuresUtil's SamplingUtil: keeps the channels whose sample rate
// lies between a range's min and max rates. Intervals are in seconds.
package edu.sc.seis.fissuresUtil.bag;

import edu.iris.Fissures.IfNetwork.Channel;
import edu.iris.Fissures.IfNetwork.SamplingRange;
import edu.iris.Fissures.Sampling;

import java.util.Arrays;

public class SamplingUtil {

    public static Channel[] inSampling(SamplingRange range, Channel[] chans) {
        return Arrays.stream(chans).filter(c -> rate(range.min) <= rate(c.sampling_info)
                                                 && rate(c.sampling_info) <= rate(range.max))
            .toArray(Channel[]::new);
    }

    private static double rate(Sampling sampling) {
        return sampling.numPoints / sampling.interval.value;
    }
}
