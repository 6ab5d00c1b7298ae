/*
 * Checks which configuration keys store() writes to ~/interchange/configuration under the four
 * remember flags. stored() sets every gateway setting, both passwords, the sign-in identifier and
 * runtime-only keys, saves, reads the file back as Properties and asserts that keys never meant to
 * be saved are absent. Each test then checks which keys the given flags let through. Both tests
 * share the Configuration singleton and the same file, which newUser empties before the class
 * runs.
 */
package com.synorix.interchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Test;

public class ConfigurationTest {

    /**
     * Gateway settings other than the password; each is set to "1" so a saved value can be
     * recognised.
     */
    private static final String[] GATEWAY = { "communications.host", "communications.port",
        "communications.system.id", "communications.system.type", "communications.address.msisdn",
        "communications.transmission.validity.period" };

    /**
     * The four flags go, in order, to the persist keys for non-volatile settings, volatile
     * settings, the sign-in identifier and the sign-in password.
     */
    private Properties stored(boolean nonvolatile, boolean volatileToo, boolean identifier, boolean password)
            throws Exception {
        Configuration configuration = Configuration.getInstance();
        for (String key : GATEWAY) {
            configuration.setProperty(key, "1");
        }
        configuration.setProperty("communications.password", "secret");
        configuration.setProperty("basic.authentication.identifier", "demo");
        configuration.setProperty("basic.authentication.password", "demo");
        configuration.setProperty("authenticated", "true");
        configuration.setProperty("is_os_x", "false");
        // String concatenation turns each boolean into "true" or "false".
        configuration.setProperty("persist.communications.nonvolatile", "" + nonvolatile);
        configuration.setProperty("persist.communications.volatile", "" + volatileToo);
        configuration.setProperty("persist.authentication.identifier", "" + identifier);
        configuration.setProperty("persist.authentication.password", "" + password);
        configuration.store();
        Properties file = new Properties();
        try (FileInputStream in = new FileInputStream(System.getProperty("user.home") + "/interchange/configuration")) {
            file.load(in);
        }
        // Runtime-only keys and the non-volatile remember flag itself must never reach the file,
        // whatever the flags say.
        assertFalse(file.containsKey("authenticated"));
        assertFalse(file.containsKey("is_os_x"));
        assertFalse(file.containsKey("persist.communications.nonvolatile"));
        return file;
    }

    @org.junit.BeforeClass
    public static void newUser() throws Exception {
        Gui.freshHome();
    }

    @Test
    public void keepsNoSettingsOrPasswordsWithTheRememberFlagsOff() throws Exception {
        // The volatile and password flags are on but their companions are off, so no gateway
        // setting, neither password and no identifier are expected in the file.
        Properties file = stored(false, true, false, true);
        for (String key : GATEWAY) {
            assertFalse(key, file.containsKey(key));
        }
        assertFalse(file.containsKey("communications.password"));
        assertFalse(file.containsKey("basic.authentication.identifier"));
        assertFalse(file.containsKey("basic.authentication.password"));
    }

    @Test
    public void keepsWhatTheRememberFlagsAllow() throws Exception {
        // Non-volatile and identifier on with volatile and password off: gateway settings and
        // identifier are saved, both passwords left out.
        Properties file = stored(true, false, true, false);
        for (String key : GATEWAY) {
            assertEquals(key, "1", file.getProperty(key));
        }
        assertFalse(file.containsKey("communications.password"));
        assertEquals("demo", file.getProperty("basic.authentication.identifier"));
        assertFalse(file.containsKey("basic.authentication.password"));

        // With every flag on both passwords are saved; for the sign-in password only its presence
        // is checked.
        file = stored(true, true, true, true);
        assertEquals("secret", file.getProperty("communications.password"));
        assertTrue(file.containsKey("basic.authentication.password"));
    }
}
