/*
 * Declares weather states as a private enum, plus four float bounds for temperature and wind
 * speed; all are private, and no methods use them.
 */
package com.lanlatec.sportpager;

public class CondicionMeteorologica {

    private enum estado {
            DIA_CLARO,
            NOCHE_CLARA,
            LLUVIA,
            NIEVE,
            AGUANIEVE,
            VIENTO,
            NIEBLA,
            NUBLADO,
            DIA_PARCIALMENTE_NUBLADO,
            NOCHE_PARCIALMENTE_NUBLADA;
    };

    private float tempMax;
    private float tempMin;
    private float velocidadVientoMax;
    private float velocidadVientoMin;
}
