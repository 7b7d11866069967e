/*
 * Data center servant that only hands back the explorer and finder references it was given,
 * unchanged, so both must already be activated when this object is built.
 */
package edu.sc.seis.cormorant.network;

import edu.iris.Fissures.IfNetwork.NetworkDCPOA;
import edu.iris.Fissures.IfNetwork.NetworkExplorer;
import edu.iris.Fissures.IfNetwork.NetworkFinder;

public class NetworkDCImpl extends NetworkDCPOA {

    public NetworkDCImpl(NetworkExplorer explorer, NetworkFinder finder) {
        this.explorer = explorer;
        this.finder = finder;
    } // NetworkDCImpl constructor

    public NetworkExplorer a_explorer () {
        return explorer;
    } // NetworkDCImpl a_explorer

    public NetworkFinder a_finder () {
        return finder;
    } // NetworkDCImpl a_finder

    protected NetworkExplorer explorer;
    protected NetworkFinder    finder;
} // NetworkDCImpl
