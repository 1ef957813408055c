/*
 * Stand-in for the image library (Fresco) under the names the app calls; not the library itself.
 * An image request: a URI or a drawable resource. a() makes the request, which is this object.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
   public final Uri uri;
   public final int resId;

   private b_2(Uri uri, int resId) {
      this.uri = uri;
      this.resId = resId;
   }

   public static b_2 a(Uri uri) {
      return new b_2(uri, 0);
   }

   public static b_2 a(int resId) {
      return new b_2(null, resId);
   }

   public b_2 a() {
      return this;
   }
}
