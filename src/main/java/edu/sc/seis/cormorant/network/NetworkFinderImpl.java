/*
 * Looks up network access objects through the servant locator it is built with: by id, by network
 * code, by network name, or all at once. Each query that returns many results first walks the
 * locator's keys and keeps those that match. It then resolves each kept key into a NetworkAccess,
 * so the result array is sized exactly to the matches.
 */
package edu.sc.seis.cormorant.network;

import edu.iris.Fissures.IfNetwork.ConcreteNetworkAccessPOA;
import edu.iris.Fissures.IfNetwork.NetworkAccess;
import edu.iris.Fissures.IfNetwork.NetworkFinderPOA;
import edu.iris.Fissures.IfNetwork.NetworkId;
import edu.iris.Fissures.IfNetwork.NetworkNotFound;
import edu.iris.Fissures.network.NetworkIdUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;

public class NetworkFinderImpl extends NetworkFinderPOA {

    public NetworkFinderImpl(NetworkServantLocator locator) {
        this.locator = locator;
    } // NetworkFinderImpl constructor

    public NetworkAccess retrieve_by_id (NetworkId network_id)
        throws NetworkNotFound 
    {
        logger.debug("retreive_by_id: "+NetworkIdUtil.toString(network_id));
        return locator.getNetworkAccess(network_id);
    } // NetworkFinderImpl retrieve_by_id

    /**
     * A code that matches nothing yields an empty array rather than NetworkNotFound.
     */
    public NetworkAccess[] retrieve_by_code (String code)
        throws NetworkNotFound 
    {

        Iterator it = locator.getNetworkIterator();
        ArrayList array = new ArrayList();
        while(it.hasNext()) {
            Object keyObj = it.next();
            logger.debug("retrieve_by_code "+keyObj.getClass().getName());
            // Keys must be strings; any other key type fails here with ClassCastException, and the
            // class logged just above shows which type arrived.
            String key= (String)keyObj;
            // The locator turns the key into a network code, and the comparison is exact and
            // case-sensitive.
            if (locator.objKeyToNetworkCode(key).equals(code)) {
                array.add(key);
            } // end of if ()
            
        } // end of while ()
        
        NetworkAccess[] access = new NetworkAccess[array.size()];
        for (int i=0; i < access.length; i++) {
            access[i] = locator.getNetworkAccess((String)array.get(i));
        } // end of for ()

        return access;
    } // NetworkFinderImpl retrieve_by_code

    public NetworkAccess[] retrieve_by_name (String name)
        throws NetworkNotFound 
    {
        Iterator it = locator.getNetworkIterator();
        ArrayList array = new ArrayList();
        while(it.hasNext()) {
            String key = (String)it.next();
            ConcreteNetworkAccessPOA netPOA =
                locator.getNetworkAccessPOA(key);
            // Matches the name attribute of the network's servant exactly; as with the code
            // search, no match returns an empty array.
            if (netPOA.get_attributes().name.equals(name)) {
                array.add(key);
            } // end of if ()
            
        } // end of while ()
        
        NetworkAccess[] access = new NetworkAccess[array.size()];
        for (int i=0; i < access.length; i++) {
            access[i] = locator.getNetworkAccess((String)array.get(i));
        } // end of for ()

        return access;
    } // NetworkFinderImpl retrieve_by_name

    /**
     * Unlike the other lookups, any exception here, such as a failure to resolve one key, is
     * logged and turns the whole call into CORBA UNKNOWN.
     */
    public NetworkAccess[] retrieve_all() {
        try {
            Iterator it = locator.getNetworkIterator();
            ArrayList array = new ArrayList();
            while(it.hasNext()) {
                String key = (String)it.next();
                array.add(key);
            } // end of while ()
        
            NetworkAccess[] access = new NetworkAccess[array.size()];
            for (int i=0; i < access.length; i++) {
                access[i] = locator.getNetworkAccess((String)array.get(i));
            } // end of for ()

            return access;
        } catch(Exception e) {
            
            logger.error("NetworkFinder retrieve_all ", e);
            throw new org.omg.CORBA.UNKNOWN(e.getMessage());

        } // end of try-catch
        
    } // NetworkFinderImpl retrieve_all

    protected NetworkServantLocator locator;

    static Category logger =
        Category.getInstance(NetworkFinderImpl.class.getName());

} // NetworkFinderImpl
