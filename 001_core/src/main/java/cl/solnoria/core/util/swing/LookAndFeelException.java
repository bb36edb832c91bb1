package cl.solnoria.core.util.swing;

/**
 * Excepcion a ser lanzada para indicar problemas
 * al momento de cargar un look and feel.
 */
public class LookAndFeelException extends Exception {

	/**
	 * Constructor.
	 */
	public LookAndFeelException() {
		// No message and no cause.
		super();
	}

	/**
	 * Constructor.
	 */
	public LookAndFeelException( Exception e ) {
		// Keeps the given exception as the cause.
		super( e );
	}
}
