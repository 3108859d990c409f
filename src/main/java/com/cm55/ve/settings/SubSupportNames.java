/*
 * Fixed names and the file extension used for the SubSupport feature.
 */
package com.cm55.ve.settings;

public class SubSupportNames {
  public static final String subsupportName = "subsupport";
  public static final String subsupportExtension = ".subsupport";

  public static final String displayName = "SubSupport";
  public static final String displayLabel = "SubSupport";

}
