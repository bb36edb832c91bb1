package cl.solnoria.core.util.swing;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * Unifica la tradicional clase JMenu con
 * la clase JPopupMenu con propósito de poder
 * unificar ambos componentes cuando, por ejemplo,
 * queremos unificar ambas componentes dentro
 * de un mismo listener.
 */

public class UnifiedMenu {

	/* tradicional menu */
	private JMenu menu = null;

	/* tradicional jpopupMenu */
	private JPopupMenu popupMenu = null;

	/**
	 * Crea un menu unificado.
	 */
	public UnifiedMenu( String label ) {
		// Both views share the label but are separate Swing trees; every change below is applied
		// to each.
		menu = new JMenu( label );

		popupMenu = new JPopupMenu( label );
		popupMenu.setBorderPainted( true );
	}

	/**
	 * Retorna el menu.
	 */
	public JMenu getMenu() {
		return menu;
	}

	/**
	 * Retorna el JPopupMenu.
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * Setea el valor mnemonic.
	 */
	public void setMnemonic( int mnemonic ) {
		menu.setMnemonic( mnemonic );
	}

	/**
	 * Agrega el item.
	 */
	public void add( CommonMenuItem item ) {
		menu.add( item.getMenuItem() );
		// Each item supplies two distinct components, because a Swing component can belong to only
		// one parent menu.
		popupMenu.add( item.getPopupItem() );
	}

	/**
	 * Agrega un separador.
	 */
	public void addSeparator() {
		menu.addSeparator();
		popupMenu.addSeparator();
	}

	/**
	 * Agrega un UnifiedMenuListener.
	 */
	public void addUnifiedMenuListener( UnifiedMenuListener listener ) {
		menu.addMenuListener( listener );
		// The listener is registered on both menus, so it receives menu and popup events alike.
		popupMenu.addPopupMenuListener( listener );
	}

	/**
	 * Remueve el UnifiedMenuListener.
	 */
	public void addRemoveUnifiedMenuListener( UnifiedMenuListener listener ) {
		// Removes from both menus; the listener must have been added through
		// addUnifiedMenuListener to be fully detached.
		menu.removeMenuListener( listener );
		popupMenu.removePopupMenuListener( listener );
	}

	/**
	 * Habilita / deshabilita ambos menus.
	 */
	public void setEnabled( boolean state ) {
		menu.setEnabled( state );
		popupMenu.setEnabled( state );
	}

} /* de UnifiedMenu */
