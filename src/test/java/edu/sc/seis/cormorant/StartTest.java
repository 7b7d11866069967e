/*
 * Starts a server on its own in-memory database and checks that it writes NameService.ior and
 * binds a NetworkDC under edu/sc/seis/cormorant, and that stop deletes the file. A second Start on
 * a new ORB is then reached through the name-service reference the client resolved before the
 * restart.
 */
package edu.sc.seis.cormorant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.iris.Fissures.IfNetwork.NetworkDCHelper;

import java.io.File;
import java.util.Properties;

import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;

public class StartTest {

    @Test
    public void startBindsTheNetworkDCAndStopRemovesTheIor() throws Exception {
        Properties props = CormorantTest.props("start");
        ORB orb = ORB.init(new String[0], props);
        Start start = new Start(props, orb);
        File ior = new File("NameService.ior");
        assertTrue(ior.exists());
        ORB client = ORB.init(new String[0], new Properties());
        NamingContextExt ns = CormorantTest.nameService(client);
        // A finder that is not null shows the narrowed reference answers a remote call.
        assertTrue(NetworkDCHelper.narrow(ns.resolve(ns.to_name("edu/sc/seis/cormorant"))).a_finder() != null);
        start.stop();
        assertFalse(ior.exists());
        orb.shutdown(true);
        // the name service's reference holds across a restart
        orb = ORB.init(new String[0], props);
        start = new Start(props, orb);
        assertTrue(NetworkDCHelper.narrow(ns.resolve(ns.to_name("edu/sc/seis/cormorant"))).a_finder() != null);
        start.stop();
        orb.shutdown(true);
        client.shutdown(true);
    }
}
