/*
 * Checks DatosSQLite's record table through a database named prueba.db: the oldest-id lookup,
 * single and full deletion, and reading rows back as SportPager objects.
 */
package com.lanlatec.sportpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatosSQLiteTest {

    /**
     * JUnit builds a new instance for each test, so each test opens its own DatosSQLite; rows come
     * from SportPagerTest.alerta and differ only in lugar.
     */
    private final DatosSQLite base = new DatosSQLite(RuntimeEnvironment.getApplication(), "prueba.db", null, 1);

    private long insertar(String lugar) throws Exception {
        return base.insertarSP(new JSONObject(SportPagerTest.alerta(lugar)), "pendiente");
    }

    @Test
    public void registroMasAntiguoYBorrados() throws Exception {
        // -1 stands for an empty table.
        assertEquals(-1, base.getIdRegistroMasAntiguo());
        long primero = insertar("Azul");
        insertar("Tandil");
        assertEquals(primero, base.getIdRegistroMasAntiguo());

        assertTrue(base.borrarRegistro((int) primero));
        // The same id a second time returns false, so borrarRegistro reports whether a row was
        // found.
        assertFalse(base.borrarRegistro((int) primero));
        insertar("Junín");
        // Two rows remain, Tandil and Junín, because Azul was already deleted.
        assertEquals(2, base.borrarTodosLosRegistrosDeLaBase());
        assertEquals(-1, base.getIdRegistroMasAntiguo());
    }

    @Test
    public void obtenerArraySportPagersDaCadaFilaConSusDatos() throws Exception {
        insertar("Azul");
        insertar("Tandil");
        JSONArray spa = new JSONArray();
        base.ObtenerArraySportPagers(spa);
        // Rows come back in insertion order, each as a SportPager wrapping the stored JSON.
        assertEquals(2, spa.length());
        assertEquals("Azul", ((SportPager) spa.get(0)).getSp().getString("lugar"));
        assertEquals("Tandil", ((SportPager) spa.get(1)).getSp().getString("lugar"));
    }
}
