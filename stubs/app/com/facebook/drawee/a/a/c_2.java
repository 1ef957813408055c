/*
 * Stand-in for the image library (Fresco) under the names the app calls; not the library itself.
 * A controller builder; c() builds the controller, which here is the builder with its request.
 */
package com.facebook.drawee.a.a;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
   public b_2 request;

   public c_2 a(b_2 request) {
      this.request = request;
      return this;
   }

   /** An option of the real builder that this stand-in has no use for. */
   public c_2 a(boolean option) {
      return this;
   }

   /** The view's old controller, which the real builder may reuse; here a new one is built each time. */
   public c_2 a(c_2 oldController) {
      return this;
   }

   public c_2 c() {
      return this;
   }
}
