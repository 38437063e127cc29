package com.calmevel.moreconfig;

public final class R {

  public static final class mipmap {
    public static final int ic_launcher = 2130903065;
  }

  public static final class string {
    public static final int moreconfig_app_info = 2131231433;
    public static final int moreconfig_app_name = 2131231434;
  }

  public static final class color {
    public static final int focus = 2131558453;
  }
}
