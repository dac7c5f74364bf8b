package com.welrador.zinny.broker;

import android.app.Activity;

import com.welrador.zinny.NZResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Interfaces the host calls by uri, such as "Zinny://Invitation.showInvitationWebView".
 */
public class InterfaceBrokerHandler {
    public static final int CODE_UNKNOWN_INTERFACE = 4004;

    private static final Map<String, InterfaceBroker> brokers = new HashMap<String, InterfaceBroker>();

    public static void registerInterfaceBroker(String uri, InterfaceBroker broker) {
        synchronized (brokers) {
            brokers.put(uri, broker);
        }
    }

    /**
     * The host's call. A broker may block until its result, so call it from the host's own
     * thread, never the UI thread.
     */
    public static NZResult<?> request(Activity activity, InterfaceRequest request) {
        InterfaceBroker broker;
        synchronized (brokers) {
            broker = brokers.get(request.getUri());
        }
        if (broker == null) {
            return NZResult.getResult(CODE_UNKNOWN_INTERFACE, "unknown interface: " + request.getUri());
        }
        return broker.request(activity, request);
    }

    public interface InterfaceBroker {
        public NZResult<?> request(Activity activity, InterfaceRequest request);
    }

    public static class InterfaceRequest {
        private final String uri;

        public InterfaceRequest(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    }
}
