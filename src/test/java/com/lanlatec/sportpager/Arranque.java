package com.lanlatec.sportpager;

import static org.robolectric.Shadows.shadowOf;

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
 * device. mvn -B test-compile antrun:run@arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Arranque.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void iniciarBackend() throws Exception {
        SportPagerTest.iniciarBackend();
    }

    @Test
    public void arrancar() throws Exception {
        Navegador n = Robolectric.buildActivity(Navegador.class).setup().get();
        System.out.println("pantalla: " + shadowOf(n.navegador).getLastLoadedUrl());
        SportPagerTest.esperarPosts();
        System.out.println("el backend tiene: " + SportPagerTest.backend.consultar(Aplicacion.getDispositivoId()));
        SportPagerTest.detenerBackend();
    }
}
