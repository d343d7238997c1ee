/*
 * Runs one HTTP POST for each execute call on AsyncTask's worker thread and passes the reply text
 * to the caller. The status code appears only in the log.
 */
package com.lanlatec.sportpager;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs params[1] as JSON to the URL in params[0] off the UI thread and returns the reply, or
 * null when the request fails; a failure is only logged.
 */
public class RestPost extends AsyncTask<String, Void, String> {

    private static final String TAG = "RestPost";

    @Override
    protected String doInBackground(String... params) {
        StringBuilder respuesta = new StringBuilder();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(params[0]).openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // This must be set before getOutputStream, which otherwise refuses to give a stream
            // for the request body.
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            os.write(params[1].getBytes("UTF-8"));
            os.close();
            int codigo = con.getResponseCode();
            // From 400 up, getInputStream throws, so the error stream is read instead and an error
            // reply still comes back as text rather than null.
            InputStream is = codigo < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String linea;
            // readLine drops line breaks, so a reply spread over several lines is returned joined
            // into one.
            while ((linea = br.readLine()) != null) {
                respuesta.append(linea);
            }
            br.close();
            con.disconnect();
            Log.i(TAG, params[0] + " " + codigo + " " + respuesta);
        } catch (Exception e) {
            Log.e(TAG, "POST " + params[0] + " falló: " + e.toString());
            return null;
        }
        return respuesta.toString();
    }
}
