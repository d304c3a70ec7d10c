// Part of the stand-in for the app's servers (see ApiServer): the MQTT broker of instant messaging, a
// moquette broker (io.moquette:moquette-broker) on this machine. /im/auth hands its address and a
// token to the app (ImArea); a client signs in with its uid as user name and that token as password.
// Every message published reaches the ImArea that started it (to be stored and passed on); the
// area sends on with publish(). Port: the system property btime.mqtt.port, else the server's port
// (btime.server.port, 18080) plus 700, so that builds on their own server ports get brokers of their own.
package localserver;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.util.Collections;
import java.util.Properties;

public class ImBroker {
    /** What the broker hands on: each message a client published. */
    public interface Listener {
        void onPublish(String topic, String username, byte[] payload) throws Exception;
    }

    public static final String HOST = "127.0.0.1";
    private final int port;
    private final Listener listener;
    private Server server;

    ImBroker(Listener listener) {
        this.port = Integer.getInteger("btime.mqtt.port", Integer.getInteger("btime.server.port", 18080) + 700);
        this.listener = listener;
    }

    public int getPort() {
        return port;
    }

    /** the address a client connects to, as paho takes it */
    public String uri() {
        return "tcp://" + HOST + ":" + port;
    }

    public synchronized boolean isStarted() {
        return server != null;
    }

    /**
     * Starts the broker (once). authenticator: whether a user name and password may connect (the
     * test's second client and the app both sign in with a token of /im/auth).
     */
    public synchronized void start(io.moquette.broker.security.IAuthenticator authenticator) throws Exception {
        if (server != null) {
            return;
        }
        Properties props = new Properties();
        props.setProperty(BrokerConstants.HOST_PROPERTY_NAME, HOST);
        props.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
        props.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        props.setProperty(BrokerConstants.PERSISTENT_STORE_PROPERTY_NAME, ""); // in memory
        props.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "false");
        props.setProperty(BrokerConstants.NETTY_EPOLL_PROPERTY_NAME, "false");
        props.setProperty(BrokerConstants.IMMEDIATE_BUFFER_FLUSH_PROPERTY_NAME, "true"); // each answer (a PUBACK too) leaves at once
        Server broker = new Server();
        broker.startServer(new MemoryConfig(props), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "ImArea";
            }

            @Override
            public void onPublish(InterceptPublishMessage msg) {
                try {
                    listener.onPublish(msg.getTopicName(), msg.getUsername(), ByteBufUtil.getBytes(msg.getPayload()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    msg.getPayload().release();
                }
            }
        }), null, authenticator, null);
        server = broker;
    }

    /** Publishes as the server (QoS 1) to whoever subscribed the topic. */
    public void publish(String topic, byte[] payload) {
        Server broker;
        synchronized (this) {
            broker = server;
        }
        if (broker != null) {
            broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
                    .qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "server");
        }
    }

    public synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }
}
