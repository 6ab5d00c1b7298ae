package com.synorix.interchange.gui.activation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * Reads branding resources (strings, configuration and contact patches, images) from the
 * classpath. A missing resource gives the default value, or null.
 */
public class BrandingUtilities {

    /**
     * Returns the text of the string resource at path, or defaultValue when there is none.
     */
    public static String getString(String path, String defaultValue) {
        InputStream in = getInputStream(path);
        if (in == null) {
            return defaultValue;
        }
        try {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            in.close();
            return text.trim();
        } catch (IOException ioe) {
            return defaultValue;
        }
    }

    /**
     * Returns the properties file at path, or null when there is none.
     */
    public static Properties getProperties(String path) throws IOException {
        InputStream in = getInputStream(path);
        if (in == null) {
            return null;
        }
        Properties properties = new Properties();
        properties.load(in);
        in.close();
        return properties;
    }

    /**
     * Opens the resource at path, or returns null when there is none.
     */
    public static InputStream getInputStream(String path) {
        return BrandingUtilities.class.getClassLoader().getResourceAsStream(path);
    }

    /**
     * Returns the image at path as an icon, or null when there is none.
     */
    public static ImageIcon getIcon(String path) {
        URL location = BrandingUtilities.class.getClassLoader().getResource(path);
        if (location == null) {
            return null;
        }
        return new ImageIcon(location);
    }
}
