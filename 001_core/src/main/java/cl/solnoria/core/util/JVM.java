/*
 * Diagnostic helpers for the running JVM: they generate thread names, describe the thread
 * hierarchy, list system properties and summarize heap use. Both thread views start from
 * getRootThreadGroup and recurse through child groups using enumerate with recursion turned off.
 * getThreadsTree collects ThreadEntry items with a depth that printThreadsTree turns into
 * indentation, while printThreads writes each thread with a slash-separated group path. The
 * property and memory reports are returned as strings, and main runs them all around a short-lived
 * test thread.
 */
package cl.solnoria.core.util;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

public class JVM {

    /**
     * sizeInKB divides by this with integer division, so remainders under 1024 bytes are dropped.
     */
    private static final int ONE_KILOBYTE = 1024;
    /**
     * Counter shared by every prefix, starting at 1 and advanced once per giveThreadName call.
     */
    private static int pid = 1;

    /**
     * Synchronized on the class so concurrent callers cannot read the same counter value before it
     * is incremented.
     */
    public synchronized static String giveThreadName(String prefix) {
        // Armar el nombre
        return prefix + "-" + Padder.lpad(pid++, 4, '0');
    }

    public static void printThreadsTree() {
        printThreadsTree(System.out);
    }

    public static void printThreadsTree(PrintStream out) {
        // Mostrar un encabezado
        out.println();
        out.println("    List threads tree:");
        out.println();

        // Recuperar los threads (tree)
        Collection items = getThreadsTree();

        // Mostrar los threads en el árbol
        Iterator it = items.iterator();
        while (it.hasNext()) {
            ThreadEntry item = (ThreadEntry) it.next();
            // Indentation grows by four columns per depth level on a base of eight; groups are
            // marked "+ " and threads two spaces, so names start at the same column.
            String prefix = Padder.lpad("", 4 * (item.depth + 2));

            if (item.isThread()) {
                Thread thread = (Thread) item.value;
                out.println(prefix + "  " + JVM.toString(thread, item.depth));
            } else {
                ThreadGroup threadGroup = (ThreadGroup) item.value;
                out.println(prefix + "+ " + JVM.toString(threadGroup, item.depth));
            }
        }
    }

    public static void printThreads() {
        printThreads(System.out);
    }

    /**
     * Unlike the tree view, each line shows thread attributes and a path that starts with '/' and
     * the root group's name, adding one segment per nested group.
     */
    public static void printThreads(PrintStream out) {
        // Recuperar el grupo de threads raiz
        ThreadGroup root = getRootThreadGroup();

        // Mostrar un encabezado
        out.println();
        out.println("    List threads:");
        out.println();
        out.println("        Attributes  Path");
        out.println("        " + Padder.lpad("", 80, '-'));

        // Mostrar el árbol
        iPrintThreads(out, root, "/" + root.getName());
    }

    // Mostrar los threads por grupo de threads
    private static void iPrintThreads(PrintStream out, ThreadGroup threadGroup, String path) {
        // Stops the recursion on an empty group reference.
        if (threadGroup == null) {
            return;
        }

        // Dimensionar arreglos de threads
        int nThreads = threadGroup.activeCount();
        // Both counts are estimates that include all nested levels, so the arrays are usually
        // larger than the direct children that enumerate fills, and the unused slots stay null.
        int nThreadGroups = threadGroup.activeGroupCount();
        Thread[] threads = new Thread[nThreads];
        ThreadGroup[] threadGroups = new ThreadGroup[nThreadGroups];

        // Enumerar los threads
        threadGroup.enumerate(threads, false);

        // Enumerar los grupos de threads
        threadGroup.enumerate(threadGroups, false);

        // Mostrar los grupos de threads hijos
        // Recursividad
        for (int i = 0; i < threadGroups.length; i++) {
            // Skips the null slots left in the oversized array.
            if (threadGroups[i] == null) {
                continue;
            }
            // Child groups are printed before this group's own threads, each one level deeper in
            // the path.
            iPrintThreads(out, threadGroups[i], path + "/" + threadGroups[i].getName());
        }

        // Mostrar los threads hijos
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] == null) {
                continue;
            }
            // Attributes are padded to ten columns so the paths line up under the "Path" heading.
            out.println("        " + Padder.rpad(getThreadAttributes(threads[i]), 10) + "  " + path + "/" + threads[i].getName());
        }
    }

    /**
     * Builds "A" if alive or "-", then "D" if daemon or "-", then two spaces and the priority
     * padded to two characters.
     */
    private static String getThreadAttributes(Thread thread) {
        String attributes = "";

        if (thread.isAlive()) {
            attributes += "A";
        } else {
            attributes += "-";
        }

        if (thread.isDaemon()) {
            attributes += "D";
        } else {
            attributes += "-";
        }

        attributes += "  " + Padder.lpad(thread.getPriority(), 2);

        return attributes;
    }

    /**
     * Returns a flat depth-first list: each group comes first, then all entries of its subgroups,
     * then its own threads.
     */
    public static Collection getThreadsTree() {
        // Recuperar el grupo de threads raiz
        ThreadGroup root = getRootThreadGroup();

        // Preparar la colección de items para el resultado
        Collection items = new ArrayList();

        // Recorrer el árbol de grupos de threads y threads individuales
        igetThreadsTree(root, items, 0);

        // Retornar el resultado
        return items;
    }

    /**
     * Climbs getParent from the calling thread's group until a group has no parent, so the result
     * is the top of the hierarchy.
     */
    public static ThreadGroup getRootThreadGroup() {
        // Obtener el grupo de threads corriente
        // y trepar por la jerarquía hacia arriba
        // hasta llegar a la raíz de los grupos
        // de threads.
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        ThreadGroup root = threadGroup;
        ThreadGroup parent = root.getParent();
        while (parent != null) {
            root = parent;
            parent = root.getParent();
        }

        // El grupo de threads raiz
        return root;
    }

    /**
     * The group is recorded at the current depth and its subgroups and threads one level deeper,
     * so a thread directly in the root group gets depth 1.
     */
    private static void igetThreadsTree(ThreadGroup threadGroup, Collection items, int depth) {
        if (threadGroup == null) {
            return;
        }

        // Agregar el grupo de threads
        iaddEntry(depth, threadGroup, items);

        // Dimensionar arreglos de threads
        int nThreads = threadGroup.activeCount();
        int nThreadGroups = threadGroup.activeGroupCount();
        Thread[] threads = new Thread[nThreads];
        ThreadGroup[] threadGroups = new ThreadGroup[nThreadGroups];

        // Enumerar los threads
        threadGroup.enumerate(threads, false);

        // Enumerar los grupos de threads
        threadGroup.enumerate(threadGroups, false);

        // Agregar los grupos de threads hijos
        // Recursividad
        for (int i = 0; i < threadGroups.length; i++) {
            // Null slots need no check here because the recursive call returns at its own guard.
            igetThreadsTree(threadGroups[i], items, depth + 1);
        }

        // Agregar los threads hijos
        for (int i = 0; i < threads.length; i++) {
            if (threads[i] == null) {
                continue;
            }
            iaddEntry(depth + 1, threads[i], items);
        }
    }

    /**
     * The only place ThreadEntry objects are created; it writes their private fields directly,
     * which the enclosing class may do.
     */
    private static void iaddEntry(int depth, Object value, Collection items) {
        ThreadEntry item = new ThreadEntry();
        item.depth = depth;
        item.value = value;
        items.add(item);
    }

    public static String toString(Thread thread, int depth) {
        // Name width grows by four per depth level, followed by the priority, a six-wide daemon
        // marker and "alive" for live threads.
        String threadName = Padder.rpad(thread.getName(), 30 + (4 * depth));
        String priority = Padder.lpad(thread.getPriority(), 2);
        String type = (thread.isDaemon()) ? "daemon" : "";
        String state = (thread.isAlive()) ? "alive" : "";
        return threadName + "  " + priority + "  " + Padder.rpad(type, 6) + "  " + state;
    }

    public static String toString(ThreadGroup threadGroup, int depth) {
        String groupName = Padder.rpad(threadGroup.getName(), 30 + (4 * depth));
        // Groups show their maximum priority and have no alive flag.
        String priority = Padder.lpad(threadGroup.getMaxPriority(), 2);
        String type = (threadGroup.isDaemon()) ? "daemon" : "";
        return groupName + "  " + priority + "  " + type;
    }

    /**
     * Each property becomes an indented "name = value" line via getSystemProperty; a property this
     * JVM does not define prints with an empty value.
     */
    public static String getStandardSystemProperties() {
        String properties = "Standard System Properties:\n";
        properties += getSystemProperty("java.version");
        properties += getSystemProperty("java.vendor");
        properties += getSystemProperty("java.vendor.url");
        properties += getSystemProperty("java.home");
        properties += getSystemProperty("java.vm.specification.version");
        properties += getSystemProperty("java.vm.specification.vendor");
        properties += getSystemProperty("java.vm.specification.name");
        properties += getSystemProperty("java.vm.version");
        properties += getSystemProperty("java.vm.vendor");
        properties += getSystemProperty("java.vm.name");
        properties += getSystemProperty("java.specification.version");
        properties += getSystemProperty("java.specification.vendor");
        properties += getSystemProperty("java.specification.name");
        properties += getSystemProperty("java.class.version");
        properties += getSystemProperty("java.class.path");
        properties += getSystemProperty("java.library.path");
        properties += getSystemProperty("java.io.tmpdir");
        properties += getSystemProperty("java.compiler");
        properties += getSystemProperty("java.ext.dirs");
        properties += getSystemProperty("os.name");
        properties += getSystemProperty("os.arch");
        properties += getSystemProperty("os.version");
        properties += getSystemProperty("file.separator");
        properties += getSystemProperty("path.separator");
        properties += getSystemProperty("line.separator");
        properties += getSystemProperty("user.name");
        properties += getSystemProperty("user.home");
        properties += getSystemProperty("user.dir");
        return properties;
    }

    public static String getAllSystemProperties() {
        String properties = "System Properties:\n";
        Properties sysprops = System.getProperties();

        // Mostrar en orden alfabético las propiedades de sistema
        Enumeration systemPropertyNames = sysprops.propertyNames();
        // The TreeMap sorts names in natural String order, so uppercase names precede lowercase
        // ones; only its keys are read.
        SortedMap sortedPropertyNames = new TreeMap();
        while (systemPropertyNames.hasMoreElements()) {
            String systemPropertyName = (String) systemPropertyNames.nextElement();
            // propertyNames also yields names that are defined only in the defaults of the system
            // properties.
            sortedPropertyNames.put(systemPropertyName, systemPropertyName);
        }
        for (Iterator sortedNames = sortedPropertyNames.keySet().iterator(); sortedNames.hasNext();) {
            String systemPropertyName = (String) sortedNames.next();
            properties += getSystemProperty(systemPropertyName);
        }
        return properties;
    }

    private static String getSystemProperty(String propertyName) {
        String propertyValue = System.getProperty(propertyName);
        if (propertyValue == null) {
            propertyValue = "";
        }
        // Line breaks and tabs become two-character escapes so each property stays on one line; a
        // line.separator holding a line feed prints as a backslash and n. The regex replacement
        // needs a doubled backslash, hence four in the literal.
        propertyValue = propertyValue.replaceAll("\r", "\\\\r");
        propertyValue = propertyValue.replaceAll("\n", "\\\\n");
        propertyValue = propertyValue.replaceAll("\t", "\\\\t");
        return "    " + propertyName + " = " + propertyValue + "\n";
    }

    /**
     * The percentage uses the sizes after truncation to KB: for example 51200 KB free of 204800 KB
     * total prints 25.00%. max is the heap limit, while total is what is currently reserved.
     */
    public static String memoryReport() {
        // Recuperar la instancia actual
        Runtime rt = Runtime.getRuntime();

        // Memoria máxima
        long vmMax = sizeInKB(rt.maxMemory());

        // Memoria total
        long vmSize = sizeInKB(rt.totalMemory());

        // Memoria disponible
        long vmFree = sizeInKB(rt.freeMemory());

        // Porcentaje disponible
        double vmPercentage = 100.0 * (double) vmFree / (double) vmSize;

        // Formato para mostrar el porcentaje
        DecimalFormat pf = new DecimalFormat("##0.00");

        // Armar el reporte
        String s = "Memory Report: " + "free = " + vmFree + " KB" + " (" + pf.format(vmPercentage) + "%), " + "total = " + vmSize
                + " KB, " + "max = " + vmMax + " KB.";

        // Retornar el reporte
        return s;
    }

    private static long sizeInKB(long size) {
        return size / ONE_KILOBYTE;
    }

    /**
     * Entry of getThreadsTree: value holds a Thread or a ThreadGroup, and depth is 0 for the root
     * group. The private constructor leaves creation to iaddEntry.
     */
    public static class ThreadEntry {

        private int depth;
        private Object value;

        private ThreadEntry() {
        }

        public int getDepth() {
            return depth;
        }

        public Object getValue() {
            return value;
        }

        public boolean isThread() {
            return (value instanceof Thread);
        }

        public boolean isThreadGroup() {
            return (value instanceof ThreadGroup);
        }

        /**
         * These getters cast without checking, so the other kind throws ClassCastException;
         * printThreadsTree calls isThread before casting.
         */
        public Thread getThread() {
            return (Thread) value;
        }

        public ThreadGroup getThreadGroup() {
            return (ThreadGroup) value;
        }
    }

    /**
     * Prints both property reports and starts a thread that sleeps four seconds. It shows the tree
     * while that thread runs, joins it, shows the tree again, then prints the memory report.
     */
    public static void main(String args[]) {
        // Mostrar las propiedades de sistema
        System.out.println(getStandardSystemProperties());
        System.out.println(getAllSystemProperties());

        // Crear un hilo de prueba
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException ex) {
                }
            }
        });
        // Named before start so the generated name already appears in the first listing.
        t.setName(giveThreadName("Test"));
        t.start();

        // Mostrar el árbol de grupos de threads y threads
        printThreadsTree();

        // Esperar a que finalice
        System.out.println("------------------------------------------------------------");
        try {
            t.join();
        } catch (InterruptedException ex) {
        }

        // Mostrar el árbol de grupos de threads y threads
        printThreadsTree();

        // Mostrar reporte de memoria
        System.out.println("------------------------------------------------------------");
        System.out.println(memoryReport());

    }

}
