/*
 * Gives a file an identity string: the factory hashes the file's name, length and last-modified
 * time with SHA-1 and wraps the hex digest. Two idents are equal when their digests match. A
 * renamed, resized or touched file therefore gets a new ident, while the content itself is never
 * read.
 */
package com.cm55.ve.timeline3;

import com.coremedia.iso.Hex;
import com.google.inject.Singleton;

import java.io.File;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * ファイル識別用。
 * 
 * ファイル識別用に用いるが、暗号化や「同じ」ファイル判定の目的には使えない。
 */
public class FileIdent {
  
  private String hash;
  
  @Singleton
  public static class FileIdentFactory {
    
    public FileIdent fromFile(File file) {
      
      // A missing file, or any failure while hashing, yields null rather than an ident.
      if (!file.exists()) return null;
      // The three values are joined with single spaces, e.g. "a.mp4 1024 5000", and that string's
      // UTF-8 bytes are hashed.
      String string = file.getName()+" "+file.length()+" "+file.lastModified();
      
      try {
        //現在のSHA-1のハッシュ値を取得
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(string.getBytes("UTF-8"));
          
        String sha1 = Hex.encodeHex(digest);
        return new FileIdent(sha1);
      } catch (Exception ex) { 
         return null;
      }
          
    }
  }
  
  private FileIdent(String sha1) {
    this.hash = sha1;
  }
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof FileIdent)) return false;
    FileIdent that = (FileIdent)o;
    return Objects.equals(this.hash, that.hash);
  }
  
  @Override
  public String toString() {
    return hash;
  }
  
  /**
   * Prints the ident of one fixed file, or "null" when that file is absent.
   */
  public static void main(String[] args) {
    File file = new File("c:\\users\\admin\\desktop\\BEN CARSON Makes Surprising Announcement After Saying He Wou.mp4");
    FileIdent ident = new FileIdentFactory().fromFile(file);
    System.out.println(""+ident);
    
  }
}
