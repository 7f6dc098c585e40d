/*
 * Carries the string a web page sent, posted on EventBus so subscribers read it through getData.
 */
package com.belrinia.games.release.webpage.events;

public class WebPageEvent {
    // data sent by the web page
    private String data;

    public WebPageEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
