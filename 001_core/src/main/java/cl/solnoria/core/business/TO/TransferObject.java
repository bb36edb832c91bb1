/*
 * A method-free marker whose only requirement on implementers is Serializable.
 */
package cl.solnoria.core.business.TO;

import java.io.Serializable;

public interface TransferObject extends Serializable {
}
