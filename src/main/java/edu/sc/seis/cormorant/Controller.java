/*
 * Is the contract that Start uses to run each server: start binds it into the name service, stop
 * and destroy run at shutdown, and the property name labels errors.
 */
package edu.sc.seis.cormorant;

import edu.sc.seis.fissuresUtil.namingService.FissuresNamingService;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.Servant;

public interface Controller {

    public String getServerPropName();

    public void start(ORB orb, FissuresNamingService ns) throws Exception;

    public void stop(ORB orb, FissuresNamingService ns) throws Exception;

    public void destroy() throws Exception;

    public Servant getServant();

} // Controller
