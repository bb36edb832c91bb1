package cl.solnoria.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** Convierte un texto de un <i>template</i>, el cual consta de
 *  par&aacute;metros entre llaves y precedidos de un '$'. Cada
 *  uno de estos par&aacute;metros pueden ser lleno con valores, lo que
 *  produce un nuevo texto con el valor de los par&aacute;metros.
 */
public class TextTemplate {

    /** Tamaño del buffer para leer template. */
    private static final int BUF_SIZE = 8192;

    /** The newline character.  */
    private static String newLine = System.getProperty("line.separator");

    /** Este es el que se parsea y compila. */
    private String text;

    /** Lista de parametros. */
    private List paramList = new ArrayList();

    /** Metainformacion del texto. Cada linea del texto original es un
     *  ArrayList de TextFragment. */
    private List lines = new ArrayList();

    /** Parte en que comienza el template. */
    private int baseLineNumber = 0;

    /**
     * Construye el objeto basado en un InputStream.
     */
    public TextTemplate(InputStream input) throws IOException {
        // Decodes the stream with the platform default charset.
        this(new InputStreamReader(input));
    }

    /**
     * Contruye el objeto <code>TextTemplate</code> a partir de un
     * <code>Reader</code>.
     */
    public TextTemplate(Reader reader) throws IOException {
        char[] buffer = new char[BUF_SIZE];
        int nBytes = 0;
        text = "";
        // Reads the whole text before compiling; read returns -1 at end of input.
        while ((nBytes = reader.read(buffer)) > 0)
            text += new String(buffer, 0, nBytes);
        compile();
    }

    /**
     * Compila el template y retorna el nuevo objeto.
     */
    public TextTemplate(String text) throws IOException {
        this.text = text;
        compile();
    }

    /**
     * Carga el recurso y retorna la instancia de TextTemplate.
     */
    public static TextTemplate getInstance(String resourceName)
    throws IOException {
        // A name without a leading '/' is resolved relative to this class's package.
        InputStream input = TextTemplate.class.getResourceAsStream(resourceName);
        if (input == null)
            throw new IOException("Cannot open '" + resourceName + "' resource.");
        TextTemplate textTemplate = null;
        try {
            textTemplate = new TextTemplate(input);
        } finally {
            // The stream is closed even when compiling fails.
            input.close();
        }
        return textTemplate;
    }

    /** Retorna el texto <i>template</i>. */
    public String getText() {
        return text;
    }

    /** Compila el template: lee los nombres de parametros entre
     *  "&gt;&gt;" y "&lt;&lt;" y luego compila cada linea del texto. */
    private void compile() throws IOException {
        StringReader stringReader = new StringReader(text);
        BufferedReader reader = new BufferedReader(stringReader);
        int lineNumber = 0;
        // estados
        final int NO_STARTED = 0;
        final int STARTED = 1;
        final int ENDED = 2;
        // Lines before ">>" are ignored, lines up to "<<" declare one parameter each, and the rest
        // form the body. A missing ">>" leaves the body empty, and a missing "<<" makes every
        // later line a parameter.
        int state = NO_STARTED;
        // leer todas las lineas
        lines = new ArrayList();
        String line;
        while ((line = reader.readLine()) != null) {
            lineNumber++;
            switch (state) {
            case NO_STARTED:
                if (line.equals(">>"))
                    state = STARTED;
                continue;
            case STARTED:
                if (line.equals("<<")) {
                    state = ENDED;
                    // Body line i (counting from 0) is source line baseLineNumber + i + 1, which
                    // dump() relies on.
                    baseLineNumber = lineNumber;
                    continue;
                }
                // Names are trimmed and must be non-empty and unique. Their order is the index
                // into the array passed to expand().
                String name = line.trim();
                if (name.length() == 0)
                    throw new IOException("Invalid parameter name in line " +
                                          lineNumber + ".");
                if (paramList.indexOf(name) >= 0)
                    throw new IOException("Duplicated parameter name '" + name + "' " +
                                          "in line " + lineNumber + ".");
                paramList.add(name);
                continue;
            default:
                // lineNumber counts every source line, so error messages point at the original
                // text.
                int rc = compileLine(line);
                if (rc > 0)
                    throw new IOException("Compile error " + rc + " " +
                                          "in line " + lineNumber + ".");
                continue;
            }
        } 
        reader.close();
    }

    /** Compila una linea. */
    private int compileLine(String line) {
        // lista de fragmentos
        List fragments = new ArrayList();
        // index a la linea
        int offset = 0, index;
        // largo de la linea
        int length = line.length();
        // fragmento
        TextFragment fragment = null;
        // "${" otra vez?
        while ((offset < length) && ((index = line.indexOf("${", offset)) >= 0)) {
            // si hay texto antes de "${", revisar si esta escapado
            if ((index -offset) > 0) {
                // el caracter anterior es "\"?
                char lastChar = line.charAt(index - 1);
                // Escape: "a\${b}" yields the fixed fragments "a${" and "b}". The backslash is
                // dropped and no parameter is read.
                if (lastChar == '\\') {
                    fragment = new TextFragment();
                    fragment.setType(TextFragment.FIXED_TEXT);
                    fragment.setText(line.substring(offset, index - 1) + "${");
                    fragments.add(fragment);
                    offset = index + 2;
                    continue;
                }
            }
            // hay algo mas para buscar e indexar "}"?
            if ((index + 2) >= length)
                return 101;
            // Error codes: 101 means "${" at end of line, 102 no closing "}", 103 an empty name,
            // and 104 a name not declared. The name is not trimmed, so "${ x}" does not match "x".
            int endIndex = line.indexOf("}", index + 2);
            if (endIndex == -1)
                return 102;
            if (endIndex == (index + 2))
                return 103;
            String parameterName = line.substring(index + 2, endIndex);
            int paramNumber = paramList.indexOf(parameterName);
            if (paramNumber == -1)
                return 104;
            // segmento de texto fijo. En caso de no ser nulo lo incluye
            // como parte
            if ((index - offset) > 0) {
                // Text before the parameter becomes its own fragment only when non-empty.
                fragment = new TextFragment();
                fragment.setType(TextFragment.FIXED_TEXT);
                fragment.setText(line.substring(offset, index));
                fragments.add(fragment);
            }
            // segmento variable.
            fragment = new TextFragment();
            fragment.setType(TextFragment.SIMPLE_VARIABLE_TEXT);
            fragment.setParamNumber(paramNumber);
            fragments.add(fragment);
            // nuevo offset.
            offset = endIndex + 1;
        }
        // ¿le queda algo al final? en caso positivo incluirlo.
        if (offset < length) {
            fragment = new TextFragment();
            fragment.setType(TextFragment.FIXED_TEXT);
            fragment.setText(line.substring(offset));
            fragments.add(fragment);
        }
        // Every body line gets a fragment list, even an empty one, so blank lines survive
        // expansion.
        lines.add(fragments);
        return 0;
    }

    /** Plancha (<i>dump</i>) el texto de template correctamente
     *  compilado. */
    public void dump() {
        int lineNumber = baseLineNumber;
        // plancha el texto del template.
        System.out.println("Dump:");
        // plancha todas las lineas de un template compilado
        for (int i = 0; i < lines.size(); i++) {
            List fragments = (List) lines.get(i);
            // muestra el numero de linea
            System.out.println("    " + Padder.lpad(++lineNumber, 4, '0') + ":");
            // muestra todos los fragmentos de cada linea.
            for (int j = 0; j < fragments.size(); j++) {
                TextFragment fragment = (TextFragment)fragments.get(j);
                // Texto fijo?
                if (fragment.getType() == TextFragment.FIXED_TEXT) {
                    System.out.println("\t\tType      : TEXT");
                    System.out.println("\t\tText      : |" + fragment.getText() + "|");
                    System.out.println();
                } else {
                    // fragment.getType() == TextFragment.SIMPLE_VARIABLE_TEXT)
                    int paramNumber = fragment.getParamNumber();
                    String paramName = (String) paramList.get(paramNumber);
                    System.out.println("\t\tType      : SIMPLE_VARIABLE_TEXT");
                    System.out.println("\t\tParam No  : " + paramNumber);
                    System.out.println("\t\tParam Name: " + paramName);
                    System.out.println();
                }
            }
        }
    }

    /** Expande un <i>template</i> usando los parametros entregados. El
     *  texto <code>&lt;NULL&gt;</code> es la representaci&oacute;n
     *  predefinida para representar un parametro que es nulo. */
    public String expand(Object[] parms) {
        // The array must hold exactly one value per declared parameter, in declaration order, or
        // IllegalArgumentException is thrown.
        return expand(parms, "<NULL>");
    }

    /** Expande un <i>template</i> usando los parametros
     *  entregados. */
    public String expand(Object[] parms, String nullValue) {
        // verficar cantidad de parametros.
        if (parms.length != paramList.size())
            throw new IllegalArgumentException("Few many parameters. " +
                                               paramList.size() +
                                               " parameters were expected.");
        // texto a formar
        String expandedText = "", line;
        // linea a formar
        for (int i = 0; i < lines.size(); i++) {
            // Each body line is followed by line.separator, including the last. Example: parameter
            // "name" and body "Hola ${name}!" expand {"mundo"} to "Hola mundo!" plus a line
            // separator.
            List fragments = (List) lines.get(i);
            line = "";
            // fragmento fijo o variable?
            for (int j = 0; j < fragments.size(); j++) {
                TextFragment fragment = (TextFragment)fragments.get(j);
                if (fragment.getType() == TextFragment.FIXED_TEXT) {
                    line += fragment.getText();
                } else {
                    // fragment.getType() == TextFragment.SIMPLE_VARIABLE_TEXT)
                    int paramNumber = fragment.getParamNumber();
                    // A null argument is replaced by nullValue; any other value uses toString().
                    if (parms[paramNumber] != null)
                        line += parms[paramNumber].toString();
                    else
                        line += nullValue;
                }
            }
            expandedText += line + newLine;
        }
        return expandedText;
    }

    /** Contiene la informaci&oacute;n relativa al tipo y contenido de un
     *  fragmento de una linea. */
    private class TextFragment {

        /** Constante: El fragmento es de texto FIJO */
        private final static int FIXED_TEXT = 0;

        /** Constante: El fragmento es de texto VARIABLE SIMPLE */
        private final static int SIMPLE_VARIABLE_TEXT = 1;

        /** Tipo del fragmento (FIXED_TEXT o SIMPLE_VARIABLE_TEXT) */
        private int type;

        /** Texto fijo */
        private String text;

        /** Numero del parametro si es que se trata de un fragmento
         *  variable simple */
        private int paramNumber;

        /** Cambia el tipo. */
        public void setType(int type) { this.type = type; }

        /** Obtiene el tipo. */
        public int getType() { return type; }

        /** Cambia el texto para texto fijo. */
        public void setText(String text) { this.text = text; }

        /** Obtiene el texto. */
        public String getText() { return text; }

        /** Cambia el numero de parametro. */
        public void setParamNumber(int paramNumber) { this.paramNumber = paramNumber; }

        /** Obtiene el numero de parametro. */
        public int getParamNumber() { return paramNumber; }

    }

}
