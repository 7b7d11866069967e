/*
 * Gives each server controller its shared setup: a database connection creator built from the
 * server properties, a POA set up so that a servant manager dispatches requests, and a start that
 * binds the subclass's servant in the name service. Subclasses supply getServant. The dns and name
 * used for binding come from properties keyed by the server property name. Stop and destroy do
 * nothing here, so subclasses override them when they hold resources.
 */
package edu.sc.seis.cormorant;

import edu.sc.seis.fissuresUtil.database.ConnectionCreator;
import edu.sc.seis.fissuresUtil.namingService.FissuresNamingService;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.ServantRetentionPolicyValue;

public abstract class AbstractController implements Controller {

    public AbstractController(Properties props, String serverPropName, ORB orb) {
        this.props = props;
        this.serverPropName = serverPropName;
        // Built from the whole property set and exposed to subclasses through dbConnCreator; the
        // orb argument is not kept.
        dbConnCreator = new ConnectionCreator(props);
    } // AbstractController constructor

    public String getServerPropName() { return serverPropName; }

    /** A child POA of the RootPOA for this server, whose servants a servant locator finds. */
    protected POA getPOA(ORB orb) throws Exception {
        POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        Policy [] policies = new Policy[3];
        // USER_ID lets the server choose object keys itself, so a reference can carry a readable
        // key.
        policies[0] = rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
        // NON_RETAIN with USE_SERVANT_MANAGER keeps no active object map, so the POA asks its
        // servant manager for a servant on every request.
        policies[1] = rootPOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN);
        policies[2] = rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER);
        // For serverPropName "NetworkDC" the child is named "NetworkDC-POA"; create_POA fails if a
        // child with that name already exists, so call this once per server.
        return rootPOA.create_POA(serverPropName + "-POA", rootPOA.the_POAManager(), policies);
    } // AbstractController getPOA

    /** Binds the servant in the name service under this server's dns and name. */
    public void start(ORB orb, FissuresNamingService ns) throws Exception {
        // For "NetworkDC" this reads NetworkDC.dns and NetworkDC.name; a missing key gives null.
        String dns = props.getProperty(serverPropName + ".dns");
        String name = props.getProperty(serverPropName + ".name");
        // rebind replaces any existing binding under the same dns and name.
        ns.rebind(dns, name, getServant()._this_object(orb));
        logger.info(serverPropName + " bound in the name service as " + dns + "/" + name);
    } // AbstractController start

    public void stop(ORB orb, FissuresNamingService ns) throws Exception {
    }

    public void destroy() throws Exception {
    }

    protected ConnectionCreator dbConnCreator;
    private Properties props;
    private String serverPropName;

    private static final Logger logger = Logger.getLogger(AbstractController.class);
} // AbstractController
