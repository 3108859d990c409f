/*
 * Declares storage that reads and writes byte arrays keyed by long id.
 */
package com.cm55.miniSerial;

/**
 * データ
 * 
 */
public interface DataIO {

  <T> byte[]  getData(long id);
  void putData(long id, byte[] data);
  
}
