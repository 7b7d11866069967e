// Stand-in for fissuresUtil's FissuresNamingService: holds the name service's IOR and
// binds objects in it under a '/'-separated dns, making the dns contexts where missing.
package edu.sc.seis.fissuresUtil.namingService;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;

public class FissuresNamingService {

    public FissuresNamingService(ORB orb) {
        this.orb = orb;
    }

    public void setNameServiceCorbaLoc(String corbaLoc) {
        this.corbaLoc = corbaLoc;
    }

    public String getNameServiceCorbaLoc() {
        return corbaLoc;
    }

    public void rebind(String dns, String name, org.omg.CORBA.Object obj)
        throws NotFound, CannotProceed, InvalidName {
        NamingContextExt nameService = NamingContextExtHelper.narrow(orb.string_to_object(corbaLoc));
        String path = "";
        for (String part : dns.split("/")) {
            path += part;
            try {
                nameService.bind_new_context(nameService.to_name(path));
            } catch (AlreadyBound e) {
                // the context is there already
            }
            path += "/";
        }
        nameService.rebind(nameService.to_name(path + name), obj);
    }

    private ORB orb;

    private String corbaLoc;
}
