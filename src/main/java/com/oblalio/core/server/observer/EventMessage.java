package com.oblalio.core.server.observer;

/**
 * An event for the observers: 501 create, 502 pause, 503 resume, 505 login.
 */
public class EventMessage {

    /**
     * Both fields are final and set only by the constructor.
     */
    private final Integer code;
    private final Object obj;

    public EventMessage(Integer code, Object obj) {
        this.code = code;
        this.obj = obj;
    }
}
