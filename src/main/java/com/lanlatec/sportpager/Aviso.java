/*
 * Declares an empty class with no fields or methods.
 */
package com.lanlatec.sportpager;

public class Aviso {
}
