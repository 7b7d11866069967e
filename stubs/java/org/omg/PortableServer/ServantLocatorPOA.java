// Stand-in for the JDK-era org.omg.PortableServer.ServantLocatorPOA, which JacORB 3.9
// lacks: there a ServantLocator is a local object, so the skeleton is its own reference.
package org.omg.PortableServer;

public abstract class ServantLocatorPOA extends _ServantLocatorLocalBase {

    /**
     * Ignores orb, unlike the JDK class, which obtained the reference through it.
     */
    public ServantLocator _this(org.omg.CORBA.ORB orb) {
        return this;
    }
}
