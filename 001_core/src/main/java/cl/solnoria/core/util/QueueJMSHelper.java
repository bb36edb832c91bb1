/*
 * Wraps one JMS queue connection and one non-transacted, auto-acknowledge session that is fixed at
 * construction as either a sender or a receiver, the receiver optionally filtered by a message
 * selector. Calls that belong to the other mode throw JMSException. The connection is started
 * lazily on the first receive, and close releases the producer or consumer, then the session, then
 * the connection.
 */
package cl.solnoria.core.util;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

public class QueueJMSHelper extends JMSHelper
{
	/**
	 * Zero means waiting with no time limit, so receive(long) maps it to the no-argument receive
	 * instead of passing 0 on.
	 */
	private static final long TIMEOUT_FOREVER = 0;
    private boolean         sender;
    private String			messageSelector;
    private QueueConnection qc;
    private QueueSession	qs;
    private QueueSender		qSender;
    private QueueReceiver	qReceiver;
    private boolean receiverStarted;
    
    public QueueJMSHelper(QueueConnectionFactory qcf, javax.jms.Queue queue, boolean isSender) throws JMSException
    {
        this(qcf, queue, isSender, null);
    }

	// to open a 'receiver mode' Helper using selection
    public QueueJMSHelper(QueueConnectionFactory qcf, javax.jms.Queue queue, String messageSelector) throws JMSException
    {
        this(qcf, queue, false, messageSelector);
    }
    
    // open the JMS Helper, specifying if it is a sender or a receiver.
    private QueueJMSHelper(QueueConnectionFactory qcf, javax.jms.Queue queue, boolean isSender, String messageSelector) throws JMSException
    {
        sender = isSender;
        this.messageSelector = messageSelector;
        qc = qcf.createQueueConnection();
        try {
            qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            
            if (sender) {
                qSender = qs.createSender(queue);
            } else {
            	// A null selector gives an unfiltered receiver; any other string makes the
            	// receiver deliver only messages matching it.
            	if (messageSelector == null)
            		qReceiver = qs.createReceiver(queue);
            	else
            		qReceiver = qs.createReceiver(queue, messageSelector);
            }
        } catch (JMSException e) {
            // The caller gets no helper to close if session or producer/consumer creation fails,
            // so the connection is closed here before rethrowing.
            qc.close();
            throw e;
        }
    }
    
    public QueueConnection getConnection()
    {
        return qc;
    }

    public QueueSession getQueueSession()
    {
        return qs;
    }
    
    
    // sender/receiver methods
    
    public void send(Message msg) throws JMSException
    {
        if (!sender) {
			throw new JMSException("JMS Helper is not in 'sender mode'.");
        }
        qSender.send(msg);
    }

	public String getMessageSelector() throws JMSException
    {
        if (sender) {
			throw new JMSException("JMS Helper is not in 'receiver mode'.");
		}
        return messageSelector;
    }
    
    public Message receive() throws JMSException
    {
        return receive(TIMEOUT_FOREVER);
    }
    
    public Message receive(long timeOut) throws JMSException
    {
        if (sender) {
			throw new JMSException("JMS Helper is not in 'receiver mode'.");
        }
        // The connection is started on the first receive only; JMS delivers nothing to the
        // receiver until then.
        if (!receiverStarted) {
            qc.start();
            receiverStarted = true;
        }
        // For example, receive(5000) waits up to five seconds and returns null if nothing arrives,
        // while receive() blocks until a message comes.
        return (timeOut == TIMEOUT_FOREVER ? qReceiver.receive() : qReceiver.receive(timeOut));
    }

    public void close() throws JMSException
    {
        // Only the object created for this mode is non-null, so the sender flag picks which one to
        // close.
        if (sender) {
			qSender.close();
        } else {
        	qReceiver.close();
        }
        qs.close();
        qc.close();
    }
}
