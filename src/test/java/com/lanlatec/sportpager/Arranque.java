package com.lanlatec.sportpager;

import static org.robolectric.Shadows.shadowOf;

import java.net.URI;

import backend.ServidorBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the app in Robolectric, its host here, against the backend
 * replacement on loopback, and prints what the screen loaded and what the backend holds for the
 * device. mvn -q test-compile antrun:run@arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    private static ServidorBackend backend;

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Arranque.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void iniciarBackend() throws Exception {
        backend = new ServidorBackend(URI.create(Aplicacion.URL_SERVER).getPort());
    }

    @Test
    public void arrancar() throws Exception {
        Navegador n = Robolectric.buildActivity(Navegador.class).setup().get();
        System.out.println("pantalla: " + shadowOf(n.navegador).getLastLoadedUrl());
        SportPagerTest.esperarPosts();
        System.out.println("el backend tiene: " + backend.consultar(Aplicacion.getDispositivoId()));
        backend.detener();
    }
}
