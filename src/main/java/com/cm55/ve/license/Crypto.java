/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding under a fixed key and IV,
 * and carries the ciphertext as URL-encoded Base64 text. encrypt and decrypt wrap the throwing
 * versions and return null on any exception. encryptAndWrap splits the encrypted text into
 * 32-character lines, and decrypt removes all whitespace first, so wrapped text decrypts the same
 * as unwrapped text.
 */
package com.cm55.ve.license;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

  /**
   * The key string's bytes in the default charset become the AES key, so their length must be 16,
   * 24 or 32 bytes; the IV must be 16 bytes for CBC.
   */
  private static final String KEY = "KEY_PLACEHOLDER_";
  private static final byte[] IV = "IV_PLACEHOLDER__".getBytes();
  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
  

  /** 32文字毎の改行をいれる */
  public String encryptAndWrap(String plain) {
    StringBuilder s = new StringBuilder();
    int chars = 0;
    for (char c:encrypt(plain).toCharArray()) {
      s.append(c);
      // Example: 70 encrypted characters give lines of 32, 32 and 6 characters, each ending in a
      // newline.
      if (++chars < 32) continue;
      s.append("\n");
      chars = 0;
    }
    // Only a partial last line needs a newline here; an exact multiple of 32 already ended with
    // one.
    if (chars != 0) s.append("\n");
    return s.toString();
  }
  
  public String encrypt(String s) {
    try {
      return encryptOrThrow(s);
    } catch (Exception ex) {
      return null;
    }
  }
  
  /** 暗号化 */
  private String encryptOrThrow(String originalSource) throws Exception {

    // 暗号化対象データをバイト配列に変換.
    final byte[] originalBytes = originalSource.getBytes();

    // AES暗号使用.
    final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);

    // 暗号化を実行する.
    final byte[] encryptBytes = cipher.doFinal(originalBytes);

    // データを、Base64でエンコードされた文字列に変換し、URLエンコードする.
    // URLEncoderによりBase64文字列の「+」が「%2B」にエンコードされる.
    return URLEncoder.encode(Base64.getEncoder().encodeToString(encryptBytes), "UTF-8");
  }

  public String decrypt(String s) {
    // Splitting on single whitespace characters and joining with nothing removes every space and
    // newline, including those added by encryptAndWrap.
    s = Arrays.stream(s.split("\\s")).collect(Collectors.joining());
    try {
      return decryptOrThrow(s);
    } catch (Exception ex) {
      return null;
    }
  }
  
  /** 復号 */
  private String decryptOrThrow(String encryptStr) throws Exception {

    // データを、Base64でデコード.
    // URLデコードで「+」が空白にならないよう、先に「+」を「%2B」に置換する.
    final byte[] encryptBytes = Base64.getDecoder().decode(URLDecoder.decode(encryptStr.replace("+", "%2B"), "UTF-8"));

    // 暗号エンジンの準備.
    final Cipher cipher = createCipher(Cipher.DECRYPT_MODE);

    // 復号を実行する.
    final byte[] originalBytes = cipher.doFinal(encryptBytes);

    // 復号化したデータを、文字列に変換.
    return new String(originalBytes);
  }

  private Cipher createCipher(int encryptMode)
      throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {

    // 暗号エンジンの準備.
    final Cipher cipher = Cipher.getInstance(TRANSFORMATION);

    // A new Cipher is created and initialised for every call, so encrypt and decrypt share no
    // cipher state.
    cipher.init(encryptMode, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(IV));
    return cipher;
  }

}
