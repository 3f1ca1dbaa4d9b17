/*
 * Fetches a JSON object over HTTP with connect and read timeouts of 10000 ms each, returning null
 * for a status other than 200, any exception, or a body that isn't a JSON object.
 */
package com.brabelio.rebus.utils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {
  private static final int TIMEOUT_MS = 10000;

  /** HTTP GET of a JSON object; null when it can't be had or isn't one. */
  public static JSONObject getJSON(String url) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      return new JSONObject(Utils.readStream(connection.getInputStream()));
    } catch (Exception e) {
      return null;
    } finally {
      // connection is still null when the URL is malformed or opening fails, so disconnect needs
      // the guard.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
