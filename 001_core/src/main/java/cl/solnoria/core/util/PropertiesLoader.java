package cl.solnoria.core.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Loader of (key, value) pairs exposed in properties format.
 * Properties may be loaded from resource or from file. A default location may be
 * specified with 'baseDir' parameter, within source. Also, additional properties
 * may be added with 'include' parameter. This parameter value is a ';' separated
 * list of resource or file names in properties format. The 'baseDir' and 'include'
 * keys are removed from the loaded properties.
 */
public class PropertiesLoader {

    public PropertiesLoader() {
    }

    /**
     * Load properties from specified input stream.
     * 
     * @param in the source to load the properties.
     * @return the loaded properties.
     * @exception PropertiesLoaderException if any error loading the properties.
     */
    public Properties load(InputStream in) throws PropertiesLoaderException {
		return load(in, null, false);
	}
   
    /**
     * Load properties from specified input stream.
     * 
     * @param in the source to load the properties.
     * @param loader the class to load included resources with, or null to load included files.
     * @param include whether the included sources are loaded.
     * @return the loaded properties.
     * @exception PropertiesLoaderException if any error loading the properties.
     */
    private Properties load(InputStream in, Class loader, boolean include) throws PropertiesLoaderException {
        // Included entries are added with putAll after the main file loads, so they override keys
        // of the same name.
        Properties p = new Properties();
        
        // loading properties...
        try {
            // The caller owns and closes in; this method only reads it.
            p.load(in);
        } catch(IOException e) {
            throw new PropertiesLoaderException("Cannot load properties.", e);
        }

        // loading included resources if any...
        String baseDir = p.getProperty("baseDir");
        String included = p.getProperty("include");
        if (baseDir != null) {
            p.remove("baseDir");
        }
        if (included != null) {
            p.remove("include");
            // include is false for the public stream overload, so includes there are dropped but
            // the keys are still removed.
            if (include) {
                StringTokenizer fileNames = new StringTokenizer(included, ";");
                while (fileNames.hasMoreTokens()) {
                    String fileName = fileNames.nextToken();
                    InputStream includedInput = null;
                    // Names starting with "/" are kept as they are; other names are resolved
                    // against baseDir with "/".
                    if (baseDir != null && !fileName.startsWith("/")) {
                        fileName = baseDir + "/" + fileName;
                    }
                    Properties includedProperties = new Properties();
                    try {
                        if (loader == null) {
                            includedInput = new FileInputStream(fileName);
                        } else {
                            // A resource that is not found gives null here, and Properties.load
                            // then throws a NullPointerException rather than
                            // PropertiesLoaderException.
                            includedInput = loader.getResourceAsStream(fileName);
                        }
                        // Included sources are not scanned for their own includes; only one level
                        // is followed.
                        includedProperties.load(includedInput);
                    } catch(IOException e) {
                        throw new PropertiesLoaderException("Cannot load properties.", e);
                    } finally {
                        if (includedInput != null) {
                            try {
                                includedInput.close();
                            } catch(IOException e) { }
                        }
                    }
                    p.putAll(includedProperties);
                }
            }
        }
        
        return p;
    }
    
    /**
     * Load properties from a file.
     * 
     * @param fileName the file name of properties.
     * @return the loaded properties.
     * @exception PropertiesLoaderException if any error loading the properties.
     */
    public Properties load(String fileName) throws PropertiesLoaderException {
        InputStream in = null;
        try {
            in = new FileInputStream(fileName);
            return load(in, null, true);
        } catch(IOException e) {
            throw new PropertiesLoaderException("Cannot load properties from file '" + fileName + "'.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch(IOException e) { }
            }
        }
    }

    /**
     * Load properties from a resource.
     * 
     * @param resourceName the resource name to load the properties.
     * @param loader the class used to load the resources.
     * @return the loaded properties.
     * @exception PropertiesLoaderException if any error loading the properties.
     */
    public Properties load(String resourceName, Class loader) throws PropertiesLoaderException {
        InputStream in = null;
        try {
            in = loader.getResourceAsStream(resourceName);
            if (in != null) {
                return load(in, loader, true);
            } else {
                // Thrown inside try so that a missing resource is reported through the same
                // PropertiesLoaderException wrapping.
                throw new IOException("Resource '" + resourceName + "' not found.");
            }
        } catch(IOException e) {
            throw new PropertiesLoaderException("Cannot load properties from resource '" + resourceName + "'.", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch(IOException e) { }
            }
        }
    }
}
