/*
 * Holds a function id and a data string just like CallJSEvent, but as a separate class, so code
 * that dispatches on event type handles the two apart.
 */
package com.belrinia.games.release.webpage.events;

public class ProxyCBEvent {
    //回调给H5
    private String data;
    private String funId;

    public ProxyCBEvent(String funId, String data) {
        this.data = data;
        this.funId = funId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getFunId() {
        return funId;
    }

    public void setFunId(String funId) {
        this.funId = funId;
    }
}
