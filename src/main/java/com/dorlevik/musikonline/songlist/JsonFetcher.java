/*
 * Downloads a URL's body as UTF-8 text and parses it as a single JSON object. fetchJson blocks on
 * the network, so the tasks here call it inside doInBackground.
 */
package com.dorlevik.musikonline.songlist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetcher {
    /**
     * Reads one char at a time until read returns -1, so an empty stream gives an empty string.
     * The BufferedReader that fetchJson passes keeps most of these reads in memory.
     */
    public static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        while (true) {
            int cp = rd.read();
            if (cp == -1) {
                return sb.toString();
            }
            sb.append((char) cp);
        }
    }

    public static JSONObject fetchJson(String url) throws IOException, JSONException {
        // The stream is closed in finally, even when the body is not a valid JSON object and the
        // constructor throws.
        InputStream is = new URL(url).openStream();
        try {
            JSONObject json = new JSONObject(readAll(new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))));
            return json;
        } finally {
            is.close();
        }
    }
}
