/*
 * Sends through MSFJms to an embedded ActiveMQ broker and reads each message back with a consumer
 * on the same queue. It also checks that reset drops the held connection, so the next send opens a
 * new one.
 */
package com.brivibex.connections.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

class MSFJmsTest {

	@Test
	void sendMessageDeliversAndReconnectsAfterReset() throws Exception {
		BrokerService broker = new BrokerService();
		broker.setBrokerName("msfjms");
		// No persistence and no JMX keep the broker in memory for this test only.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		// create=false makes the vm transport join the broker started above rather than make one
		// of its own.
		String url = "vm://msfjms?create=false";
		Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		try {
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// The consumer exists before the first send, so nothing sent is missed.
			MessageConsumer consumer = session.createConsumer(session.createQueue("audit"));

			MSFJms jms = MSFJms.getInstance();
			jms.setURL(url, "audit");
			jms.sendMessage("first");
			assertEquals("first", ((TextMessage) consumer.receive(5000)).getText());

			jms.reset();
			jms.sendMessage("second");
			assertEquals("second", ((TextMessage) consumer.receive(5000)).getText());

			// the test's own connection and the one MSFJms holds now
			jms.setURL(url, "audit");
			// Two clients also show that the connection of the first send was closed by reset.
			assertEquals(2, broker.getBroker().getClients().length);
		} finally {
			connection.close();
			broker.stop();
		}
	}
}
