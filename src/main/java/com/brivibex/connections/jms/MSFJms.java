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
 * Singleton that holds one connection, session and producer for a single queue; getInstance locks
 * on the class, sendMessage and reset on this instance, but setURL takes no lock.
 */
public class MSFJms {

	private static Logger log = Logger.getLogger(MSFJms.class);
	private static MSFJms instance = null;
	
	private Connection connection = null;
	private Session session = null;
	private String url;
	private String destinationName;
	private MessageProducer producer = null;
	
	private MSFJms() {
	}
	
	/**
	 * Lazy creation, synchronized so that two threads calling this at the same moment share one
	 * instance.
	 */
	public static synchronized MSFJms getInstance() {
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
		
		ActiveMQConnectionFactory connectionFactory = new ActiveMQConnectionFactory(url);
        // The connection of an earlier call is closed, so that only one is held at a time.
        if(connection != null) {
            connection.close();
        }
        connection = connectionFactory.createConnection();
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
	 * Closes and clears the session, producer and connection so that the next sendMessage builds a
	 * fresh connection from the stored url.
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

			if(connection != null) {
				connection.close();
				connection = null;
			}
		}		
	}

}
