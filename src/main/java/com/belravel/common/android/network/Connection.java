package com.belravel.common.android.network;

/**
 * The outcome of one HTTP request made by ConnectionFactory.
 */
public class Connection {

    /** The HTTP status, 0 when the server could not be reached. */
    public int responseCode;
    /** True when the request succeeded and its body was read into data. */
    public boolean dataValid;
    public byte[] data;

    public boolean successfulResponse() {
        return responseCode >= 200 && responseCode < 300;
    }

    /** What to tell the user about a connection that brought no usable data. */
    public static String errorPopupMessage(Connection connection) {
        if (connection == null || connection.responseCode == 0) {
            return "Unable to reach the server.  Please check your connection and try again.";
        }
        if (!connection.successfulResponse()) {
            return "The server could not complete the request (error " + connection.responseCode + ").  Please try again later.";
        }
        return "The server's answer could not be read.  Please try again later.";
    }
}
