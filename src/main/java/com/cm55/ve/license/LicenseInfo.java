/*
 * License contents held as key:value lines. toString writes filler, email and issued lines. The
 * string constructor reads back only the email and issued lines, so the two round-trip; other
 * lines are ignored, and a key that is absent stays null.
 */
package com.cm55.ve.license;

public class LicenseInfo {

  public String banner = "Example Corp. 2016. Programmed by Jane Doe.";
  
  public String email, issued;

  public LicenseInfo(String email, String issued) {
    this.email = email; this.issued = issued;
  }
  
  public LicenseInfo(String plainLines) {
    for (String line:plainLines.split("\n")) {
      if (line.startsWith("email:")) {
        email = line.substring("email:".length());
      } else if (line.startsWith("issued:")) {
        issued = line.substring("issued:".length());
      }
    }
  }
  
  @Override
  public String toString() {
    return "filler:"+banner+"\nemail:"+email+"\nissued:"+issued+"\n";
  }
}
