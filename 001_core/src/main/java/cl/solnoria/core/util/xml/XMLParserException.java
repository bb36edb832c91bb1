package cl.solnoria.core.util.xml;

/**
 * Excepcion a ser lanzada para indicar problemas
 * al momento de parsear un xml buscando propiedades.
 */
public class XMLParserException extends Exception {

	/**
	 * Constructor.
	 */
	public XMLParserException() {
		super();
	}

	/**
	 * Constructor.
	 */
	public XMLParserException( String message ) {
		// The message is used as given; callers add the document name themselves.
		super( message );
	}

}
