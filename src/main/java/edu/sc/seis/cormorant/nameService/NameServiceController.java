/*
 * Builds and runs a naming-context server on an ORB. The constructor activates the root POA's
 * manager, creates a child POA with user-assigned ids, makes a reference with the fixed id "_root"
 * and builds the context servant. start must follow construction: it activates that servant under
 * the reference's id, hands the reference's string form to the FissuresNamingService and writes it
 * as one key=value line to NameService.ior in the working directory. stop deletes that file.
 */
package edu.sc.seis.cormorant.nameService;

import edu.sc.seis.cormorant.Controller;
import edu.sc.seis.fissuresUtil.namingService.FissuresNamingService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;

public class NameServiceController implements Controller {

    /**
     * Any failed step logs at fatal and throws a RuntimeException wrapping the cause, so a
     * half-built controller is never returned.
     */
    public NameServiceController(Properties confProps,
                                 String serverPropName,
                                 ORB orb) {
        this.serverPropName = serverPropName;
    
        // Get the root poa.
        try {
            rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        } catch(Exception e) {
            logger.fatal("Could not get reference to root POA.");
            throw new RuntimeException("Could not get reference to root POA.", e);
        }

        POAManager manager = rootPOA.the_POAManager();
        try {
            // The child POA below is given this same manager, so activating it here also lets
            // requests reach nsPOA.
            manager.activate();
        } catch(Exception e) {
            logger.fatal("Could not activate POA manager.");
            throw new RuntimeException("Could not activate POA manager.", e);
        }

        // Need a child poa that uses user ids.
        Policy [] policies = new Policy[3];
        // USER_ID is what allows the fixed "_root" id to be chosen below; these policies apply
        // only to the child POA.
        policies[0] = rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID);
        policies[1] = rootPOA.create_lifespan_policy(LifespanPolicyValue.PERSISTENT);
        policies[2] = rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER);
        try {
            nsPOA = rootPOA.create_POA("NameServer-POA",
                                       rootPOA.the_POAManager(),
                                       policies);
        } catch(Exception e) {
            logger.fatal("Could not create child POA.");
            throw new RuntimeException("Could not create child POA.", e);
        }

        // Create a reference with a known object id.
        byte [] oid = "_root".getBytes();
        try {
            // Only a reference is made here; no servant is attached until start activates one
            // under the same id.
            root = nsPOA.create_reference_with_id(oid, NamingContextExtHelper.id());
        } catch(Exception e) {
            logger.fatal("Could not create reference with ID.");
            throw new RuntimeException("Could not create reference with ID.", e);
        }

        // The servant receives rootPOA, not nsPOA, so the subcontexts it creates are activated in
        // the root POA.
        servant = new NamingContextImpl(confProps, serverPropName, orb, rootPOA);
    }

    public String getServerPropName() { return serverPropName; }

    public void start(ORB orb, FissuresNamingService ns) throws Exception {
        // reference_to_id recovers the "_root" id, so calls on the reference built in the
        // constructor reach this servant.
        nsPOA.activate_object_with_id(nsPOA.reference_to_id(root), servant);
        ns.setNameServiceCorbaLoc(root.toString());

        // Write out to an ior file for others to read.
        iorLocFile = new File("NameService.ior");

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(iorLocFile));
            String property = "edu.sc.seis.fissuresUtil.nameServiceCorbaLoc=" + ns.getNameServiceCorbaLoc();
        bos.write(property.getBytes());
        
        logger.info("Name Service IOR placed in - " +
                           iorLocFile.getAbsolutePath());
        System.out.println("Name Service IOR placed in - " +
                              iorLocFile.getAbsolutePath());
        // Closing flushes the buffer; until then the bytes may not be in the file.
        bos.close();
    }

    public void stop(ORB orb, FissuresNamingService ns) throws Exception {
        // iorLocFile stays null until start runs, so calling stop before start does nothing.
        if (iorLocFile != null && iorLocFile.exists()) {
            iorLocFile.delete();
        }
    }

    /**
     * Does nothing; the servant and both POAs are left active.
     */
    public void destroy() throws Exception {
    }

    public Servant getServant() { return servant; }
    
    private File iorLocFile;

    private POA rootPOA;
    private POA nsPOA;
    private org.omg.CORBA.Object root;
    private Servant servant;
    private String serverPropName;

    
    private static final Logger logger = Logger.getLogger(NamingContextImpl.class);
}
