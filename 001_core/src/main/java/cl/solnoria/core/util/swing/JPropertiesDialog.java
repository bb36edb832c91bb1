package cl.solnoria.core.util.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Visor de propiedades modales.
 */
public class JPropertiesDialog extends JDialog {

	private static final long serialVersionUID = -3166300756820471187L;
	private JPanel          mainPanel                = new JPanel(new BorderLayout());
	private JPairedPanel    propertiesPanel          = new JPairedPanel();
	private JPanel          buttonPanel              = new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));
	private JButton         okButton                 = new JButton("OK");
	private JButton         cancelButton             = new JButton("Cancel");
	private boolean         okActioned               = false;
	/**
	 * Both lists grow in step in add(), so the same index pairs a label with its value component.
	 */
	private List            leftComponents           = new ArrayList();
	private List            rightComponents          = new ArrayList();
	
	
	/**
	 * Constructor.
	 * @param owner instancia de frame propietario de la ventana de visor.
	 * @param title t&iacute;tulo a desplegar en la propiedad.
	 */
	public JPropertiesDialog(Frame owner,String title) {
		// The dialog is always modal, so show() blocks until OK or Cancel.
		super(owner,title,true);

		// color principal:
		propertiesPanel.setBackground(Color.WHITE);
		buttonPanel.setBackground(Color.WHITE);
		mainPanel.setBackground(Color.WHITE);

		// acomodar botones:
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		okButton.setMnemonic(KeyEvent.VK_O);
		cancelButton.setMnemonic(KeyEvent.VK_C);

		// acomodar paneles:
		mainPanel.add(propertiesPanel,BorderLayout.NORTH);
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);

		// pane principal del visor de propiedades:
		setBackground(Color.WHITE);
		setContentPane(mainPanel);

		// oir eventos de los botones:
		ActionListener commonActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton)e.getSource();
				// Closing the window by other means leaves okActioned false, so it reads as a
				// cancel.
				okActioned     = (button==okButton);
				dispose();
			}
		};
		okButton.addActionListener(commonActionListener);
		cancelButton.addActionListener(commonActionListener);
		
		// botón de cancelación por defecto de la ventana:
		getRootPane().setDefaultButton(cancelButton);
	}


	/**
	 * Obtiene los componentes de la l&iacute;nea izquierda de las propiedades actuales.
	 * @return La lista de componentes izquierdos.
	 */
	public List getLeftComponents()  {
		// The live list is returned; changing it does not change the panel.
		return leftComponents;
	}
	
	
	/**
	 * Obtiene los componentes de la l&iacute;nea derecha de las propiedades actuales.
	 * @return La lista de componentes derechos.
	 */
	public List getRightComponents() {
		return rightComponents;
	}
	
	
	/**
	 * Agrega una propiedad no editable, cuyo valor es booleano.
	 * @param name  nombre de la propiedad.
	 * @param value valor de la propiedad.
	 */
	public void addProperty(String name,boolean value) {
		addProperty(name,value,false);
	}
	

	/**
	 * Agrega una propiedad, cuyo valor es booleano.
	 * @param name     nombre de la propiedad.
	 * @param value    valor de la propiedad.
	 * @param editable indica si la propiedad es editable.
	 */
	public void addProperty(String name,boolean value,boolean editable) {
		JLabel    label    = new JLabel(name);
		JCheckBox checkBox = new JCheckBox();
		checkBox.setBackground(Color.WHITE);
		checkBox.setEnabled(editable);
		checkBox.setSelected(value);
		add(label,checkBox);
	}


	/**
	 * Agrega una propiedad no editable, cuyo valor es un arreglo de cadenas de car&aacute;cteres.
	 * @param name   nombre de la propiedad.
	 * @param values valores de la propiedad.
	 */
	public void addProperty(String name,String[] values) {
		addProperty(name,values,false);
	}


	/**
	 * Agrega una propiedad, cuyo valor es un arreglo de cadenas de car&aacute;cteres.
	 * @param name     nombre de la propiedad.
	 * @param values   valores de la propiedad.
	 * @param editable indica si la propiedad es editable.
	 */
	public void addProperty(String name,String[] values,boolean editable) {
		JLabel label = new JLabel(name);
		// The editable flag is not applied to the list.
		JList  list  = new JList(values);
		Font   font  = list.getFont();
		if(font!=null) {
			font = font.deriveFont(Font.PLAIN);
			list.setFont(font);
		}
		add(label,list);
	}
	

	/**
	 * Agrega una propiedad no editable, cuyo valor es un n&uacute;mero.
	 * @param name  nombre de la propiedad.
	 * @param value valor de la propiedad.
	 */
	public void addProperty(String name,long value) {
		addProperty(name,value,false);
	}
	

	/**
	 * Agrega una propiedad, cuyo valor es un n&uacute;mero.
	 * @param name     nombre de la propiedad.
	 * @param value    valor de la propiedad.
	 * @param editable indica si la propiedad es editable.
	 */
	public void addProperty(String name,long value,boolean editable) {
		// Numbers are shown as decimal text in a text field.
		addProperty(name,String.valueOf(value),editable);
	}
	

	/**
	 * Agrega una propiedad no editable, cuyo valor es una cadenas de car&aacute;cteres.
	 * @param name  nombre de la propiedad.
	 * @param value valor de la propiedad.
	 */
	public void addProperty(String name,String value) {
		addProperty(name,value,false);
	}
	

	/**
	 * Agrega una propiedad, cuyo valor es una cadenas de car&aacute;cteres.
	 * @param name     nombre de la propiedad.
	 * @param value    valor de la propiedad.
	 * @param editable indica si la propiedad es editable.
	 */
	public void addProperty(String name,String value,boolean editable) {
		JLabel     label     = new JLabel(name);
		// The value is padded with a space on each side, so an edited field's text includes those
		// spaces.
		JTextField textField = new JTextField(" "+value+" ");
		if(!editable) {
			// Read-only fields lose their border to look like plain text.
			textField.setBorder(null);
		}
		textField.setBackground(Color.WHITE);
		textField.setEditable(editable);
		add(label,textField);
	}


	/**
	 * Agrega una propiedad.
	 * @param leftComponent  componente izquierdo de la propiedad.
	 * @param rightComponent componente derecho de la propiedad.
	 */
	public void add(JComponent leftComponent,JComponent rightComponent) {
		// Rows appear in the order they are added.
		propertiesPanel.add(leftComponent,rightComponent);

		// agregar componente a las principales listas:
		leftComponents.add(leftComponent);
		rightComponents.add(rightComponent);
	}

	
	/**
	 * Sobreescribiendo m&eacute;todo.
	 */
	public void show() {
		// empacar componentes y centrar ventana sobre ventana del due&ntilde;o:
		pack();
		// With no owner the dialog centres on the screen.
		GUIUtilities.centerOnWindow(this,getOwner());
		// setVisible(true) llama a show(), por lo que se muestra con el show() heredado.
		super.show();
	}
	

	/**
	 * Indica si la opci&oacute;n aceptaci&oacute;n del visor de propiedades fue elegida.
	 * @return <code>true</code> si la opci&oacute;n aceptaci&oacute;n fue elegida; <code>false</code> en caso contrario.
	 */
	public boolean wasOkActioned() {
		return okActioned;
	}
	
	
	/**
	 * Indica si la opci&oacute; cancelaci&oacute;n del visor de propiedades fue elegida.
	 * @return <code>true</code> si la opci&oacute;n cancelaci&oacute;n fue elegida; <code>false</code> en caso contrario.
	 */
	public boolean wasCancelActioned() {
		// Any close other than OK, including the window's close box, counts as cancel.
		return !wasOkActioned();
	}

}
