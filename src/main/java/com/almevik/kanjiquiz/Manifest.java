/*
 * Declares the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.almevik.kanjiquiz;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.almevik.kanjiquizn5.permission.C2D_MESSAGE";
  }
}
