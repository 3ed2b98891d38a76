package org.velreto.javanuts;

import java.util.Arrays;

/**
 * Sorts lists of names in place.
 */
public class Sorter {
  public static void sort(String[] a) {
    Arrays.sort(a);
  }
}
