/*
 * Prints 100 Serialized annotation lines, each with a random long key literal.
 */
package com.cm55.ve.demo;

import java.util.Random;

public class RandomKeyPrinter {

  public static void main(String[] args) {
    Random random = new Random();
    for (int i = 0; i < 100; i++) {
      System.out.println("@Serialized(key="+random.nextLong()+"L)");
    }
  }
}
