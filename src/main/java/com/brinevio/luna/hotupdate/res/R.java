package com.brinevio.luna.hotupdate.res;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int icon_noti = 2131099760;

    private drawable() {}
  }

  public static final class xml {
    public static final int network_security_config = 2131689473;

    public static final int provider_paths = 2131689474;

    private xml() {}
  }
}
