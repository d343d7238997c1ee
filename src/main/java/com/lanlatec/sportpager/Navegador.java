/*
 * Hosts the app's WebView, loads the bundled index.html and exposes InterfazComunicacion to its
 * JavaScript as jsInterfazNativa. The page calls those bridge methods to store, list and delete
 * forecast records and to poll for updates. Each call goes through Aplicacion's static methods to
 * SQLite and, for writes, on to the server. The WebView is registered with Aplicacion so that
 * Aplicacion.Navegador can load URLs in it.
 */
package com.lanlatec.sportpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Navegador extends Activity {

    WebView navegador;
    final InterfazComunicacion miInterfazJava = new InterfazComunicacion(this);

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navegador);

        navegador= findViewById(R.id.webkit);
        // Registered before the page loads, so Aplicacion.Navegador has a WebView to use.
        Aplicacion.setNav(navegador);
        navegador.getSettings().setJavaScriptEnabled(true);
        navegador.loadUrl("file:///android_asset/index.html");
        navegador.addJavascriptInterface(miInterfazJava,"jsInterfazNativa");
        // setWebContentsDebuggingEnabled is available only from API 19; only debuggable builds turn it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    public class InterfazComunicacion {
        Context mContext;

        InterfazComunicacion(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void mensaje(String contenido) {
            Toast.makeText(mContext, contenido, Toast.LENGTH_SHORT).show();
        }

        /**
         * Parses the page's JSON and stores it locally. Only when the insert succeeded does it add
         * rowId and the device token and post the object to the create path. Returns the new row
         * id, or -1 if parsing or the insert failed.
         */
        @JavascriptInterface
        public long storeSportPager(String jsonString, String tipo) {
            long rowId = -1;

            try {
                JSONObject obj = new JSONObject(jsonString);
                rowId = Aplicacion.insertarSportPager(obj, tipo);
                if(rowId >= 0){
                    obj.put("rowId", rowId);
                    obj.put("firebase_id", Aplicacion.getDispositivoId());
                    String mensaje = obj.toString();
                    RestPost rp = new RestPost();
                    String ruta = Aplicacion.URL_SERVER + "/sportpager/crear";
                    rp.execute(ruta, mensaje); // analizar resultado
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rowId;
        }

        /**
         * Refills the shared vector with rows of this tipo and returns it serialized by Gson.
         */
        @JavascriptInterface
        public String recallSportPagers(String tipo){
            Gson gson = new Gson();
            Vector<SportPager> spv;
            spv = Aplicacion.cargarSportPagerVector(tipo);
            return gson.toJson(spv);
        }

        /**
         * The page polls this: 1 means a row was updated since the last poll, and reading the
         * value clears the signal.
         */
        @JavascriptInterface
        public int nuevosSPDisponibles(){
            return Aplicacion.getActualizarWebView();
        }

        @JavascriptInterface
        public void eliminarSP(int rowId){
            Log.i("Navegador", "eliminarSP, rowId = " + rowId);
            Aplicacion.eliminarSP(rowId);
        }

        @JavascriptInterface
        public void MiLog(String s) {
            Log.i("Navegador", "MiLog: " + s);
        }
    }
}
