package pl.com.tellevio.rloc;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
