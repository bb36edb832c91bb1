package cl.solnoria.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lector de tokens.
 * <p>
 * Dado un archivo de  entrada construido seg& uacute;n  el patr&oacute;n:
 * <pre>
 *   TRX NOMBRE_TRX TIPO TIPO_INVOCACION NOMBRE_CLASE
 *   DEF status RC_PACKING=*
 *   DEF _piece$_seq RC_PACKING=*
 *   DEF _private RC_PACKING=* RC_SAP=*
 *
 *   TRX NOMBRE_TRX TIPO TIPO_INVOCACION NOMBRE_CLASE
 * </pre>
 * Se obtienen los tokens de una linea por llamada. Un token esta formado por elementos
 * separado por espacios o tabs o ambos.
 * Si una linea parte con el caracter '#', corresponde a
 * una linea comentada y se ignora.
 * <p>
 * Los tokens se separan u obtienen mediante un
 * delimitador que es configurado con setTokenSeparator. El separador predeterminado
 * es una combinación de espacios y tabs.
 * <p>
 * Si el archivo de entrada tiene el siguiente contenido:
 * <pre>
 * Juan         Perez Gonzalez     alfa @
 * 4 de agosto  del       1970 @
 * lunes 19                @
 * </pre>
 * Donde el separa en tokens es un espacio en blanco y @ representa un retorno
 * de carro, el comportamiento del parser seria:
 * <pre>
 * t1 = parser.getTokens()
 *
 *     t1[0] = ["Juan"]
 *     t1[1] = ["Perez"]
 *     t1[2] = ["Gonzalez"]
 *     t1[3] = ["alfa"]
 *
 * t6 = parser.getTokens()
 *
 *     t6[0] = ["lunes"]
 *     t6[1] = ["19"]
 *
 * parser.getTokens() --&gt; null
 * </pre>
 */
public class TokenReader {
    /**
     * TABS contiene el caracter de cambio de columna  (tabulador)
     */
    public final static String TABS    = "\t";

    /**
     * BLANKS contiene espacios
     */
    public final static String BLANKS  = " ";

    /**
     * SPACES, espacios y tabs
     */
    public final static String SPACES  = " \t";

    private BufferedReader reader = null;

    private String tokenSeparator = null;

    private int lineNumber = 0;

    /**
     * Constructor
     */
    public TokenReader(BufferedReader br) {
        this.reader = br;
        this.tokenSeparator = SPACES;
        this.lineNumber = 0;
    }

    /**
     * Configura los caracteres separadores.
     * @param tokenSep caracteres que se consideran separadores de tokens, pueden combinarse
     */
    public void setTokenSeparator(String tokenSep) {
        this.tokenSeparator = tokenSep;
    }

    /**
     * Obtiene los tokens de la linea actual. Los tokens se separan segun los caracteres
     * configurados mediante setTokenSeparator.
     * @return array de strings con los tokens de en la linea actual, o null al final del archivo.
     */
    public String[] getTokens() throws IOException {
        List tokens = new ArrayList();
        String line = null;
        // Comment lines are skipped but still counted, so getLineNumber stays aligned with the
        // physical file line. Only a '#' in the first column marks a comment; a line starting with
        // spaces then '#' is tokenized.
        while (((line = this.reader.readLine()) != null) && (line.length() > 0) && (line.charAt(0) == '#')) {
            lineNumber++;
        }
        // End of input is the only case that returns null; an empty line returns an empty array,
        // so callers must not treat a zero-length result as end of file.
        if (line == null)
            return null;
        // Counts the line just returned, making the number one-based: after the first data line it
        // is 1.
        lineNumber++;

        int pos = 0;
        // Alternates two scans: collect non-separator characters into a token, then skip a run of
        // separators. Runs like "a  \t b" therefore give exactly two tokens.
        while (pos < line.length()) {
            String token = "";
            while (pos < line.length()) {
                char ch = line.charAt(pos);
                // Each character of tokenSeparator is a separator on its own, not the whole string
                // as a unit, so " \t" means space or tab.
                if (this.tokenSeparator.indexOf(ch) != -1)
                    break;
                token += ch;
                pos++;
            }
            // A line starting with separators yields an empty first token here; it is dropped so
            // no empty strings reach the result.
            if (token.length() > 0)
                tokens.add(token);
            while (pos < line.length()) {
                char ch = line.charAt(pos);
                if (this.tokenSeparator.indexOf(ch) < 0)
                    break;
                pos++;
            }
        }
        return (String[]) tokens.toArray(new String[0]);
    }

    /**
     * Obtiene linea actual del archivo.
     * @return lineNumber El numero de linea actual del lector de tokens.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Dump de los tokens del archivo
     * @throws IOException
     */
    public void dump() throws IOException {
        dump(System.out);
    }
    /**
     * Dump de los tokens del archivo a un stream
     * @param out salida
     * @throws IOException
     */
    public void dump(PrintStream out) throws IOException {
        dump(out, "[", "]");
    }
    /**
     * Dump de los tokens del archivo a un stream. Separador configurable    
     * @param out salida
     * @param openSeparator caracter iinicio de liste
     * @param closeSeparator caracter fin de lista
     * @throws IOException
     * @doc.ejemplo dump(System.out,"[","]");
     */
    public void dump(PrintStream out, String openSeparator, String closeSeparator) throws IOException {
        String [] tokens;
        // Consumes the reader to the end; after a dump, getTokens returns null and the line count
        // reflects the whole file.
        while ((tokens = getTokens()) != null) {
            out.print(">> ");
            for (int i = 0; i < tokens.length; i++) {
                out.print(openSeparator + tokens[i] + closeSeparator + " ");
            }
            out.println();
        }
    }
}
