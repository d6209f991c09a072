package com.valtarel.cs.aj;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
