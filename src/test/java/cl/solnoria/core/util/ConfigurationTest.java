/*
 * Exercises configuration loading: InputProvider finding a file on the classpath and reporting
 * where it came from, PropertiesLoader merging included files named relative to a base directory,
 * and XMLPropertiesParser reading dotted, indexed element paths checked by constraint objects.
 * Files for the loader are written into a JUnit temporary folder that is removed after each test.
 */
package cl.solnoria.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cl.solnoria.core.util.constraint.IntRangeConstraint;
import cl.solnoria.core.util.constraint.MaxIntValueConstraint;
import cl.solnoria.core.util.constraint.StringListConstraint;
import cl.solnoria.core.util.xml.XMLParserException;
import cl.solnoria.core.util.xml.XMLPropertiesParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void classpathFileHasAnAbsolutePhysicalPath() throws Exception {
        InputProvider provider = new InputProvider();
        // The file is found as a classpath resource; it is the holidays file whose first line the
        // calendar treats as an open-ended New Year rule.
        BufferedReader reader = provider.getBufferedReader("/etc/holidays.conf", "ConfigurationTest.none");
        assertEquals(InputProvider.SYSTEM_CLASS_RESOURCE, provider.getSource());
        String[] lines = provider.loadLines(reader);
        reader.close();
        assertEquals("01/01/1900-*", lines[0]);
        // Even a classpath resource reports a physical path, and it must be absolute; the path
        // itself is the failure message.
        assertTrue(provider.getPhysicalPath(), new File(provider.getPhysicalPath()).isAbsolute());
    }

    @Test
    public void propertiesIncludeFilesFromTheBaseDir() throws Exception {
        // Backslashes become slashes because the properties format reads a backslash as an escape,
        // which would mangle a Windows path.
        File main = write("main.properties", "baseDir=" + folder.getRoot().getPath().replace('\\', '/')
                + "\ninclude=extra.properties\na=1\nc=main\n");
        write("extra.properties", "a=2\nb=extra\n");
        Properties p = new PropertiesLoader().load(main.getPath());
        // Values from the included file win over the including file's: a is 2 rather than 1, b
        // comes only from the include, c only from the main file.
        assertEquals("2", p.getProperty("a"));
        assertEquals("extra", p.getProperty("b"));
        assertEquals("main", p.getProperty("c"));
        // The include and baseDir directives are consumed and not returned as properties.
        assertNull(p.getProperty("include"));
        assertNull(p.getProperty("baseDir"));
    }

    @Test
    public void xmlPropertiesAreCheckedAgainstConstraints() throws Exception {
        XMLPropertiesParser parser = new XMLPropertiesParser(new StringReader(
                "<CONF><PORT> 80 </PORT><USER><NAME>ana</NAME></USER><USER><NAME>luis</NAME></USER></CONF>"));
        parser.parse();
        // The spaces around 80 are dropped before the value is parsed and checked against 1 to
        // 1024.
        assertEquals(80, parser.getIntProperty("CONF.PORT", new IntRangeConstraint(1, 1024)));
        // A missing property with a default returns the default instead of failing.
        assertEquals(30, parser.getIntProperty("CONF.TIMEOUT", 30));
        // Indexes are zero-based: USER[1] is the second USER element.
        assertEquals("luis", parser.getStringProperty("CONF.USER[1].NAME",
                new StringListConstraint(new String[] {"ana", "luis"})));
        try {
            // 80 is over the maximum of 10, so the constraint raises XMLParserException with this
            // exact message.
            parser.getIntProperty("CONF.PORT", new MaxIntValueConstraint(10));
            fail("constraint not applied");
        } catch (XMLParserException e) {
            assertEquals("Property 'CONF.PORT' value greater than 10", e.getMessage());
        }
        try {
            // Without a default, a missing property is an error rather than null.
            parser.getStringProperty("CONF.HOST");
            fail("missing property not reported");
        } catch (XMLParserException e) {
            assertEquals("Missing property 'CONF.HOST'.", e.getMessage());
        }
    }

    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }
}
