// Part of the stand-in for the app's server (used by the tests in place of the real PHP server).
package samayal.server;

/** Answers one request. A JSONObject, JSONArray or String result is written as the response body. */
public interface Handler {
    Object handle(Request r) throws Exception;
}
