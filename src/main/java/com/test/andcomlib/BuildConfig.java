package com.test.andcomlib;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
