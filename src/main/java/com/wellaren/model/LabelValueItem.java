/*
 * A label and its value as two public strings, null until set.
 */
package com.wellaren.model;

public class LabelValueItem {
   public String label;
   public String value;
}
