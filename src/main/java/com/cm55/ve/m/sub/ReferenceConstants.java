/*
 * Declares one string constant; as an interface field it is implicitly public static final.
 */
package com.cm55.ve.m.sub;

public interface ReferenceConstants {

  /** 参照表示を開くトークン */
  String openMarker = "REF_OPEN";

}
