package com.cm55.fx;

/**
 * Whether controls take the keyboard focus by default. Each control reads it once, when it is made,
 * so a later change does not affect controls that already exist.
 */
public class FocusControlPolicy {

  private static boolean defaultFocusable = true;

  /**
   * Affects only controls made afterwards; existing ones change through their own setFocusAllowed.
   */
  public static void setDefaultFocusable(boolean value) {
    defaultFocusable = value;
  }

  public static boolean isDefaultFocusable() {
    return defaultFocusable;
  }
}
