/*
 * Builds the network data center servant. One JDBC channel store, opened on a connection from the
 * inherited connection creator, is shared by the explorer and by a servant locator. That locator
 * is installed as the servant manager of this controller's POA, and the finder answers through it.
 * The explorer and finder are activated on the ORB and wrapped in the data center object that
 * getServant returns.
 */
package edu.sc.seis.cormorant.network;

import edu.iris.Fissures.IfNetwork.NetworkExplorer;
import edu.iris.Fissures.IfNetwork.NetworkFinder;
import edu.sc.seis.cormorant.AbstractController;
import edu.sc.seis.fissuresUtil.database.network.JDBCChannel;

import java.sql.SQLException;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantManager;

public class NetworkController extends AbstractController {

    public NetworkController(Properties props, String serverPOA, ORB orb)
        throws Exception {
        super(props, serverPOA, orb);
        createNetworkDC(orb);
    }

    public Servant getServant() {
        return networkDCImpl;
    }
    
    
    private void createNetworkDC(ORB orb) throws SQLException, Exception {
        JDBCChannel jdbcChannel = new JDBCChannel(dbConnCreator.createConnection());
        POA networkControllerPOA = getPOA(orb);
        NetworkExplorerImpl explorerImpl =
            new NetworkExplorerImpl(jdbcChannel);
        NetworkServantLocator netLocate =
            new NetworkServantLocator(jdbcChannel, networkControllerPOA);
        // Registering the locator as the POA's servant manager lets that POA get servants for its
        // object references from the locator when requests arrive.
        ServantManager locator = netLocate._this(orb);
        networkControllerPOA.set_servant_manager(locator);
        NetworkFinderImpl finderImpl =
            new NetworkFinderImpl(netLocate);
        NetworkExplorer explorer = explorerImpl._this(orb);
        NetworkFinder finder = finderImpl._this(orb);
        networkDCImpl = new NetworkDCImpl(explorer, finder);
    }

    private NetworkDCImpl networkDCImpl;
}
