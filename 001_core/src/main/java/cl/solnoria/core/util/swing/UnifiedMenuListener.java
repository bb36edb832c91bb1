package cl.solnoria.core.util.swing;

import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuListener;

/**
 * Unifica MenuListener y PopupMenuListener.
 * Esta interface simplemente agrega una misma capa funcional para
 * manejar ambas interfaces, de esta forma el usuario
 * puede implementar un UnifiedMenuListener y trabajar con el
 * por medio de una sola interface.
 */

public interface UnifiedMenuListener extends MenuListener, PopupMenuListener {
}
