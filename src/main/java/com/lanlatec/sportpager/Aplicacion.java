/*
 * Holds the app-wide static state and routes work between the WebView bridge, the local SQLite
 * helper and the server. onCreate must run first because it builds the DatosSQLite helper and the
 * shared record vector, and every other static method here uses them. The JavaScript bridge in
 * Navegador then stores, reloads and deletes forecast records through these methods. Each local
 * change the server must know about is followed by a JSON POST, handed to RestPost, to a path
 * under URL_SERVER. A flag that DatosSQLite sets after a successful update is read once by
 * getActualizarWebView, so the page can poll for fresh data.
 */
package com.lanlatec.sportpager;

import android.app.Application;
import android.util.Log;
import android.webkit.WebView;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class Aplicacion extends Application {

    private static final String TAG = "JCDBG";
    /**
     * WebView registered by Navegador.onCreate; it stays null until then, so Navegador(url) needs
     * that registration first.
     */
    private static WebView nav;

    /**
     * Base address for every REST call, taken from the system property sportpager.server when it
     * is set and from the built-in default otherwise.
     */
    public static final String URL_SERVER = System.getProperty("sportpager.server", "https://api.example");
    public static final String SP_DATABASE = "SportPager.db";
    public static final int SP_DATABASE_VERSION = 1;

    private static DatosSQLite base;
    private static Vector<SportPager> SportPagerVector;
    /**
     * Set to true after a row update succeeds; getActualizarWebView consumes it and resets it.
     */
    private static Boolean actualizarRecibidos = false;
    private static int actualizarWebView = 0;
    private static String dispositivoId;
    private static String dispositivoIdOld;

    @Override
    public void onCreate() {
        super.onCreate();
        String tkn;
        base = new DatosSQLite(this, SP_DATABASE, null, SP_DATABASE_VERSION);
        SportPagerVector =  new Vector<SportPager>();
        // The token can still be null on first launch; the refresh service then supplies it later
        // through DispositivoID.
        tkn = MyFirebaseInstanceIdService.getFBToken();
        if (tkn != null)
            DispositivoID(tkn);
    }

    public static Vector<SportPager> getSportPagerVector() {
        return SportPagerVector;
    }

    public static Vector<SportPager> cargarSportPagerVector(String tipo){
        // The vector is cleared before refilling because ObtenerSportPagers appends each matching
        // row to this same shared vector through addSportPager.
        SportPagerVector.clear();
        base.ObtenerSportPagers(SportPagerVector, tipo);
        return SportPagerVector;
    }

    public static long insertarSportPager(JSONObject sp, String tipo){
        return base.insertarSP(sp, tipo);
    }

    /**
     * Deletes the local row first and then sends its rowId to the server's delete path. The server
     * call is made whether or not a local row matched, because the boolean from base.eliminarSP is
     * not checked.
     */
    public static void eliminarSP(int rowId) {
        JSONObject jsonParam = new JSONObject();
        Log.i("Aplicacion", "eliminarSP rowId= " + rowId);
        // Borro con el ID asignado localmente
        base.eliminarSP(rowId);
        // ahora Mantengo sincronizado el server
        try{
            jsonParam.put("rowId", rowId);
            String mensaje = jsonParam.toString();
            RestPost rp = new RestPost();
            String ruta = URL_SERVER + "/sportpager/eliminar";
            rp.execute(ruta, mensaje); // analizar resultado
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean actualizarTipoPorId(String id, String tipo, String resultado) {
        return base.actualizarTipoPorId(id, tipo, resultado);
    }

    public static void addSportPager(JSONObject jssp){
        SportPager sp = new SportPager(jssp);
        SportPagerVector.add(sp);
    }

    /**
     * Keeps a single dispositivo row with the current and previous token, then posts that pair to
     * the registration path. For example, a stored row with A and a new token B becomes the row
     * (B, A). The same token A keeps the stored old value, and an empty table stores the token as
     * both values.
     */
    public static void DispositivoID(String token) {
        JSONObject jsonParam = new JSONObject();

        Log.i("Google dice: token= ", token);
        if (token != null) {
            if (base.contarIDs() == 0) {
                dispositivoId = token;
                dispositivoIdOld = token;
                base.actualizarDispositivoIDs(dispositivoId, dispositivoIdOld);
                Log.i("Aplicacion", "0 rows, insertando por primera vez");
            } else {
                // getDeviceId needs an existing row, and the count check above guarantees one.
                dispositivoId = base.getDeviceId();
                if (!dispositivoId.equals(token)) {
                    dispositivoIdOld = dispositivoId;
                    dispositivoId = token;
                    // The table is cleared first because actualizarDispositivoIDs always inserts,
                    // so it stays at one row.
                    base.borrarDispositivoIDs();
                    base.actualizarDispositivoIDs(dispositivoId, dispositivoIdOld);
                    Log.i("Aplicacion", "actualizando IDs");
                } else {
                    dispositivoId = token;
                    dispositivoIdOld = base.getDeviceIdOld();
                    Log.i("Aplicacion", "ningún ID cambió");
                }
            }

            if (token != null) {
                // Mantengo sincronizado el server
                try {
                    jsonParam.put("firebase_id", dispositivoId);
                    jsonParam.put("firebase_id_old", dispositivoIdOld);
                    String mensaje = jsonParam.toString();
                    RestPost rp = new RestPost();
                    String ruta = URL_SERVER + "/dispositivos/registro";
                    rp.execute(ruta, mensaje); // analizar resultado
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e("Aplicacion", "Error !!! token == null");
        }
    }

    public static String getDispositivoId() {
        return dispositivoId;
    }

    public static WebView getNav() {
        return nav;
    }

    public static void setNav(WebView nav) {
        Aplicacion.nav = nav;
    }

    public static void Navegador(String url){
        nav.loadUrl(url);
    }

    public static void setActualizarRecibidos(Boolean actualizarRecibidos) {
        Aplicacion.actualizarRecibidos = actualizarRecibidos;
    }

    /**
     * Returns 1 at most once per successful update, because the flag is cleared as it is read.
     * Later polls return 0 until another update sets it again.
     */
    public static int getActualizarWebView() {
        int ret = 0;

        if (actualizarRecibidos) {
            actualizarRecibidos = false;
            ret = 1;
        }

        return ret;
    }

    public static void setActualizarWebView(int actualizarWebView) {
        Aplicacion.actualizarWebView = actualizarWebView;
    }
}
