package com.lanlatec.sportpager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission name built from the package name, used for C2D messages.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.lanlatec.sportpager.permission.C2D_MESSAGE";
  }
}
