package cl.solnoria.core.util;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** Recorre el stack trace de una exception o de la posici&oacute;n
 *  actual. */
public class StackTracer {

    /** Debug ? */
    private final static boolean debug =
        Boolean.getBoolean("debug") ||
        Boolean.getBoolean("StackTracer.debug");

    /** Tamaño del buffer de caracteres. */
    private final static int BUFFER_SIZE = 4096;

    /** Lector de lineas. */
    private BufferedReader reader;

    /** Contruye el objeto <code>StackTracer</code> usando la posici&oacute;n
     *  actual. */
    public StackTracer() {
        // The new exception records the frames of this constructor and its callers. Frames of
        // StackTracer itself are skipped later by class name.
        Exception e = new Exception();
        e.fillInStackTrace();
        initStackReader(e);
    }

    /** Construye el objeto <code>StackTracer</code> usando una exception
     *  arrojada. */
    public StackTracer(Throwable t) {
        initStackReader(t);
    }

    /** Lee el StackTrace a traves de un <code>CharArrayWriter</code>
     *  con el cual es posible leer mediante un
     *  <code>CharArrayReader</code>. */
    private void initStackReader(Throwable t) {
        // The full trace is printed into memory and then read back line by line. BUFFER_SIZE is
        // only the initial capacity.
        CharArrayWriter output = new CharArrayWriter(BUFFER_SIZE);
        PrintWriter writer = new PrintWriter(output);
        t.printStackTrace(writer);
        String trace = output.toString();
        writer.close();
        if (debug)
            System.out.println("StackTracer: " + trace);
        char[] buffer = trace.toCharArray();
        CharArrayReader input = new CharArrayReader(buffer);
        reader = new BufferedReader(input);
    }

    /** Lee una linea sin interpretarla. */
    public String readLine() {
        // After close() the reader is null and every call returns null.
        if (reader == null)
            return null;
        try {
            String line = reader.readLine();
            if (line != null)
                return line;
            close();
        } catch (IOException e) { close(); }
        return null;
    }

    /** Retorna la informacion del proximo item del stack trace. */
    public StackTraceElement getNextStackTraceElement() {
        if (reader == null)
            return null;
        try {
            String line;
            // leer todas las lineas.
            while ((line = reader.readLine()) != null) {
                // Only lines starting with a tab and "at " are frames. Other lines, such as the
                // message or "... n more", are skipped. "Caused by:" ends the walk, so only the
                // outermost exception's frames are returned.
                if (!line.startsWith("\tat ")) {
                    // la exception dice "Caused by:" seguido de su 
                    // StackTrace
                    if (line.startsWith("Caused by:"))
                        return close();
                    continue;
                }
                // Example: "\tat a.b.Foo.bar(Foo.java:12)" is cut to "\tat a.b.Foo.bar", giving
                // class "a.b.Foo" and method "bar". Any frame that does not fit this shape ends
                // the walk.
                int endIndex = line.indexOf("(");
                if (endIndex < 0)
                    return close();
                line = line.substring(0, endIndex);
                // indice al inicio del nombre calificado
                int beginIndex = line.lastIndexOf(" ") + 1;
                if ((beginIndex < 4) || beginIndex == line.length() - 1)
                    return close();
                // indice al punto
                int dotIndex = line.lastIndexOf(".");
                if ((dotIndex < 1) || dotIndex == line.length() - 1)
                    return close();
                // extraer el nombre de clase.
                String className = line.substring(beginIndex, dotIndex);
                // extraer nombre del metodo
                String methodName = line.substring(dotIndex + 1);
                // buscar "<init>" o "<clinit>" en el nombre del metodo.
                boolean special = false;
                // "<init>" becomes "init" with special set to true.
                if (methodName.startsWith("<")) {
                    special = true;
                    methodName = methodName.substring(1, methodName.length()-1);
                }
                // excluir los metodos de java, javax y de la propia clase
                // "StackTracer".
                if (className.startsWith("java.") ||
                        className.startsWith("javax.") ||
                        className.equals(THIS_CLASSNAME))
                    continue;
                // retornar el stack trace element
                return new StackTraceElement(className, methodName, special);
            }
        } catch (IOException ioe) { /* ignore */ }
        // cerrar el lector y retornar null.
        return close();
    }

    /** Cierra el lector. */
    public StackTraceElement close() {
        // Returns null so callers can end with "return close()". Calling it again has no further
        // effect.
        if (reader != null) {
            try { reader.close(); } catch (IOException e) { /* ignore */ }
            reader = null;
        }
        return null;
    }

    /** Nombre de la clase. */
    private final static String THIS_CLASSNAME =
        "cl.solnoria.core.util.StackTracer";

    /** Contiene informacion relativa a una posici&oacute;n
     *  atravez del stack trace. */
    public class StackTraceElement {

        /** Nombre de la clase */
        private String className;

        /** Nombre del metodo */
        private String methodName;

        /** <code>true</code> si se trata de <code>&lt;init&gt;</code>
         *  o <code>&lt;clinit&gt;</code> */
        private boolean special;

        /** Contruye el objeto <code>StackTraceElement</code>. */
        private StackTraceElement(String className,
                                  String methodName,
                                  boolean special) {
            // Only StackTracer creates these. Inside this file the name refers to this inner
            // class, not java.lang.StackTraceElement.
            this.className = className;
            this.methodName = methodName;
            this.special = special;
        }

        /** <code>getClassName</code> en <i>StackTraceElement</i>. */
        public String getClassName() { return className; }

        /** <code>getMethodName</code> en <i>StackTraceElement</i>. */
        public String getMethodName() { return methodName; }

        /** <code>true</code> si se trata de <code>&lt;init&gt;</code>
         *  o <code>&lt;clinit&gt;</code> */
        public boolean isSpecial() { return special; }

        /** Retorna un <code>String</code> representando al objeto. */
        public String toString() {
            return
                "class=" + className + " " +
                "method=" + methodName + " " +
                "special=" + special;
        }

    }

}
