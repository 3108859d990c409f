/*
 * Persisted line-separator setting that defaults to the running system's separator, plus a fixed
 * table of the offered kinds with their descriptions.
 */
package com.cm55.ve.settings;

import com.cm55.miniSerial.Serialized;
import com.google.inject.Singleton;

@Serialized(key=-2157997342987714694L)
public class LineSeparatorSetting {

  /**
   * A freshly created setting takes the platform's line.separator property, so its default depends
   * on the system the program runs on.
   */
  public String separator = System.getProperty("line.separator");

  /** セパレータの種類 */
  public static LineSeparatorKind kinds[] = {
    new LineSeparatorKind("\r\n", "CR,LF: Windows, Mac OS-X"),
    new LineSeparatorKind("\n", "LF: Linux"),
    new LineSeparatorKind("\r", "CR: Max OS-9"),
  };

  /**
   * Pairs a separator with the text shown for it.
   */
  public static class LineSeparatorKind {
    public final String separator;
    public final String description;
    public LineSeparatorKind(String separator, String description) {
      this.separator = separator;
      this.description = description;
    }
  }

  @Singleton
  public static class LineSeparatorSettingSerializer extends SettingSerializer<LineSeparatorSetting> {
    public LineSeparatorSettingSerializer() {
      super(LineSeparatorSetting.class);
    }
  }

}
