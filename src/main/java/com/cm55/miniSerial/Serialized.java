/*
 * Marks a serializable type and carries a long key, kept at run time so reflection can read it
 * from the class.
 */
package com.cm55.miniSerial;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * シリアライズ対象のクラスに付加するアノテーション。
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Serialized {
  
  long key() default 0;
  
}
