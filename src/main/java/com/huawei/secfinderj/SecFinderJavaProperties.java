/*
 * Loads VERSION once, during class initialization, from secfinderj.properties on the class path,
 * read as UTF-8. VERSION stays null when loading throws IOException or the secfinderj.version key
 * is absent.
 */
package com.huawei.secfinderj;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 读取secfinderj.properties里的成员变量.
 */
public class SecFinderJavaProperties {
    private static final Logger LOG = Logger.getLogger(SecFinderJavaProperties.class.getName());

    private static final String SECFINDERJ_PROPERTIES = "secfinderj.properties";

    public static final String VERSION;

    private static InputStream getResourceStream(String resourceName) {
        return SecFinderJavaProperties.class.getClassLoader().getResourceAsStream(resourceName);
    }
    
    static {
        String version = null;
        try (InputStream inputStream = getResourceStream(SECFINDERJ_PROPERTIES);
             Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)
        ) {
            Properties props = new Properties();
            props.load(reader);
            version = props.getProperty("secfinderj.version");
        } catch (IOException ex) {
            // Only the message is logged, and initialization goes on with a null version.
            LOG.log(Level.WARNING, ex.getMessage());
        }
        // Assigned after the try so that the final field is set on both the success path and the
        // IOException path.
        VERSION = version;
    }
}
