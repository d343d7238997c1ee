/*
 * Replacement for the app's backend at Aplicacion.URL_SERVER, which can't be had here: a small
 * HTTP server on loopback for the three calls the app makes. On its own:
 * java -cp target/test-classes:<gson jar> backend.ServidorBackend PORT
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServidorBackend {

    // firebase_id -> {firebase_id, firebase_id_old, alertas: {rowId: alerta}}
    private final Map<String, JsonObject> dispositivos = new LinkedHashMap<>();
    private final HttpServer servidor;

    public ServidorBackend(int puerto) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public static void main(String[] args) throws IOException {
        new ServidorBackend(Integer.parseInt(args[0]));
        System.out.println("backend en http://127.0.0.1:" + args[0]);
    }

    public void detener() {
        servidor.stop(0);
    }

    /**
     * A copy of what is held for a device, or null when it is unknown.
     */
    public synchronized JsonObject consultar(String id) {
        return dispositivos.containsKey(id) ? dispositivos.get(id).deepCopy() : null;
    }

    private JsonObject dispositivo(String id) {
        return dispositivos.computeIfAbsent(id, k -> {
            JsonObject d = new JsonObject();
            d.addProperty("firebase_id", k);
            d.add("alertas", new JsonObject());
            return d;
        });
    }

    private synchronized void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int codigo = HttpURLConnection.HTTP_OK;
        String respuesta;
        try {
            respuesta = responder(ruta, JsonParser.parseString(cuerpo).getAsJsonObject());
            if (respuesta == null) {
                codigo = HttpURLConnection.HTTP_NOT_FOUND;
                respuesta = "{\"error\":\"ruta desconocida\"}";
            }
        } catch (RuntimeException e) {
            // Not JSON, not an object, or a needed key missing
            codigo = HttpURLConnection.HTTP_BAD_REQUEST;
            respuesta = "{\"error\":\"cuerpo no válido\"}";
        }
        System.out.println("backend: " + ruta + " " + cuerpo + " -> " + codigo + " " + respuesta);
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(codigo, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String responder(String ruta, JsonObject obj) {
        switch (ruta) {
            case "/dispositivos/registro": {
                // A device known under firebase_id_old, and its alerts, move to firebase_id
                String id = obj.get("firebase_id").getAsString();
                String old = obj.get("firebase_id_old").getAsString();
                JsonObject disp = dispositivo(id);
                JsonObject viejo = id.equals(old) ? null : dispositivos.remove(old);
                if (viejo != null) {
                    viejo.getAsJsonObject("alertas").entrySet()
                            .forEach(e -> disp.getAsJsonObject("alertas").add(e.getKey(), e.getValue()));
                }
                disp.addProperty("firebase_id_old", old);
                return disp.toString();
            }
            case "/sportpager/crear": {
                String rowId = obj.get("rowId").getAsString();
                dispositivo(obj.get("firebase_id").getAsString()).getAsJsonObject("alertas").add(rowId, obj);
                return obj.toString();
            }
            case "/sportpager/eliminar": {
                String rowId = obj.get("rowId").getAsString();
                JsonArray eliminadas = new JsonArray();
                for (JsonObject disp : dispositivos.values()) {
                    if (disp.getAsJsonObject("alertas").has(rowId)) {
                        eliminadas.add(disp.getAsJsonObject("alertas").remove(rowId));
                    }
                }
                JsonObject ret = new JsonObject();
                ret.add("eliminadas", eliminadas);
                return ret.toString();
            }
            default:
                return null;
        }
    }
}
