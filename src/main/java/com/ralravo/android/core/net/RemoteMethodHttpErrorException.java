package com.ralravo.android.core.net;

/** A remote call that failed at the HTTP or I/O level, with a title and message to show. */
public class RemoteMethodHttpErrorException extends Exception {

    private final String responseTitle;
    private final String responseMessage;

    public RemoteMethodHttpErrorException(String responseTitle, String responseMessage) {
        super(responseMessage);
        this.responseTitle = responseTitle;
        this.responseMessage = responseMessage;
    }

    public String getResponseTitle() {
        return responseTitle;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
