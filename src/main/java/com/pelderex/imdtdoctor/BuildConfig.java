package com.pelderex.imdtdoctor;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
