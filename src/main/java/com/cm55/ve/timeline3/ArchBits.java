package com.cm55.ve.timeline3;

/**
 * Bit width of the running JVM, which decides whether a 32 or 64 bit VLC is needed.
 */
public class ArchBits {

  /** 32 or 64. */
  public static int bits() {
    String model = System.getProperty("sun.arch.data.model");
    // Any other value, including a missing property, falls back to os.arch. An absent os.arch
    // yields 32.
    if ("32".equals(model) || "64".equals(model)) return Integer.parseInt(model);
    // Without that property the architecture name tells it, e.g. "amd64" or "x86".
    return System.getProperty("os.arch", "").contains("64") ? 64 : 32;
  }
}
