package cl.solnoria.core.util.TO;

import cl.solnoria.core.business.TO.TransferObject;

/**
 * Interfaz base para cualquier TO (Transfer Object) de Response.
 *
 */
public interface ResponseTO extends TransferObject {

}
