/*
 * Serves CosNaming contexts held in memory, each node one servant with two maps keyed by a
 * component's "id.kind" string: one holds subcontext references, the other bound objects. A name
 * with several components is handled by looking up its first component among the subcontexts and
 * forwarding the remaining components through a CORBA call on that subcontext's reference, so each
 * level is a separate invocation and only the last component is handled locally. bind_new_context
 * grows the tree by activating a new servant that shares this one's configuration, ORB and POA.
 * Operations not needed for bind, rebind, resolve and bind_new_context throw NO_IMPLEMENT.
 */
package edu.sc.seis.cormorant.nameService;

import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jacorb.naming.Name;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextExtPOA;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

public class NamingContextImpl extends NamingContextExtPOA {

    /**
     * Keeps the collaborators only so bind_new_context can pass the same ones to each child
     * context; both maps start empty.
     */
    public NamingContextImpl(Properties confProps,
			     String serverPropName,
			     ORB orb,
			     POA poa) {

	this.poa = poa;
	this.orb = orb;
        this.serverPropName = serverPropName;
	this.confProps = confProps;
	// Keys are toString(NameComponent) strings; subcontext values are NamingContextExt references,
	// corbaObject values are bound objects.
	subcontext = new HashMap();
	corbaObject = new HashMap();
    }

    public String to_string(NameComponent[] n) {
	throw new NO_IMPLEMENT();
    }

    public NameComponent[] to_name(String sn) throws InvalidName {
	// Parsing is delegated to JacORB's Name, and its InvalidName propagates unchanged.
	return Name.toName(sn);
    }

    public String to_url(String addr, String sn) {
	throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.Object resolve_str(String sn) {
	throw new NO_IMPLEMENT();
    }
    
    /**
     * An empty name throws CannotProceed; one component binds locally; longer names need the first
     * component to be a subcontext, else NotFound.
     */
    public void bind(NameComponent[] name, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, AlreadyBound, InvalidName {
	try {
	    if(name.length == 0) {
		logger.fatal("Empty NameComponent array.");
		throw new CannotProceed(_this(), name);
	    }
	    
	    if(name.length == 1) {
		logger.debug("Attempting to bind " + obj.toString() + " to " + toString(name[0]));
		// Both maps are checked so a key cannot end up as both a context and an object.
		if(containsName(name[0]) || corbaObject.containsKey(toString(name[0]))) {
		    throw new AlreadyBound();
		}
		
		corbaObject.put(toString(name[0]), obj);
	    } else {
		// Recurse into the subcontext.
		if(!containsName(name[0])) {
		    logger.debug("Name server does not contain " + toString(name[0]));
		    NameComponent [] namesMinusObject = cropObject(name);
		  
		    // rest_of_name is the name minus its last component, for example [a,b,c] reports
		    // [a,b].
		    throw new NotFound(NotFoundReason.missing_node, namesMinusObject);
		}

		NameComponent [] croppedName = cropName(name);
		// The call goes through the subcontext's reference, so exceptions from deeper levels come
		// back through here.
		getSubcontext(name).bind(croppedName, obj);
	    }
	} catch(NotFound e) {
	    logger.debug("Context not found. Try creating it first.");
	    throw e;
	}
    }

    private NamingContextExt getSubcontext(NameComponent [] name) {
	// Uses name[0] only; callers check containsName first, since an absent key returns null.
	return (NamingContextExt)subcontext.get(toString(name[0]));
    }
    
    private String toString(NameComponent name) {
	// For example id "station" with kind "" gives the key "station.".
	return name.id + "." + name.kind;
    }
    
    public void bind_context(NameComponent[] n, NamingContext nc) {
	throw new NO_IMPLEMENT();
    }

    public void rebind(NameComponent[] name, org.omg.CORBA.Object obj) throws NotFound, CannotProceed, InvalidName {
	try {
	    if(name.length == 0) {
		logger.fatal("Empty NameComponent array.");
		throw new CannotProceed(_this(), name);
	    }
	    
	    if(name.length == 1) {
		logger.debug("Rebinding " + obj.toString() + " to " + toString(name[0]));
		// Overwrites any earlier object for this key without checking the subcontext map; if the
		// key is also a context, resolve still returns the context.
		corbaObject.put(toString(name[0]), obj);
	    } else {
		// Recurse into the subcontext.
		if(!containsName(name[0])) {
		    logger.debug("Name server does not contain " + toString(name[0]));
		    NameComponent [] namesMinusObject = cropObject(name);
		  
		    throw new NotFound(NotFoundReason.missing_node, namesMinusObject);
		}

		NameComponent [] croppedName = cropName(name);
		getSubcontext(name).rebind(croppedName, obj);
	    }
	} catch(NotFound e) {
	    logger.debug("Context not found. Try creating it first.");
	    throw e;
	}
    }


    public void rebind_context(NameComponent[] n, NamingContext nc) {
	throw new NO_IMPLEMENT();
    }

    public org.omg.CORBA.Object resolve(NameComponent[] name) throws NotFound, CannotProceed, InvalidName {
	try {
	    if(name.length == 0) {
		logger.fatal("Empty NameComponent array.");
		throw new CannotProceed(_this(), name);
	    }
	    
	    if(name.length == 1) {
		logger.debug("Attempting to resolve " + toString(name[0]));
		// Subcontexts are checked before objects, so a context wins over an object stored under
		// the same key.
		if(containsName(name[0])) {
		    return getSubcontext(name);
		}
		if(!corbaObject.containsKey(toString(name[0]))) {
		    // For a single component the whole one-element name is reported as rest_of_name.
		    throw new NotFound(NotFoundReason.missing_node, name);
		}
		return (org.omg.CORBA.Object)corbaObject.get(toString(name[0]));
	    } else {
		// Recurse into subcontext...
		if(!containsName(name[0])) {
		    logger.debug("Name server does not contain " + toString(name[0]));
		    NameComponent [] namesMinusObject = cropObject(name);
		  
		    throw new NotFound(NotFoundReason.missing_node, namesMinusObject);
		}

		NameComponent [] croppedName = cropName(name);
		return getSubcontext(name).resolve(croppedName);
	    }
	} catch(NotFound e) {
	    logger.debug("Context not found. Try creating it first.");
	    throw e;
	}
    }


    public void unbind(NameComponent[] n) {
	throw new NO_IMPLEMENT();
    }

    public void list(int how_many,
		     BindingListHolder bl,
		     BindingIteratorHolder bi) {
	throw new NO_IMPLEMENT();
    }

    public NamingContext new_context() {
	throw new NO_IMPLEMENT();
    }

    /**
     * Creates a child context only for a one-component name, recursing like bind otherwise; a name
     * already a subcontext gives AlreadyBound, while an object binding with the same key is not
     * checked.
     */
    public NamingContext bind_new_context(NameComponent[] name) throws NotFound, AlreadyBound, CannotProceed, InvalidName {
	try {
	    if(name.length == 0) {
		logger.fatal("Empty NameComponent array.");
		throw new CannotProceed(_this(), name);
	    }
	    
	    if(name.length == 1) {
		logger.debug("Attempting to bind_new_context " + toString(name[0]));
		// The servant is built before the duplicate check; if AlreadyBound follows it is never
		// activated.
		NamingContextImpl namingContextImpl = new NamingContextImpl(confProps,
									    serverPropName,
									    orb,
									    poa);
		
		if(!containsName(name[0])) {
		    org.omg.CORBA.Object namingContextReference;
		    
		    try {
			// activate_object assigns a system id and needs the POA to allow system ids and retain
			// servants, else WrongPolicy.
			byte[] id = poa.activate_object(namingContextImpl);
			namingContextReference = poa.id_to_reference(id);
		    } catch(ServantAlreadyActive e) {
			logger.fatal("Servant already active.");
			throw new RuntimeException("I checked for it being bound above, but that must've failed.", e);
		    } catch(WrongPolicy e) {
			logger.fatal("Wrong policy.");
			throw new RuntimeException("The policy should have been checked to be valid, but that must've failed.", e);
		    } catch(ObjectNotActive e) {
			logger.fatal("Object not active.");
			throw new RuntimeException("The object should have been checked to be active, but that must've failed.", e);
		    }

		    // Narrowing to NamingContextExt keeps the cast in getSubcontext valid for every stored
		    // value.
		    NamingContextExt namingContextExt = NamingContextExtHelper.narrow(namingContextReference);
		    subcontext.put(toString(name[0]), namingContextExt);

		    return namingContextExt;
		} else {
		    throw new AlreadyBound();
		}
	    } else {
		// Recurse into the subcontext.
		if(!containsName(name[0])) {
		    logger.debug("Name server does not contain " + toString(name[0]));
		    NameComponent [] namesMinusObject = cropObject(name);
		  
		    throw new NotFound(NotFoundReason.missing_node, namesMinusObject);
		}

		NameComponent [] croppedName = cropName(name);
		return getSubcontext(name).bind_new_context(croppedName);
	    }
	} catch(NotFound e) {
	    logger.debug("Context not found. Try creating it first.");
	    throw e;
	}
    }

    private boolean containsName(NameComponent name) {
	// Checks only the subcontext map, not bound objects.
	return subcontext.containsKey(toString(name));
    }

    private NameComponent [] cropName(NameComponent [] name) {
	// Drops the first component: for [a,b,c], i=2 sets newName[1]=c and i=1 sets newName[0]=b,
	// giving [b,c].
	NameComponent [] newName = new NameComponent[name.length -1];
		    
	for(int i = newName.length; i > 0; i--) {
	    newName[i-1] = name[i];
	}
	return newName;
    }

    private NameComponent [] cropObject(NameComponent [] name) {
	// Drops the last component; callers use it only with two or more components.
	NameComponent [] namesMinusObject = new NameComponent[name.length - 1];
	for(int i = 0; i < name.length - 1; i++) {
	    namesMinusObject[i] = name[i];
	}
	return namesMinusObject;
    }
    
    public void destroy() {
	throw new NO_IMPLEMENT();
    }



    private String serverPropName;
    private Properties confProps;
    private POA poa;
    private ORB orb;
    /**
     * Raw maps; nothing removes entries, since unbind and destroy throw NO_IMPLEMENT.
     */
    private HashMap subcontext, corbaObject;


    private static final Logger logger = Logger.getLogger(NamingContextImpl.class);
}
