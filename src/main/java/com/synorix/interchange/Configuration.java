/*
 * Holds application settings as one shared Properties object, loaded when the class initialises
 * from a file under the user's home directory. The typed getters parse values on demand and fall
 * back to the default only when the key is absent. store() writes a filtered copy back to the same
 * path, dropping secrets and runtime flags according to the persist switches. The live instance
 * therefore keeps every value while the file keeps only what was chosen for persistence.
 */
package com.synorix.interchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Configuration extends Properties {

	/**
	 * Created eagerly when the class loads, so the file is read once before any caller of
	 * getInstance sees it.
	 */
	private static Configuration instance = new Configuration();
	
	private String configuration;

	private Configuration() {
		configuration = System.getProperty("user.home") + "/interchange/configuration";
		File check = new File(configuration);
		// A missing or unreadable file leaves the configuration empty, and every getter then
		// returns its default.
		if (check.exists() && check.canRead()) {
			try (FileInputStream in = new FileInputStream(check)) {
				this.load(in);
			} catch (IOException ioe) {
				
			}
		}
		
	}
	
	public static Configuration getInstance() {
		return instance;
	}
	
	public long getLongProperty(String key,
								long defaultValue) throws NumberFormatException {
		String raw = getProperty(key);
		if (raw == null) {
			return defaultValue;
		}
		// A present but non-numeric value throws NumberFormatException instead of falling back to
		// the default.
		return Long.parseLong(raw);
	}

	public int getIntProperty(String key,
							   int defaultValue) throws NumberFormatException {
		String raw = getProperty(key);
		if (raw == null) {
			return defaultValue;
		}
		return Integer.parseInt(raw);
	}

	
	public boolean getBooleanProperty(String key,
									  boolean defaultValue) {
		String raw = getProperty(key);
		if (raw == null) {
			return defaultValue;
		}
		// Only the text true, in any letter case, gives true; any other present value gives false,
		// not the default.
		return Boolean.valueOf(raw).booleanValue();
	}

	public void store() throws IOException {
		String configuration = System.getProperty("user.home") + "/interchange/configuration";
		try {
			Properties temporary = new Properties();
			// Removals are made on this copy so that the running configuration keeps every value.
			temporary.putAll(this);
			{
				// With nonvolatile persistence off, all communications settings are dropped; with
				// it on, the password is still dropped unless volatile persistence is also on.
				if (!getBooleanProperty("persist.communications.nonvolatile", false)) {
					temporary.remove("communications.host");
					temporary.remove("communications.port");
					temporary.remove("communications.system.id");
					temporary.remove("communications.system.type");
					temporary.remove("communications.password");
					temporary.remove("communications.address.msisdn");
					temporary.remove("communications.transmission.validity.period");
				} else if (!getBooleanProperty("persist.communications.volatile", false)) {
					temporary.remove("communications.password");
				}
			}
			{
				// The identifier switch works the same way: off drops both identifier and
				// password, on keeps the identifier and keeps the password only when the password
				// switch is on too.
				if (!getBooleanProperty("persist.authentication.identifier", false)) {
					temporary.remove("basic.authentication.identifier");
					temporary.remove("basic.authentication.password");
				} else if (!getBooleanProperty("persist.authentication.password", false)) {
					temporary.remove("basic.authentication.password");
				}
			}
			// The switches themselves and runtime flags such as authenticated are never written,
			// so a reload starts unauthenticated.
			temporary.remove("persist.communications.nonvolatile");
			temporary.remove("persist.communications.volatile");
			temporary.remove("persist.authentication.identifier");
			temporary.remove("persist.authentication.password");
			temporary.remove("authenticated");
			temporary.remove("is_os_x");
			File checker = new File(System.getProperty("user.home") + "/interchange");
			if (checker.exists()) {
				if (!checker.isDirectory()) {
					// it's a file...
				} else if (!checker.canWrite()) {
					// it's not writable...
				} else if (!checker.canRead()) {
					// can't read it?
				}
			} else {
				// Creates the parent directory so that the FileOutputStream below can open the
				// file.
				if (!checker.mkdirs()) {
					// we can't make the directory
				}
			}
			try (FileOutputStream out = new FileOutputStream(configuration)) {
				temporary.store(out, "# HSL Interchange configuration");
			}
		} catch(IOException ioe) {
			
		}
	}
	
}
