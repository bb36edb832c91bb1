package cl.solnoria.core.util;

import java.io.IOException;
import java.io.Serializable;

/**
 * Abstraction of a special object that can be used to interchange
 * Serializable objects such as command results.<p>
 *
 * The TransferChannel object can be used for build client agents
 * that uses a specific communication between client and server.<p>
 *
 * It is up to the implementation to know which object is the client
 * and which the server, or if both objects will try to send information
 * to the other side at the same time.
 *
 */
public abstract class TransferChannel {

    /**
     * Open the communication channel.
     *
     * @throws IOException If channel opening fails.
     */
    public abstract void open() throws IOException;

    /**
     * Send any object that implement the Serializable interface.
     *
     * @param obj An Serializable object.
     * @throws IOException When a communication error occurs.
     */
    public abstract void send(Serializable obj)
        throws IOException;

    /**
     * Receive a Serializable object.
     *
     * @return The same Serializable object sent from the other side
     *         of the channel.
     * @throws IOException When a communication error occurs.
     */
    public abstract Serializable receive() throws IOException;

    /**
     * Clean up the communication channel.
     *
     * @throws IOException When a communication error occurs.
     */
    public abstract void close() throws IOException;
}
