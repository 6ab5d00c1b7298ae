/*
 * Marker object bound in the registry, stored as a JNDI Reference that names its own class and
 * SingleInstanceBindingFactory so it can be recreated on lookup.
 */
package com.synorix.interchange;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class SingleInstanceBinding implements Referenceable {

	public Reference getReference() throws NamingException {
		Reference reference = new Reference(SingleInstanceBinding.class.getName(),
				new StringRefAddr("interchange.single.instance", "there can be only one"),
				SingleInstanceBindingFactory.class.getName(),
				null);
		return reference;
	}

}
