/*
 * Maps each network to a CORBA object key, the text form of its NetworkId, and builds the
 * ConcreteNetworkAccessImpl servant for a key on the first request for it. getNetworkIterator and
 * getNetworkAccess(NetworkId) register keys in networkIds through toObjKey. preinvoke turns a
 * request's oid bytes back into the key and fetches or creates the servant. A key must be
 * registered before anyone invokes on it, or the request fails with OBJECT_NOT_EXIST. The instance
 * lock guards both maps.
 */
package edu.sc.seis.cormorant.network;

import edu.iris.Fissures.IfNetwork.ConcreteNetworkAccessHelper;
import edu.iris.Fissures.IfNetwork.ConcreteNetworkAccessPOA;
import edu.iris.Fissures.IfNetwork.NetworkAccess;
import edu.iris.Fissures.IfNetwork.NetworkAttr;
import edu.iris.Fissures.IfNetwork.NetworkId;
import edu.iris.Fissures.IfNetwork.NetworkNotFound;
import edu.iris.Fissures.network.NetworkIdUtil;
import edu.sc.seis.fissuresUtil.database.NotFound;
import edu.sc.seis.fissuresUtil.database.network.JDBCChannel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocatorPOA;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/** Finds the ConcreteNetworkAccessImpl of each network by its object key. */
public class NetworkServantLocator extends ServantLocatorPOA {

    public NetworkServantLocator(JDBCChannel jdbcChannel, POA poa) {
        this.jdbcChannel = jdbcChannel;
        this.poa = poa;
    } // NetworkServantLocator constructor

    /** The object keys of the networks in the database. */
    public Iterator getNetworkIterator() {
        try {
            NetworkAttr[] nets = jdbcChannel.getNetworkTable().getAllNetworks();
            List keys = new ArrayList();
            for (int i = 0; i < nets.length; i++) {
                // Listing the networks also registers every key, so later requests on these keys
                // resolve.
                keys.add(toObjKey(nets[i].id));
            }
            return keys.iterator();
        } catch (SQLException e) {
            logger.error("getNetworkIterator", e);
            // SQL errors become CORBA UNKNOWN, an unchecked system exception, since this method
            // declares no checked exceptions.
            throw new org.omg.CORBA.UNKNOWN(e.toString());
        } // end of try-catch
    } // NetworkServantLocator getNetworkIterator

    public synchronized String objKeyToNetworkCode(String key) {
        // A key that was never registered makes the cast yield null, and reading its field throws
        // NullPointerException.
        return ((NetworkId)networkIds.get(key)).network_code;
    } // NetworkServantLocator objKeyToNetworkCode

    public NetworkAccess getNetworkAccess(NetworkId id) throws NetworkNotFound {
        try {
            // The key is built from the id stored in the table rather than from the caller's id.
            // An unknown id raises NotFound, which is reported as NetworkNotFound.
            return getNetworkAccess(toObjKey(jdbcChannel.getNetworkTable().get(id).id));
        } catch (NotFound e) {
            throw new NetworkNotFound();
        } catch (SQLException e) {
            logger.error("getNetworkAccess "+NetworkIdUtil.toString(id), e);
            throw new org.omg.CORBA.UNKNOWN(e.toString());
        } // end of try-catch
    } // NetworkServantLocator getNetworkAccess

    public NetworkAccess getNetworkAccess(String key) {
        try {
            // Only a reference carrying the key bytes is made here; the servant is created later,
            // when preinvoke handles the first call.
            return ConcreteNetworkAccessHelper.narrow(
                poa.create_reference_with_id(key.getBytes(), ConcreteNetworkAccessHelper.id()));
        } catch (org.omg.PortableServer.POAPackage.WrongPolicy e) {
            logger.error("getNetworkAccess "+key, e);
            throw new org.omg.CORBA.UNKNOWN(e.toString());
        } // end of try-catch
    } // NetworkServantLocator getNetworkAccess

    /** The servant of the network with this key, made once and kept. */
    public synchronized ConcreteNetworkAccessPOA getNetworkAccessPOA(String key) {
        // Servants are cached for the life of the locator. Because the method is synchronized,
        // concurrent first requests for a key create only one servant.
        ConcreteNetworkAccessPOA servant = (ConcreteNetworkAccessPOA)servants.get(key);
        if (servant == null) {
            NetworkId id = (NetworkId)networkIds.get(key);
            if (id == null) {
                throw new org.omg.CORBA.OBJECT_NOT_EXIST(key);
            } // end of if ()
            servant = new ConcreteNetworkAccessImpl(jdbcChannel, id);
            servants.put(key, servant);
        } // end of if ()
        return servant;
    } // NetworkServantLocator getNetworkAccessPOA

    public Servant preinvoke(byte[] oid, POA adapter, String operation, CookieHolder cookie) {
        // new String uses the default charset, matching key.getBytes() when the reference was
        // made.
        return getNetworkAccessPOA(new String(oid));
    } // NetworkServantLocator preinvoke

    /**
     * Nothing is released here because servants stay in the cache.
     */
    public void postinvoke(byte[] oid, POA adapter, String operation, Object cookie, Servant servant) {
    } // NetworkServantLocator postinvoke

    private synchronized String toObjKey(NetworkId id) {
        String key = NetworkIdUtil.toString(id);
        // Registering the same id again overwrites the entry with an equal key, so repeat listings
        // are harmless.
        networkIds.put(key, id);
        return key;
    } // NetworkServantLocator toObjKey

    protected JDBCChannel jdbcChannel;
    protected POA poa;
    private Map networkIds = new HashMap();
    private Map servants = new HashMap();

    private static final Logger logger = Logger.getLogger(NetworkServantLocator.class);
} // NetworkServantLocator
