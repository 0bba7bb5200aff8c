package com.brivibex.connections.jms;

import com.brivibex.log.Logger;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Singleton that holds one session and producer for a single queue; sendMessage and reset lock on
 * this instance, but getInstance and setURL take no lock.
 */
public class MSFJms {

	private static Logger log = Logger.getLogger(MSFJms.class);
	private static MSFJms instance = null;
	
	private Session session = null;
	private String url;
	private String destinationName;
	private MessageProducer producer = null;
	
	private MSFJms() {
	}
	
	/**
	 * Lazy creation without synchronization, so two threads calling this at the same moment can
	 * each build a separate instance.
	 */
	public static MSFJms getInstance() {
		if(instance == null) {
			instance = new MSFJms();
		}
		return instance;
	}
	
	/**
	 * Keeps url and destinationName so that sendMessage can open a new session after reset; it
	 * must be called once before the first send.
	 */
	public void setURL(String url, String destinationName) throws JMSException {
		
		this.url = url;
		this.destinationName = destinationName;
		
		ActiveMQConnectionFactory connectionFactory = null;
        connectionFactory = new ActiveMQConnectionFactory(url);
        // The connection is held only in a local variable, and reset closes the session and
        // producer but not this connection.
        Connection connection = connectionFactory.createConnection();
        session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        Queue queue = session.createQueue(destinationName);
        producer = session.createProducer(queue);
        
		// Persistent delivery asks the broker to keep each message until it is consumed.
		producer.setDeliveryMode(DeliveryMode.PERSISTENT);
	}
	
	
	public void sendMessage(String msg) throws JMSException {

		synchronized (this) {
			// A null session means reset ran or setURL was never called; reconnecting with null
			// url or destinationName will fail.
			if(session == null) {
				setURL(url, destinationName);
			}
       
			TextMessage message = session.createTextMessage();
			if(message == null) { 
				return;
			}
			message.setText(msg);
			producer.send(message);
		}
					
	}
	
	/**
	 * Clears both fields so that the next sendMessage builds a fresh session from the stored url.
	 */
	public void reset() throws JMSException {
		
		synchronized (this) {

			if(session != null) {
				session.close();
				session = null;
			}

			if(producer != null) {
				producer.close();
				producer = null;
			}
		}		
	}

}
