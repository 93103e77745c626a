package com.jalnorio.messages;

/**
 * Hands the messages and events read from a stream to a listener.
 */
public interface MessageDispatcher {

    public void setListener(Listener listener);

    public static interface Listener {

        public void onMessage(Message m);

        /**
         * Stream-level events, such as the header, come here, not to onMessage.
         */
        public void onEvent(Event e);
    }
}
