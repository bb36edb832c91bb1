/*
 * Prints JAR manifest headers to standard output from the vendor, author, version, classPath and
 * mainClass system properties. The first three fall back to built-in defaults, and the last two
 * are printed only when set. The implementation version gets a build stamp taken from
 * AbsoluteDateTime.
 */
package cl.solnoria.core.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Manifest {

    public static void usage() {
        System.err
                .println("usage:\n" + "  supported system properties:\n" + "       vendor\n" + "       author\n" + "       version\n"
                        + "       classPath\n" + "       mainClass\n");
    }

    public static void main(String[] args) {
        // Verificar si se necesita ayuda
        if (args.length == 1 && args[0].equals("-?")) {
            usage();
            System.exit(1);
        }

        // Recuperar las propiedades de sistema
        String vendor = System.getProperty("vendor", "Example Vendor S.A.");
        String author = System.getProperty("author", "Jane Developer");
        String version = System.getProperty("version", "1.0");
        String classPath = System.getProperty("classPath");
        String mainClass = System.getProperty("mainClass");

        // Generar un sello de tiempo
        AbsoluteDateTime aDateTime = new AbsoluteDateTime();
        AbsoluteDate aDate = aDateTime.getAbsoluteDate();
        AbsoluteTime aTime = aDateTime.getAbsoluteTime();
        NumberFormat nf2 = new DecimalFormat("00");
        NumberFormat nf4 = new DecimalFormat("0000");
        // A four-digit year followed by two-digit month, day, hour and minute gives a twelve-digit
        // stamp.
        String timeStamp = nf4
                .format(aDate.getYear()) + nf2.format(aDate.getMonth()) + nf2.format(aDate.getDay()) + nf2.format(aTime.getHours()) + nf2
                        .format(aTime.getMinutes());

        // Generar el manifest
        System.out.println("Manifest-Version: 1.0");
        System.out.println("Implementation-Version: " + version + " build_" + timeStamp);
        System.out.println("Implementation-Vendor: " + vendor);
        System.out.println("Built-By: " + author);
        if (classPath != null) {
            // Each '+' becomes a line break plus four spaces, so "a.jar+b.jar" is written across
            // two lines.
            System.out.println("Class-Path: " + classPath.replaceAll("[+]", "\n    "));
        }
        if (mainClass != null) {
            System.out.println("Main-Class: " + mainClass);
        }
        // The empty line ends the header section.
        System.out.println();
    }

}
