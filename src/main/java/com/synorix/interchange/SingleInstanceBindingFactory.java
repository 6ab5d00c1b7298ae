/*
 * Recreates a SingleInstanceBinding from the Reference built in SingleInstanceBinding.getReference
 * when JNDI resolves a looked-up object.
 */
package com.synorix.interchange;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class SingleInstanceBindingFactory implements ObjectFactory {
	
	public Object getObjectInstance(Object object,
									Name name,
									Context context,
									Hashtable environment) throws Exception {
		// Anything else, such as another class name or a missing address, returns null, which JNDI
		// takes as this factory declining.
		if (object instanceof Reference) {
			Reference reference = (Reference) object;
			if (reference.getClassName().equals(SingleInstanceBinding.class.getName())) {
				RefAddr address = reference.get("interchange.single.instance");
				if (address != null) {
					return new SingleInstanceBinding();
				}
			}
		}
		return null;
	}

}
