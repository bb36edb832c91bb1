package cl.solnoria.core.util.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * InputStreams para leer secuencialmente los datos texto y/o archivo que
 * vienen en un pedido o respuesta MIME multipart.<P>
 *
 * Esta clase se apoya en la clase MultiPart.<P>
 *
 * Ejemplo de un flujo MIME multipart, según el sitio web:<BR>
 * "http://www.w3.org/Protocols/rfc1341/7_2_Multipart.html".<P>
 *
 * <PRE>
 *      Subject: Sample message
 *      MIME-Version: 1.0
 *      Content-type: multipart/mixed; boundary="simple 
 *      boundary"
 *
 *      This is the preamble. It is to be ignored, though it
 *      is a handy place for mail composers to include an
 *      explanatory note to non-MIME conformant readers.
 *
 *      --simple boundary
 *      
 *      This is implicitly typed plain ASCII text.
 *      It does NOT end with a linebreak.
 *      --simple boundary
 *      Content-type: text/plain; charset=us-ascii
 *
 *      This is explicitly typed plain ASCII text.
 *      It DOES end with a linebreak.
 *
 *      --simple boundary--
 *      This is the epilogue. It is also to be ignored.
 * </PRE>
 *
 */
 
public class MultiPartInputStream {
    private static final String MULTI_PART_PREFIX = "multipart/";

    private static final String MULTI_PART_BOUNDARY = "boundary=";

/**
 * Valor de retorno del método read() de la clase InputStream que implica el
 * el fin de la lectura.
 */
    private static final int END_OF_INPUT = -1;

/**
 * Tamaño del buffer de lectura desde el flujo de entrada.
 */
    private static final int BUFFER_LENGTH = 8192;

/**
 * Máximo tamaño del buffer de lectura de líneas desde el flujo MIME
 * multipart.
 */
    private static final int MAX_LINE_LENGTH = BUFFER_LENGTH * 8;

/**
 * Flujo bytes del MIME multipart.
 */
    private InputStream input;

/**
 * Largo total de bytes del flujo.
 */
    private int contentLength;

/**
 * Indicador que el flujo es MIME multipart.
 */
    private boolean isMultiPart;

/**
 * Tipo de MIME multipart: mixed, alternative, ..
 */
    private String partType;

/**
 * Frontera del MIME multiparte con dos guiones.
 */
    private String boundary;

/**
 * Frontera del MIME multiparte en bytes.
 */
    private byte[] abBoundary;

/**
 * Texto de cabecera de atributos Content-Disposition.
 */
    private String contentDispositionHeader;

/**
 * Texto de cabecera de atributos Content-Type.
 */
    private String contentTypeHeader;

/**
 * Buffer de una línea del  MIME multiparte para facilitar tratamiento de
 * marcaciones: Header y Boundary end.
 */
    private byte[] line;

/**
 * Buffer para leer desde el flujo 
 */
    private byte[] buffer;

/**
 * Tamaño de la parte del buffer que contiene bytes leídos desde el flujo.
 */
    private int bufferSize;

/**
 * Posición en el buffer del próximo byte a leer.
 */
    private int offset;

/**
 * Indicador de primera multiparte.
 */
    private boolean firstMultipart;

/**
 * Indicador de escaneo multiparte.
 */
    private boolean scanned;

/**
 * Número de bytes leído desde el flujo de entrada.
 */
    private int nReadedBytes;

/**
 * Diccionario de parámetros del formulario.
 */
    private HashMap parameters;

/**
 * Constructor de un flujo para leer el multiparte de entrada MIME.
 *
 * @param input Flujo bytes que contiene las difernetes multipart.
 * @param contentType String con los tipo, frontera y otros atributos del
 *        MIME multipart que se debe leer desde el flujo de entrada.
 * @param contentLength Largo de los bytes del flujo de entrada.
 *
 * @throws IOException Error de entrada/salida que puede ocurrir al momento
 *         de establecer el MIME multipart.
 */
    public MultiPartInputStream(InputStream input, String contentType, 
        int contentLength) throws IOException {
        line = new byte[MAX_LINE_LENGTH];
        buffer = new byte[BUFFER_LENGTH];
        firstMultipart = true;
        // Setting offset equal to bufferSize makes the first endOfInput() call fill the buffer
        // from the stream before any byte is read.
        bufferSize = BUFFER_LENGTH;
        offset = bufferSize;
        parameters = new HashMap();
        this.input = input;
        this.contentLength = contentLength;
        // Only a content type beginning with "multipart/" is parsed further; otherwise partType
        // and boundary stay null and check() below rejects the stream.
        isMultiPart = contentType.startsWith(MULTI_PART_PREFIX);
        if (isMultiPart) {
            int index = contentType.indexOf(";");
            // The semicolon must come after a non-empty subtype. For "multipart/form-data;
            // boundary=abc" the part type becomes "form-data".
            if (index > MULTI_PART_PREFIX.length()) {
                partType = contentType.substring(MULTI_PART_PREFIX.length(),
                    index);
                int boundaryIndex = contentType.indexOf(MULTI_PART_BOUNDARY);
                // The boundary parameter is honoured only after the first semicolon. Everything
                // after "boundary=" up to the next semicolon (a boundary holds none) or the end of
                // the string is taken, without its quotes if quoted, so "boundary=abc",
                // "boundary=\"abc\"" and "boundary=abc; charset=x" give the marker "--abc".
                if (boundaryIndex > index) {
                    int offset = boundaryIndex + MULTI_PART_BOUNDARY.length();
                    int end = contentType.indexOf(';', offset);
                    boundary = contentType.substring(offset, end < 0 ? contentType.length() : end).trim();
                    if (boundary.length() > 1 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
                        boundary = boundary.substring(1, boundary.length() - 1);
                    }
                    boundary = "--" + boundary;
                    abBoundary = boundary.getBytes();
                }
                // Headers are matched by exact prefix, including the part type and the "; "
                // separator. With "form-data" this is "Content-Disposition: form-data; ", so a
                // part header written with a different case or spacing is not recognised.
                contentDispositionHeader = 
                    "Content-Disposition: " + partType + "; "; 
                contentTypeHeader = "Content-Type: ";
            }
        }
        // Must run last. It rejects a stream that is not multipart, has no subtype or boundary, or
        // has a non-positive length, so later methods can rely on boundary being non-null.
        check();
    } 

/**
 * Retorna verdadero si el flujo de entrada es un multipart mime.
 *
 * @return Indicador que revela si el flujo de entrada es multipart
 *         <CODE>true</CODE> o no es <CODE>false</CODE>
 */
    public boolean isMultiPart() {
        return isMultiPart;
    }

/**
 * Retorna verdadero si el flujo de entrada es un multipart mime del
 * tipo igual al string recibido en el parámetro.
 *
 * @param partType Tipo del multipart que se usa para comparar.
 * 
 * @return Indicador que revela si el flujo de entrada es multipart del
 *         mismo tipo recibido <CODE>true</CODE> o no <CODE>false</CODE>
 */
    public boolean isMultiPart(String partType) {
        // Comparison is case-sensitive and is false whenever no part type was parsed.
        if (this.partType != null && this.partType.equals(partType)) {
            return true;
        } else {
            return false;
        }
    }

/**
 * Retorna el tipo del multipart (mixed, alternative, ...) del flujo de
 * entrada..  Si el flujo no es multipart se retorna un <CODE>null</CODE>.
 *
 * return Cadena que contiene el tipo de multipart: mixed, alternative, ..
 *        u otro.
 */
    public String getPartType() {
        return partType;
    }

/**
 * Retorna la frontera del multipart.  Esto incluye el texto ASCII
 * que acompaña a los caracteres < -- > que se prefijan al inicio del texto
 * que define la frontera en el flujo de entrada.  La frontera marca el
 * comienzo y el fin de cada parte e indica el ambiente MIME.
 *
 * @return Texto que denota frontera del MIME muliparte.
 */
    public String getBoundary() {
        return boundary;
    }

/**
 * Retorna los datos texto o archivo asociados al parámetro de nombre
 * == <CODE>name</CODE> en un MIME multiparte.<BR>
 *
 * Si es archivo retorna un <CODE>null</CODE>; en caso contrario 
 * retorna el valor. <BR>
 *
 * Si el nombre del parámetro se repite retorna sólo el valor de la
 * última multiparte que cumple con la condición.<P>
 * 
 * La forma de un parámetro en una multiparte es:<P>
 * <PRE><CODE>
 * ----- = boundary
 * 
 * Content-Disposition: form-data; name="name"
 * 
 * value
 * 
 * ----- = boundary
 * </CODE></PRE>
 *
 * Donde:<BR>
 * <UL>
 *   <LI> name  : nombre del campo o parámetro </LI>
 *   <LI> value : valor del campo o cadena de texto o archivo </LI>
 * </UL>
 *
 * Para esta forma de parámetro el getParameter() retorna el string <CODE>value</CODE>. 
 * <P>
 * 
 * Si la parte es del tipo archivo, vienen unos atributos
 * indicando el nombre del archivo original y el tipo, con el siguiente
 * formato.<BR>
 *
 * <PRE><CODE>
 * ----- = boundary
 *
 * Content-Disposition: form-data; name="name"; filename="name_file"
 * Content-Type: 'content_type'
 *
 * contenido_binario_cifrado_en_base_64
 *
 * ----- = boundary
 * </CODE></PRE>
 *
 * Donde:<BR>
 * <UL>
 *   <LI> name  : nombre del campo o parámetro </LI>
 *   <LI> filename: nombre del archivo en el sistema cliente. </LI>
 *   <LI> Content-Type: tipo de contenido que se envía cifrado. </LI>
 * </UL>
 * 
 * Para esta forma de parte el método getFileParameter() retorna el nombre
 * del archivo <CODE>name_file</CODE>.  <P>
 * 
 * Para mejor manejo véase los métodos getFileparameter() que
 * siguen.<P>
 *
 * @param name the name of the parameter.
 * @return Retorna el valor del parámetro de nombre = <CODE>name</CODE> 
 *         recibido como parámetro en el método; o retorna un 
 *         <CODE>null</CODE> si no existe o cuando es el nombre de un 
 *         archivo.
 *
 * @throws IOException Cuando ocurre un error de entrada/salida en la lectura
 *         del MIME multiparte.
 */
    public String getParameter(String name) throws IOException {
        // Parsing happens on first access only; after that every lookup is served from the
        // parameters map.
        scan();
        MultiPart multiPart = (MultiPart) parameters.get(name);
        if (multiPart == null) {
            return null;
        }
        // "text" is the type assigned to parts that had no Content-Type header, so only plain form
        // fields return a value here.
        if (multiPart.getContentType().equals("text")) {
            return multiPart.getTextContent();
        }
        return null;
    }

/**
 * Retorna el contenido del parámetro enviado como archivo que tiene el
 * nombre del parámetro <CODE>name</CODE> igual al recibido en el primer 
 * parámetro; además, el tipo de contenido es igual al <CODE>contentType</CODE>
 * indicado en el segundo parámetro.
 *
 * @param name Nombre del parámetro.
 * @param contentType Tipo de contenido enviado como archivo.
 *
 * @return Nombre del archivo en el sistema cliente.
 *
 * @throws IOException Cuando ocurre un error de entrada/salida en la lectura
 *         del MIME multiparte.
 * 
 * @see #getFileParameter(String)
 * @see #getParameter(String)
 */
    public String getFileParameter(String name, String contentType) 
        throws IOException {
        String answer[] = getFileParameter(name);
        if (answer != null && answer[1] != null && answer[1].equals(
            contentType)) {
            return answer[0];
        }
        return null;
    }

/**
 * Retorna el contenido del parámetro enviado como archivo que tiene el
 * nombre del parámetro <CODE>name</CODE> igual al recibido como parámetro.
 * <P>
 * 
 * El array de string retornado contiene:<BR>
 * index 0/: nombre del archivo.<BR>
 * index 1/: tipo de contenido: es el mismo valor de la multiparte que tiene 
 *           el atributo Content-Type
 *
 * @param name Nombre del parámetro.
 *
 * @return El array de string que en su primer elemento contiene el nombre del 
 *         archivo en el sistema cliente; segundo elemento contiene el 
 *         contenido-tipo (Content-Type) que viene en la misma multiparte.
 *
 * @throws IOException Cuando ocurre un error de entrada/salida en la lectura
 *         del MIME multiparte.
 * 
 * @see #getFileData(String)
 * @see #getFileParameter(String, String)
 * @see #getParameter(String)
 */
    public String[] getFileParameter(String name) throws IOException {
        scan();
        MultiPart multiPart = (MultiPart) parameters.get(name);
        if (multiPart == null) {
            return null;
        }
        // File parts are recognised only by having a Content-Type header. A part with no filename
        // attribute yields a null first element.
        if (multiPart.getContentType().equals("text")) {
            return null;
        }
       
       return new String[] { 
           multiPart.getCDAttribute("filename"),
           multiPart.getContentType() 
           };
    }
 
/**
 * Retorna los datos del parámetro enviado como archivo que tenga el nombre
 * de parámetro <CODE>name</CODE> igual al recibido en el parámetro.
 *
 * @param name Nombre del parámetro.
 *
 * @return Datos bytes asociados al parámetro.
 *
 * @throws IOException Cuando ocurre un error de entrada/salida en la lectura
 *         del MIME multiparte.
 * 
 * @see #getFileParameter(String, String)
 * @see #getFileParameter(String)
 * @see #getParameter(String)
 */
    public byte[] getFileData(String name) throws IOException {
        scan();
        MultiPart multiPart = (MultiPart) parameters.get(name);
        if (multiPart == null) {
            return null;
        }
        // Unlike getParameter, this returns the content of text parts as well as file parts.
        return multiPart.getContent();
    }
 
/**
 * Lee desde el flujo las multiparte mime y guarda los que tienen el
 * atributo name de la content-Disposition en una colección de pares
 * <NOMBRE,VALOR> de contenidos del mime multiparte.
 *
 * @throws IOException Cuando ocurre un error de entrada/salida en la lectura
 *         del MIME multiparte.
 */
    private void scan() throws IOException {
        // Safe to call repeatedly. The stream is consumed once, and getMultiPart() must not be
        // used after this point because the input is closed.
        if (scanned) {
            return;
        }
        MultiPart multiPart;
        while ((multiPart = getMultiPart()) != null) {
            String name = multiPart.getCDAttribute("name");
            if (name != null) {
                // Only parts with a name attribute are kept. A repeated name overwrites the
                // earlier part, so the last one wins.
                parameters.put(name, multiPart);
            }
        }
        close();
        scanned = true;
    }
 
/**
 * Lee desde el flujo la siguiente multiparte mime.
 *
 * @return Multiparte mime con los atributos y contenidos que posee: texto o
 *         archivo.
 *
 * @throws IOException Cuando ocurre un error de entrada/salida en la lectura
 *         del MIME multiparte.
 */
    public MultiPart getMultiPart() throws IOException {
        MultiPart multiPart = new MultiPart();
        String contentType = null;
        String textLine;
        // The first line in the stream must be the opening boundary. An empty stream yields null
        // rather than an error.
        if (firstMultipart) {
            firstMultipart = false;
            if ((textLine = getTextLine()) == null) {     
                return null; // At beginning
            }
            if (!textLine.startsWith(boundary)) {
                System.err.println(
                    "MP: firstLine = |" + textLine + "|");
                System.err.println(
                    "MP: boundary  = |" + boundary + "|");
                throw new IOException(
                    "Begin multipart boundary not found.");
            }
        }
        int nHeaders = 0;
        // Header lines end at the first empty line. A header line is tested against both known
        // prefixes, and other headers are counted but ignored.
        while ((textLine = getTextLine()) != null && textLine.length() > 0) {
            nHeaders++;
            if (textLine.startsWith(contentDispositionHeader)) {
                String attributes = textLine.substring(
                    contentDispositionHeader.length());
                int offset = 0;
                int assignIndex;
                int semicolonIndex;
                // Atributos de la forma: nombre="valor"; nombre="valor" ...
                for (;(assignIndex = attributes.indexOf('=', offset)) > 0;
                    offset = semicolonIndex + 1) {
                    String name = attributes.substring(offset, 
                        assignIndex).trim();
                    int beginQuoteIndex = attributes.indexOf('"',
                        assignIndex + 1);
                    if (beginQuoteIndex <= 0) {
                        break;
                    }
                    int endQuoteIndex = attributes.indexOf('"',
                        beginQuoteIndex + 1);
                    if (endQuoteIndex <= 0) {
                        break;
                    }
                    String value = attributes.substring(beginQuoteIndex + 1,
                        endQuoteIndex);
                    multiPart.setCDAttribute(name, value);
                    semicolonIndex = attributes.indexOf(';', endQuoteIndex
                        + 1);
                    if (semicolonIndex <= 0) {
                        break;
                    }
                }
            } else if (textLine.startsWith(contentTypeHeader)) {
                contentType = textLine.substring(contentTypeHeader.length());
                multiPart.setContentType(contentType);
            }
        }
        // A call after the closing boundary finds no header lines and no further input, which is
        // the normal end of parts.
        if (textLine == null && nHeaders == 0) {
            return null; // At end
        }
        // Input ending inside the headers, or a part without any header line, is treated as
        // malformed.
        if (textLine == null || nHeaders == 0) {
            throw new IOException(
                "Unexpected end of multipart header.");
        }
        // Without Content-Type the body is decoded as text line by line. Line terminators are
        // removed and lines are rejoined with "\n", so "a\r\nb\r\n" becomes "a\nb".
        if (contentType == null) {
            multiPart.setContentType("text");
            int nLines = 0; 
            while ((textLine = getTextLine()) != null) {
                // Any line starting with the boundary ends the part, including the closing
                // "--abc--" form, because it begins with "--abc".
                if (textLine.startsWith(boundary)) {
                    return multiPart;
                }
                nLines++;
                if (nLines == 1) {
                    multiPart.addContent(textLine.getBytes());
                } else {
                    multiPart.addContent(("\n" + textLine).getBytes());
                }
            }
        } else {
            // With a Content-Type the body is copied as raw bytes, line terminators included, so
            // binary data is not altered by text decoding.
            multiPart.setContentType(contentType);
            int lineLength;
            // getLine() returns 0 only at the end of input. Reaching it here means the boundary
            // never appeared, which falls through to the exception.
            for (; (lineLength = getLine(line)) > 0;) {
                if (startsWith(line, abBoundary)) {
                    return multiPart;
                }
                multiPart.addContent(line, 0, lineLength);
                
            }
        }
        throw new IOException(
            "Multipart boundary not found.");
    }

/**
 * Vuelca al flujo salida todos los bytes contenidos en el flujo actual
 * del MIME multipart.
 *
 * @param output the OutputStream to write the data.
 *
 * @throws IOException Cuando se produce una condición Excepción IO en la  
 *         operación.
 */
    public void dump(OutputStream output) throws IOException {
        // Reads straight from the underlying stream, bypassing the line buffer. It is meant to be
        // used on a fresh instance, before any part has been parsed.
        int remainded = contentLength;
        while (remainded > 0) {
            nReadedBytes = input.read(buffer, 0, Math.min(
                BUFFER_LENGTH, remainded));
            // A stream shorter than contentLength is an error, as in getLine().
            if (nReadedBytes == END_OF_INPUT) {
                throw new IOException(
                    "Unexpected end of multipart input stream.");
            }
            output.write(buffer, 0, nReadedBytes);
            remainded -= nReadedBytes;
        }
    } 

/**
 * Cierra el flujo de entrada deshabilitando la creación y tratamiento de
 * más multiparte.
 *
 * @throws IOException En caso que ocurra un error de entrada/salida en
 *         el cierre del flujo de entrada.
 */
    public void close() throws IOException {
        // Setting input to null makes repeated close() calls harmless.
        if (input != null) {
            input.close();
            input = null;
        }
    } 

/**
 * Lee y construye una línea de texto desde el flujo de entrada.
 *
 * @return Línea de texto leída desde el flujo de entrada o un
 *         <CODE>null</CODE> al leer el caracter fin de flujo.
 *
 * @throws IOException Ocurre en lectura de caracter desde el flujo de 
 *         entrada.
 */
    private String getTextLine() throws IOException {
        // A length of 0 occurs only at the end of input; an empty text line still has length 1 or
        // 2 because of its terminator.
        int lineLength = getLine(line);
        if (lineLength == 0) {
            return null;
        }
        return getText(line, lineLength);
    }
 
/**
 * Método para procesar el texto que tiene cada línea de datos letrera
 * recibida en un buffer con un byte de fin de línea.
 *
 * @param line Arreglo bytes terminado con un fin de línea.
 * @param lineLength Largo de la línea.
 *
 * @return Línea de texto contenida en el buffer recibido como parámetro.
 */
    private String getText(byte[] line, int lineLength) {
        // Los carácteres tipo byte NewLine y CarriageReturn
        // tienen el valor 10,13 respectivamente.
        // La línea termina con <cr><lf> o sólo con <lf>.
        int endOfLineLength = lineLength >= 2 && 
            line[lineLength - 2] == 13 ? 2 : 1;
        // Decoded with the platform default charset.
        return new String(line, 0, lineLength - endOfLineLength);
    }

/**
 * Verifica que el prefijo coincida con el comienzo con los datos recibidos 
 * en el arreglo.
 *
 * En dos arreglos recibidos como parámetros ejecuta operaciones
 * sobre bytes.
 *
 * @param data Los datos que se comparan.
 * @param prefix Prefijo de lo buscado.
 *
 * @return Si el arreglo binario comienza con el prefijo busado.
 */
    private boolean startsWith(byte[] data, byte[] prefix) {
        // An empty prefix never matches. The whole array is compared from index 0, independent of
        // how many bytes the last line filled.
        if (data.length < prefix.length || prefix.length == 0) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
     }

/**
 * Verifica los datos advertidos que vienen en desde el encabezado de
 * la multiparte.  Provoca error en accesos a datos del encabezado.
 * 
 * @throws IOException cuando ocurre un error de entrada salida en el
 *      flujo.
 */
   private void check() throws IOException {
       if (!isMultiPart || partType == null || boundary == null ||
           contentLength <= 0) {
           throw new IOException("Bad established multipart input stream."); 
       }
   }

/**
 * Lee y construye una línea del MIME multipart accediendo al próximo
 * byte del flujo de entrada: por uno a la vez o por grandes trozos
 * contenidos en un buffer.
 *
 * @param line Buffer donde se construye y almacena la línea leída desde
 *        el MIME multipart.
 *
 * @return Largo de la línea leída: 0 al llegar al fin del flujo de
 *           entrada.
 *
 * @throws Excepción IO en condiciones anormales.
 */
    private int getLine(byte[] line) throws IOException {
        int offset = 0;
        // The returned length includes the terminating LF byte (10).
        while (!endOfInput() && offset < line.length) {
            byte data;
            data = read(); 
            line[offset++] = data;
            if (data == 10) { // NewLine
                return offset;
            }
        }
        // Only a clean end of input between lines counts as end of input. A last line without LF,
        // or one longer than the 65536-byte line buffer, raises an exception.
        if (endOfInput() && offset == 0) {
            return 0;
        }
        throw new IOException(
            "Unexpected end of multipart input stream.");
    }

/**
 * Indica que se ha llegado al final del buffer actual y que además
 * no hay más bytes que leer desde el flujo de entrada MIME multipart.
 *
 * @return true cuando no hay más bytes que leer desde el flujo de
 *          entrada.
 *
 * @throws Excepción IO en condiciones anormales.
 */
    private boolean endOfInput() throws IOException {
        // A refill happens only when the buffer is fully consumed. At most contentLength bytes in
        // total are read from the stream, even if more are available.
        if (offset == bufferSize && bufferSize > 0) {
            if (nReadedBytes < contentLength) {
                int remainded = contentLength - nReadedBytes;
                bufferSize = input.read(buffer, 0, Math.min(
                    BUFFER_LENGTH, remainded));
                if (bufferSize > 0) {
                    nReadedBytes += bufferSize;
                    offset = 0;
                } else {
                    // END_OF_INPUT (-1) is sticky: once set, the bufferSize > 0 test prevents any
                    // further read from the stream.
                    bufferSize = END_OF_INPUT;
               }
            } else {
              bufferSize = END_OF_INPUT;
            }
        }
        if (bufferSize == END_OF_INPUT) {
            return true;
        }
        return false;
    }

/**
 * Lee el próximo byte desde el buffer en curso.
 *
 * @return Próximo byte del buffer.
 */
    private byte read() {
        // Precondition: endOfInput() returned false, so offset is inside the filled part of the
        // buffer.
        return buffer[offset++];
    }

/**
 * Lista las partes de un archivo MIME multipart o vuelca su contenido al
 * archivo "multipart.dump".
 */
    public static void main(String[] args) {
        // Two arguments list the parts; a third argument of any value switches to dumping the raw
        // bytes into "multipart.dump".
        if (args.length != 2 && args.length != 3) {
            System.err.println("usage: <fileName> <contentType> [dump]");
            System.exit(1);
        }
        String fileName = args[0];
        String contentType = args[1];
        boolean dump = (args.length == 3);
        File file = new File(fileName);
        // The file length is narrowed to int, so files over 2 GB do not keep their true length.
        int contentLength = (int) file.length();
        MultiPartInputStream input = null;
        FileInputStream fileInput = null;
        FileOutputStream output = null;
        try {
            fileInput = new FileInputStream(fileName);
            input = new MultiPartInputStream(
                fileInput, contentType, contentLength);
            if (!dump) {
                MultiPart multiPart;
                // Parts are read one by one here instead of through scan(), so unnamed parts are
                // listed too.
                while ((multiPart = input.getMultiPart()) != null) {
                    String multiPartContentType = multiPart.getContentType();
                    System.out.print(multiPartContentType + " ");
                    if (multiPartContentType.equals("text")) {          
                        String name = multiPart.getCDAttribute("name");
                        String text = multiPart.getTextContent();
                        System.out.println(name + " = |" + text + "|");
                    } else {
                        String name = multiPart.getCDAttribute("name");
                        fileName = multiPart.getCDAttribute("filename");
                        System.out.println("name = " + name + " "
                            + "filename = |" + fileName + "|");
                    }
                }
            } else {
                output = new FileOutputStream("multipart.dump");
                input.dump(output);
            }
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                     input.close();
                } catch(IOException e) {
                }
            } else if (fileInput != null) {
                try {
                     fileInput.close();
                } catch(IOException e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch(IOException e) {
                }
            }
        }
    }
}
