/*
 * Drives the app end to end under Robolectric. Each test builds Navegador or the token service,
 * acts through the interface the page sees, then checks both the local SQLite store and what the
 * loopback backend received. RestPost replies arrive off the test thread, so tests call
 * esperarPosts before reading the backend. One backend serves the whole class; Arranque reuses the
 * same static start, wait and stop helpers.
 */
package com.lanlatec.sportpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.webkit.WebView;

import backend.ServidorBackend;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The jobs through the app as it joins itself, with the backend replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SportPagerTest {

    /**
     * One server for the whole class, so what it holds carries over between tests; each check
     * reads a value the current test's own posts have just set.
     */
    static ServidorBackend backend;
    /**
     * Same value the app stores as its device id, since the instance and its token are fixed for
     * the process.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();

    @BeforeClass
    public static void iniciarBackend() throws Exception {
        // The port comes from Aplicacion.URL_SERVER, so the app's own requests reach this server,
        // which is already listening when the constructor returns.
        backend = new ServidorBackend(URI.create(Aplicacion.URL_SERVER).getPort());
    }

    @AfterClass
    public static void detenerBackend() {
        backend.detener();
    }

    /**
     * Returns once every RestPost started so far has had its reply: AsyncTask runs them in order.
     */
    static void esperarPosts() throws InterruptedException {
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, so this countDown runs
        // only after every task queued before it has finished; after 20 seconds the assertion
        // fails rather than hanging.
        CountDownLatch hecho = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(hecho::countDown);
        assertTrue(hecho.await(20, TimeUnit.SECONDS));
    }

    static String alerta(String lugar) {
        // lugar is pasted in without escaping, so it must hold no quote or backslash.
        return "{\"fechaPronostico\":1767225600000,\"fechaPronosticoString\":\"2026-01-01\","
                + "\"fechaAviso\":1767139200000,\"fechaAvisoString\":\"2025-12-31\",\"tempMin\":10,"
                + "\"tempMax\":25,\"probLluviaMin\":0,\"probLluviaMax\":30,\"velVientoMin\":0,"
                + "\"velVientoMax\":20,\"dirViento\":\"N\",\"sinNubes\":1,\"ParcialmenteNublado\":0,"
                + "\"Nublado\":0,\"latitud\":-37.32,\"longitud\":-59.13,\"lugar\":\"" + lugar + "\"}";
    }

    private static DatosSQLite base() {
        // Opens the same file and version the app uses, so tests see the rows Navegador and the
        // service wrote.
        return new DatosSQLite(RuntimeEnvironment.getApplication(), Aplicacion.SP_DATABASE, null,
                Aplicacion.SP_DATABASE_VERSION);
    }

    private static Navegador.InterfazComunicacion pagina() {
        Navegador n = Robolectric.buildActivity(Navegador.class).setup().get();
        // The object the page reaches as jsInterfazNativa; tests call its methods directly, as the
        // page's script would.
        return (Navegador.InterfazComunicacion) shadowOf(n.navegador).getJavascriptInterface("jsInterfazNativa");
    }

    private static JsonObject lista(String json, int i) {
        // Each item of recallSportPagers output keeps the stored alert under sp, then
        // nameValuePairs.
        JsonArray spv = JsonParser.parseString(json).getAsJsonArray();
        return spv.get(i).getAsJsonObject().getAsJsonObject("sp").getAsJsonObject("nameValuePairs");
    }

    @Test
    public void arranqueGuardaYRegistraElDispositivo() throws Exception {
        DatosSQLite base = base();
        // No activity is built here, so the single id row and its registration post come from app
        // startup during Robolectric's setup, with new and old both the current token.
        assertEquals(1, base.contarIDs());
        assertEquals(token, base.getDeviceId());
        assertEquals(token, base.getDeviceIdOld());
        esperarPosts();
        // A first registration sends the token as both ids, so the backend records old equal to
        // new.
        assertEquals(token, backend.consultar(token).get("firebase_id_old").getAsString());
    }

    @Test
    public void refrescoDeTokenGuardaYPublicaElPar() throws Exception {
        DatosSQLite base = base();
        base.borrarDispositivoIDs();
        // Seeds a previous token A, so the refresh has an old id to carry.
        base.actualizarDispositivoIDs("A", "A");
        MyFirebaseInstanceIdService servicio = Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get();

        // The refresh stores the current token as new, keeps A as old, and posts the pair.
        servicio.onTokenRefresh();
        assertEquals(token, base.getDeviceId());
        assertEquals("A", base.getDeviceIdOld());
        esperarPosts();
        assertEquals("A", backend.consultar(token).get("firebase_id_old").getAsString());

        // The same token again keeps the stored old one
        servicio.onTokenRefresh();
        // Still one row: the pair is updated in place, not appended.
        assertEquals(1, base.contarIDs());
        assertEquals("A", base.getDeviceIdOld());
        esperarPosts();
        assertEquals("A", backend.consultar(token).get("firebase_id_old").getAsString());
    }

    /**
     * Keeps what Navegador asks of WebView's remote debugging, which Robolectric's shadow ignores.
     */
    @Implements(WebView.class)
    public static class ShadowDepuracion extends ShadowWebView {
        /**
         * Static because the shadowed method is static; it records the argument instead of acting
         * on it.
         */
        static boolean activada;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            activada = enabled;
        }
    }

    @Test
    @Config(shadows = ShadowDepuracion.class)
    public void navegadorCargaLaPaginaYRegistraLaInterfaz() throws Exception {
        Navegador n = Robolectric.buildActivity(Navegador.class).setup().get();
        ShadowWebView web = shadowOf(n.navegador);
        // Navegador hands its WebView to Aplicacion, which later loads URLs into it.
        assertSame(n.findViewById(R.id.webkit), Aplicacion.getNav());
        assertTrue(n.navegador.getSettings().getJavaScriptEnabled());
        // A build that is not debuggable keeps remote debugging off
        assertFalse(ShadowDepuracion.activada);
        assertEquals("file:///android_asset/index.html", web.getLastLoadedUrl());
        assertSame(n.miInterfazJava, web.getJavascriptInterface("jsInterfazNativa"));
        // open throws when the asset is missing, so this checks that index.html is packaged.
        n.getAssets().open("index.html").close();

        Aplicacion.Navegador("file:///android_asset/index.html#recibido");
        // Loading through Aplicacion reaches the same WebView, as the shadow's last URL shows.
        assertEquals("file:///android_asset/index.html#recibido", web.getLastLoadedUrl());
    }

    @Test
    public void storeSportPagerGuardaYPublica() throws Exception {
        Navegador.InterfazComunicacion js = pagina();
        long rowId = js.storeSportPager(alerta("Tandil"), "pendiente");
        // The table is empty at the start of each test, so the first row gets id 1.
        assertEquals(1, rowId);
        assertEquals(rowId, base().getIdRegistroMasAntiguo());
        esperarPosts();
        JsonObject alertas = backend.consultar(token).getAsJsonObject("alertas");
        // Alerts are keyed by the row id as a string, and the posted body carries the alert's
        // fields plus rowId and firebase_id.
        JsonObject alerta = alertas.getAsJsonObject(String.valueOf(rowId));
        assertEquals("Tandil", alerta.get("lugar").getAsString());
        assertEquals(rowId, alerta.get("rowId").getAsLong());
        assertEquals(token, alerta.get("firebase_id").getAsString());

        // Text that isn't JSON gives -1 and posts nothing, so the backend's alerts stay exactly as
        // they were.
        assertEquals(-1, js.storeSportPager("{no es json", "pendiente"));
        esperarPosts();
        assertEquals(alertas, backend.consultar(token).getAsJsonObject("alertas"));
    }

    @Test
    public void recallSportPagersDaLosDeSuTipoSinRepetir() {
        Navegador.InterfazComunicacion js = pagina();
        js.storeSportPager(alerta("Azul"), "pendiente");
        js.storeSportPager(alerta("Junín"), "recibido");
        js.storeSportPager(alerta("Olavarría"), "pendiente");

        String json = js.recallSportPagers("pendiente");
        // Asking twice gives the same text, so reading leaves the rows as they were.
        assertEquals(json, js.recallSportPagers("pendiente"));
        // Only the two pendiente rows, ids 1 and 3, are returned; the recibido row, id 2, is left
        // out.
        assertEquals(2, JsonParser.parseString(json).getAsJsonArray().size());
        assertEquals(1, lista(json, 0).get("rowId").getAsInt());
        assertEquals("Azul", lista(json, 0).get("lugar").getAsString());
        assertEquals(3, lista(json, 1).get("rowId").getAsInt());
        assertEquals("Olavarría", lista(json, 1).get("lugar").getAsString());
    }

    @Test
    public void eliminarSPBorraLaFilaYEnElBackend() throws Exception {
        Navegador.InterfazComunicacion js = pagina();
        long rowId = js.storeSportPager(alerta("Bahía Blanca"), "pendiente");
        js.eliminarSP((int) rowId);
        // The local row is gone at once; the backend delete travels by post, hence the wait before
        // checking it.
        assertEquals("[]", js.recallSportPagers("pendiente"));
        esperarPosts();
        assertFalse(backend.consultar(token).getAsJsonObject("alertas").has(String.valueOf(rowId)));
    }

    @Test
    public void resultadoCambiaElTipoYAvisaUnaVez() {
        Navegador.InterfazComunicacion js = pagina();
        long rowId = js.storeSportPager(alerta("Pinamar"), "pendiente");

        // An unknown id changes nothing, returns false and raises no notice.
        assertFalse(Aplicacion.actualizarTipoPorId("99", "recibido", "lluvia"));
        assertEquals(0, js.nuevosSPDisponibles());

        assertTrue(Aplicacion.actualizarTipoPorId(String.valueOf(rowId), "recibido", "lluvia"));
        // nuevosSPDisponibles reports each change once: 1 here, then 0 on the next call.
        assertEquals(1, js.nuevosSPDisponibles());
        assertEquals(0, js.nuevosSPDisponibles());
        // The row moved from pendiente to recibido and now carries the resultado given.
        assertEquals("[]", js.recallSportPagers("pendiente"));
        assertEquals("lluvia", lista(js.recallSportPagers("recibido"), 0).get("resultado").getAsString());
    }

    @Test
    public void mensajeMuestraUnToastYMiLogRegistra() {
        Navegador.InterfazComunicacion js = pagina();
        js.mensaje("Guardado");
        assertEquals("Guardado", ShadowToast.getTextOfLatestToast());
        js.MiLog("dibujando");
        // MiLog writes under tag Navegador with a "MiLog: " prefix.
        assertTrue(ShadowLog.getLogsForTag("Navegador").stream().anyMatch(l -> l.msg.equals("MiLog: dibujando")));
    }
}
