package cl.solnoria.core.util;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Common send/receive contract for JMS helpers; implementations decide which operations a given
 * instance permits.
 */
public abstract class JMSHelper
{

    // ----- Send/Receive interface ---------------------------

    /**
     * Enviar mensaje JMS.
     * 
     * @param message
     *            Mensaje JMS
     * 
     * @exception JMSException
     */
    public abstract void send(Message message) throws JMSException;

    /**
     * Recibir mensaje JMS en espera.
     * 
     * @return Mensaje JMS.
     * 
     * @exception JMSException
     */
    public abstract Message receive() throws JMSException;

    /**
     * Recibir mensaje JMS.
     * 
     * @param milliseconds
     *            Número de <i>milisegundos</i> que aguarda el método a la
     *            recepción del mensaje regresar. Si el valor es <i>igual a
     *            cero</i> el método receive es <i>blocking</i> y no devuelve
     *            hasta que se pueda tomar un mensaje.
     * 
     * @return Mensaje. Valor <code><b>null</b></code> si expiró el timeout.
     * 
     * @exception JMSException
     */
    public abstract Message receive(long milliseconds) throws JMSException;

    /**
     * Cerrar contexto JMS.
     * 
     * @exception JMSException
     */
    public abstract void close() throws JMSException;

} // class JMSHelper
