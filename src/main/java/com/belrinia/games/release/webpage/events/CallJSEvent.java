/*
 * Mutable holder that pairs a script function id with a data string for a callback to the page;
 * its constructor takes funId before data.
 */
package com.belrinia.games.release.webpage.events;

public class CallJSEvent {
    //回调给H5
    private String data;
    private String funId;

    public CallJSEvent(String funId, String data) {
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
