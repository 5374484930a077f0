package com.prinorix;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.itn.wash";
  public static final String BUILD_TYPE = "itn";
  public static final String FLAVOR = "washtvMenu";
  public static final int VERSION_CODE = 12126;
  public static final String VERSION_NAME = "12.120";
  // Fields from product flavor: washtvMenu
  public static final String APP_STRUCTURE = "APP_STRUCTURE_MENU";
  public static final String FLAVOR_apptype = "washtv";
  public static final String FLAVOR_structure = "menu";
}
