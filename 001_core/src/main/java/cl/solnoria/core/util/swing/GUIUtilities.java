package cl.solnoria.core.util.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Útiles para la GUI.
 */
public class GUIUtilities {

	/**
	 * Only static utilities; not meant to be instantiated.
	 */
	private GUIUtilities() {
	}
	

	////////////////////////////////////////////////////////////////////////////////////
	// Apariencia:
	////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Indica si el &quot;look and feel&quot; multiplataforma es soportado.
	 */
	public static boolean isCrossPlatformLookAndFeelSupported() {
		final String CROSS_PLATFORM_LAF = UIManager.getCrossPlatformLookAndFeelClassName();
		return isLookAndFeelSupported(CROSS_PLATFORM_LAF);
	}


	/**
	 * Indica si el &quot;look and feel&quot; por defecto del sistema es soportado.
	 */
	public static boolean isSystemLookAndFeelSupported() {
		final String SYSTEM_LAF = UIManager.getSystemLookAndFeelClassName();
		return isLookAndFeelSupported(SYSTEM_LAF);
	}
	

	/**
	 * Indica si un &quot;look and feel&quot; espec&iacute;ficado est&aacute; soportado.
	 * @param LookAndFeelClassName nombre de la clase de apariencia a verificar.
	 */
	public static boolean isLookAndFeelSupported(String LookAndFeelClassName) {
		// The match is exact on the fully qualified class name against the installed
		// look-and-feels.
		UIManager.LookAndFeelInfo[] lookAndFeelInfo = UIManager.getInstalledLookAndFeels();
		for(int i=0; i<lookAndFeelInfo.length; i++) {
			String className = lookAndFeelInfo[i].getClassName();
			if(className.equals(LookAndFeelClassName)) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Establece el &quot;look and feel&quot; multiplataforma.
	 */
	public static void setCrossPlatformLookAndFeel() throws LookAndFeelException {
		final String CROSS_PLATFORM_LAF = UIManager.getCrossPlatformLookAndFeelClassName();
		setLookAndFeel(CROSS_PLATFORM_LAF);
	}


	/**
	 * Establece el &quot;look and feel&quot; por defecto del sistema.
	 */
	public static void setSystemLookAndFeel() throws LookAndFeelException {
		final String SYSTEM_LAF = UIManager.getSystemLookAndFeelClassName();
		setLookAndFeel(SYSTEM_LAF);
	}

	
	/**
	 * Establece un &quot;look and feel&quot; espec&iacute;ficado.
	 * @param LookAndFeelClassName nombre de la clase de apariencia a abrir.
	 */
	public static void setLookAndFeel(String LookAndFeelClassName)
		throws LookAndFeelException {
		try {
			UIManager.setLookAndFeel(LookAndFeelClassName);
		}
		catch(Exception e) {
			// Every failure from UIManager, such as a missing or unsupported class, is reported as
			// a LookAndFeelException carrying the cause.
			throw new LookAndFeelException(e);
		}
	}


	/**
	 * Indica si el &quot;look and feel&quot; provee decoraci&oacute;n de ventanas.
	 */
	public static boolean isWindowDecorationsSupported() {
		// The answer is about the look-and-feel installed right now, so it can change after a
		// setLookAndFeel call.
		return UIManager.getLookAndFeel().getSupportsWindowDecorations();
	}
	
	



	////////////////////////////////////////////////////////////////////////////////////
	// Realización de componentes de la GUI
	////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Obtiene el ancho de la pantalla virtual.
	 */
	public static int getScreenWidth() {
		return Toolkit.getDefaultToolkit().getScreenSize().width;
	}


	/**
	 * Obtiene el alto de la pantalla virtual.
	 */
	public static int getScreenHeight() {
		return Toolkit.getDefaultToolkit().getScreenSize().height;
	}
	
	
	/**
	 * Centra un window sobre la pantalla.
	 * @param window ventana a centrar.
	 */
	public static void centerOnScreen(Window window) {
		// Centring uses the screen size of the default toolkit; a window wider than the screen
		// gets a negative x.
		int x = (getScreenWidth()  - window.getWidth() )/2;
		int y = (getScreenHeight() - window.getHeight())/2;
		window.setLocation(x,y);
	}
	
	
	/**
	 * Centra un window sobre un window de referencia.
	 * @param window          ventana a centrar sobre el window de referencia.
	 * @param referenceWindow ventana de referencia.
	 */
	public static void centerOnWindow(Window window,Window referenceWindow) {
		if(referenceWindow==null) {
			centerOnScreen(window);
		}
		else {
			// Passing null makes getLocation allocate a new Point instead of filling an existing
			// one.
			Point origin = referenceWindow.getLocation(null);
			int x = origin.x;
			int y = origin.y;
			// Example: a 400-wide reference at x=100 and a 200-wide window give x = 100 +
			// (400-200)/2 = 200.
			x+=(referenceWindow.getWidth() - window.getWidth() )/2;
			y+=(referenceWindow.getHeight()- window.getHeight())/2;
			window.setLocation(x,y);
		}
	}


	/**
	 * Ajusta la altura de un componente de manera que sea la misma que otro.
	 * @param leftComponent  componente a alterar.
	 * @param rightComponent componente de referencia.
	 */
	public static void mateHeight(JComponent leftComponent,JComponent rightComponent) {
		// Height is copied for both the preferred and maximum sizes so layouts that honour the
		// maximum also keep the two components matched.
		Dimension leftDimension  = leftComponent.getPreferredSize();
		Dimension rightDimension = rightComponent.getPreferredSize();
		// Only the height changes; the left component keeps its own width.
		leftDimension.height     = rightDimension.height;
		leftComponent.setPreferredSize(leftDimension);

		// maximun dimension:
		leftDimension            = leftComponent.getMaximumSize();
		rightDimension           = rightComponent.getMaximumSize();
		leftDimension.height     = rightDimension.height;
		leftComponent.setMaximumSize(leftDimension);
	}


	/**
	 * Ajusta el ancho de un componente de manera que sea el mismo que otro.
	 * @param leftComponent  componente a alterar.
	 * @param rightComponent componente de referencia.
	 */
	public static void mateWidth(JComponent leftComponent,JComponent rightComponent) {
		Dimension leftDimension  = leftComponent.getPreferredSize();
		Dimension rightDimension = rightComponent.getPreferredSize();
		// Only the width changes; the left component keeps its own height.
		leftDimension.width      = rightDimension.width;
		leftComponent.setPreferredSize(leftDimension);

		// maximun dimension:
		leftDimension            = leftComponent.getMaximumSize();
		rightDimension           = rightComponent.getMaximumSize();
		leftDimension.width      = rightDimension.width;
		leftComponent.setMaximumSize(leftDimension);
	}


	/**
	 * Escucha la tecla escape y dispensa el window cuando &eacute;sta es pulsada.
	 * @param window donde se establecer&aacute; el oyente para la tecla escape.
	 */		
	public static void setWindowEscapeKey(final Window window) {
		KeyListener keyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// keyReleased is used, so the window closes when Escape is released, not when it
				// is pressed.
				if(e.getKeyCode()==KeyEvent.VK_ESCAPE) {
					window.dispose();
				}
			}
		};
		// The listener is attached to the window's descendants, not to the window itself, so at
		// least one component must hold focus for Escape to work.
		setKeyListener(window,keyListener);
	}

	
	/*
	 * Establece un oyente de teclas para cada componente de una ventana.
	 * @param container   contenedor en donde se establecen los oyentes de teclas.
	 * @param keyListener oyente de teclas a establecer.
	 */
	private static void setKeyListener(Container container,KeyListener keyListener) {
		// Components added after this call get no listener.
		Component[] components = container.getComponents();
		for(int i=0; i<components.length; i++) {
			// Recursion reaches nested containers first; containers themselves also receive the
			// listener.
			if(components[i] instanceof Container) {
				setKeyListener((Container)components[i],keyListener);
			}
			components[i].addKeyListener(keyListener);
		}		
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////
	// El portapapeles
	////////////////////////////////////////////////////////////////////////////////////
	

	/**
	 * Obtiene el texto actual en el portapapeles del sistema.
	 * @return Una cadena de car&aacute;ctres si existe texto en el portapapeles;
	 *         <code>null</code> en caso contrario.
	 */		
	public static String getTextFromClipboard() {
		DataFlavor dataFlavor = new DataFlavor(java.lang.String.class,"text/plain");        
		String   text         = null;
		Toolkit  toolkit      = Toolkit.getDefaultToolkit();
		Clipboard clipboard   = toolkit.getSystemClipboard();

		try {
			// The requestor argument passed here is always null.
			Transferable transfer = clipboard.getContents(text);
			text = (String)transfer.getTransferData(dataFlavor);
		}
		catch(Exception e) {
			// no text in clipboard...
		}
		return text;
	}
	

	
	////////////////////////////////////////////////////////////////////////////////////
	// Cajas de diálogos...
	////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Muestra una caja de mensaje de error.
	 * @param parentComponent componente principal desde donde se muestra la caja de mensaje.
	 * @param errorMessage    informaci&oacute;n de error a mostrar en la caja de mensaje.
	 */
	public static void showErrorMessage(Component parentComponent,String errorMessage) {
		showMessage(parentComponent,errorMessage,JOptionPane.ERROR_MESSAGE);
	}


	/**
	 * Muestra una caja de mensajes de informaci&oacute;n.
	 * @param parentComponent  componente principal desde donde se muestra la caja de mensaje.
	 * @param infoMessage mensaje a desplegar en la caja de mensaje.
	 */
	public static void showInformationMessage(Component parentComponent,String infoMessage) {
		showMessage(parentComponent,infoMessage,JOptionPane.INFORMATION_MESSAGE);
	}


	/**
	 * Muestra una caja de mensaje con una advertencia.
	 * @param parentComponent   componente principal desde donde se muestra la caja de mensaje.
	 * @param warningMessage informaci&oacute;n de advertencia a mostrar en la caja de mensaje.
	 */
	public static void showWarningMessage(Component parentComponent,String warningMessage) {
		showMessage(parentComponent,warningMessage,JOptionPane.WARNING_MESSAGE);
	}


	/**
	 * Muestra una caja de mensaje.
	 * La caja de mensaje es mostrada en el centro del componente principal si &eacute;ste est&aacute; definido; sino,
	 * &eacute;ste es centrado en la pantalla.
	 * @param parentComponent componente principal desde donde se muestra la caja de mensaje.
	 * @param message         informaci&oacute;n a mostrar en la caja de mensaje.
	 * @param messageType     tipo de mensaje, v&eacute;ase {@link JOptionPane}, por ejemplo,
	 *                        {@link JOptionPane#ERROR_MESSAGE}, {@link JOptionPane#INFORMATION_MESSAGE},
	 *                        {@link JOptionPane#WARNING_MESSAGE}, &eacute;tc.
	 */
	public static void showMessage(Component parentComponent,String message,int messageType) {
		// identificar tipo de mensaje:
		String messageTitle = "";
		// Any other message type leaves the title blank, giving " Message".
		switch(messageType) {
			case JOptionPane.ERROR_MESSAGE:
				messageTitle = "Error ";
				break;
			case JOptionPane.INFORMATION_MESSAGE:
				messageTitle = "Information";
				break;
			case JOptionPane.WARNING_MESSAGE:
				messageTitle = "Warning";
				break;
		}

		// crear y mostrar panel de opciones:
		JOptionPane optionPane = new JOptionPane(message,messageType,JOptionPane.DEFAULT_OPTION);
		JDialog dialog = optionPane.createDialog(parentComponent,messageTitle+" Message");
		dialog.setModal(true);
		// createDialog already centred the dialog on any other component.
		if(parentComponent==null || parentComponent instanceof Window) {
			centerOnWindow(dialog,(Window)parentComponent);
		}
		// sin wants input y sin no option types...
		dialog.setVisible(true);
		dialog.dispose();
	}
	

	/**
	 * Muestra un cuadro de di&aacute;logo con solicitud para un valor.
	 * @param parentComponent componente principal desde donde se muestra la caja de mensaje.
	 * @param title           titulo del cuadro de di&aacute;logo.
	 * @param message         pregunta a mostrar en el cuadro de di&aacute;logo.
	 * @param initialValue    valor inicial que se ofrece en la caja de texto.
	 * @return Una cadena de car&aacute;cteres proporcionada por el usuario; <code>null</code> si se dio cancel en el cuadro de di&aacute;logo.
	 */
	public static String showInputDialog(Component parentComponent,String title,
	                                     String message,String initialValue) {
		JOptionPane optionPane = new JOptionPane(message,JOptionPane.QUESTION_MESSAGE);
		JDialog dialog = optionPane.createDialog(parentComponent,title);
		// Input options are set after createDialog, before the dialog is shown.
		optionPane.setWantsInput(true);
		optionPane.setInitialSelectionValue(initialValue);
		optionPane.setOptionType(JOptionPane.OK_CANCEL_OPTION);
		dialog.setVisible(true);
		dialog.dispose();
		String inputValue = (String)optionPane.getInputValue();

		// When the dialog is closed without input, getInputValue holds the UNINITIALIZED_VALUE
		// marker, which maps to null.
		if(inputValue.equals(JOptionPane.UNINITIALIZED_VALUE)) {
			return null;
		}
		else {
			return inputValue;
		}
	}


	/**
	 * Despliega una caja de di&aacute;logo de confirmaci&oacute;n.
	 * @param parentComponent componente desde donde aparece el cuadro de di&aacute;logo.
	 * @param title           titulo del cuadro de di&aacute;logo.
	 * @param message         pregunta a mostrar en el cuadro de di&aacute;logo.
	 * @return <code>true</code> si la opci&oacute;n confirmada en el cuadro de di&aacute;logo fue <b>Yes</b>;
	 *         <code>false</code> en otro caso.
	 */
	public static boolean confirmQuestion(Component parentComponent,String title,String message) {
		int answer = JOptionPane.showConfirmDialog(parentComponent,message,title,JOptionPane.YES_NO_OPTION);
		// Both No and closing the dialog (CLOSED_OPTION) give false.
		if(answer==JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}

}
