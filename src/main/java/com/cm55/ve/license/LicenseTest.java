/*
 * Manual round-trip check that prints a license's encrypted, wrapped text, then decrypts that text
 * and prints the parsed result. The instance comes from Guice so its Crypto field is injected.
 */
package com.cm55.ve.license;

import com.google.inject.Guice;
import com.google.inject.Inject;

public class LicenseTest {

  @Inject private Crypto crypto;
  
  public void run() {
    
    LicenseInfo c  = new LicenseInfo("taro@mail.example", "2017/1/1");
    String s = crypto.encryptAndWrap(c.toString());
    System.out.println(s);

    c = new LicenseInfo(crypto.decrypt(s));
    System.out.println(""+c);
  }
  


  public static void main(String[] args) {
    LicenseTest test = Guice.createInjector().getInstance(LicenseTest.class);
    test.run();
  }
}
