/*
 * Holds the encrypted license string as a persisted setting. LicenseDataStore reads and writes it.
 * LicenseManager loads it lazily, decrypts it and caches the parsed LicenseInfo. getEncrypted,
 * isValid and setEncrypted call load first, but getLicense does not, so it returns null until one
 * of them has run.
 */
package com.cm55.ve.license;

import com.cm55.miniSerial.Serialized;
import com.cm55.ve.settings.SettingSerializer;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * 暗号化されたライセンス
 *
 */
@Serialized(key = -8391027554115102003L)
public class LicenseData {

  public String encrypted = "";


  @Singleton
  public static class LicenseDataStore extends SettingSerializer<LicenseData> {
    public LicenseDataStore() {
      super(LicenseData.class);
    }
  }


  @Singleton
  public static class LicenseManager {

    @Inject private LicenseDataStore repo;

    @Inject private Crypto crypto;

    private LicenseData store;
    private LicenseInfo license;


    public String getEncrypted() {
      load();
      return store.encrypted;
    }
    
    public LicenseInfo getLicense() {
      return license;
    }

    /** ライセンスが存在し、適正。すなわち emailフィールドが存在し、解読可能である */
    public boolean isValid() {
      load();
      return !(license==null || license.email==null);
    }

    
    /** ライセンスを暗号化された文字列で登録する */
    public void setEncrypted(String encrypted) {
      load();
      // Clearing the cached license makes the next load decrypt the newly stored string instead of
      // returning the old result.
      license = null;
      store.encrypted = encrypted;
      repo.put(store);
    }


    private void load() {
      if (store == null) {
        store = repo.get();
      }
      // A cached license skips decryption; when decryption fails, license stays null and the next
      // call tries again.
      if (license != null) return;
      
      // ライセンス取得を試みる。
      String decoded = crypto.decrypt(store.encrypted);
      if (decoded == null) return; // ライセンスが存在しない

      license = new LicenseInfo(decoded);
      // Decrypted text with no email line yields a LicenseInfo whose email is null, which is
      // discarded below.
      if (license.email != null) return;

      // ライセンスが不正状態
      license = null;
    }
  }
}
