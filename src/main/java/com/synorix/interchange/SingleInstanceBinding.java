package com.synorix.interchange;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

public class SingleInstanceBinding implements Referenceable {

	public Reference getReference() throws NamingException {
		Reference reference = new Reference((singleInstanceBindingClass == null ?
				singleInstanceBindingClass = classForName("com.synorix.interchange.SingleInstanceBinding") :
					singleInstanceBindingClass).getName(),
				new StringRefAddr("interchange.single.instance", "there can be only one"),
				(singleInstanceBindingFactoryClass == null ?
						singleInstanceBindingFactoryClass = classForName("com.synorix.interchange.SingleInstanceBindingFactory") :
							singleInstanceBindingFactoryClass).getName(),
				null);
		return reference;
	}

	static Class singleInstanceBindingClass;

	static Class singleInstanceBindingFactoryClass;

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException x) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
		}
	}

}
