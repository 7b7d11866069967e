/*
 * Loads a properties file, configures log4j and the ORB from it, starts a name service controller
 * and then a network controller, and blocks in the ORB loop. A controller is recorded only after
 * its start returns. The shutdown hook therefore stops and destroys only controllers that started,
 * in start order.
 */
package edu.sc.seis.cormorant;

import edu.sc.seis.cormorant.nameService.NameServiceController;
import edu.sc.seis.cormorant.network.NetworkController;
import edu.sc.seis.fissuresUtil.namingService.FissuresNamingService;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.omg.CORBA.ORB;

/** Starts cormorant: the name service first, so that the NetworkDC can bind itself in it. */
public class Start {

    public Start(Properties props, ORB orb) throws Exception {
        this.orb = orb;
        namingService = new FissuresNamingService(orb);
        start(new NameServiceController(props, "NameService", orb));
        start(new NetworkController(props, "NetworkDC", orb));
    } // Start constructor

    private void start(Controller controller) throws Exception {
        // If start throws, the controller is not recorded and the exception leaves the
        // constructor, so main ends before it registers the shutdown hook.
        controller.start(orb, namingService);
        controllers.add(controller);
    } // Start start

    public void stop() {
        for (Controller controller : controllers) {
            // Each controller gets its own try, so one failure is logged and the rest are still
            // stopped; destroy is skipped for a controller whose stop threw.
            try {
                controller.stop(orb, namingService);
                controller.destroy();
            } catch (Exception e) {
                logger.error("stopping " + controller.getServerPropName(), e);
            }
        }
    } // Start stop

    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        // The first argument names the properties file, else cormorant.prop in the working
        // directory; the same args also go to ORB.init.
        FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "cormorant.prop");
        props.load(in);
        in.close();
        PropertyConfigurator.configure(props);
        ORB orb = ORB.init(args, props);
        final Start start = new Start(props, orb);
        // The hook runs when the JVM exits, for example on an interrupt signal.
        Runtime.getRuntime().addShutdownHook(new Thread(start::stop));
        logger.info("cormorant is running");
        // Blocks this thread until the ORB shuts down.
        orb.run();
    } // Start main

    private ORB orb;
    private FissuresNamingService namingService;
    private List<Controller> controllers = new ArrayList<Controller>();

    private static final Logger logger = Logger.getLogger(Start.class);
} // Start
