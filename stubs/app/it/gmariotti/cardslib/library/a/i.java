/*
 * Stand-in for the card library (cardslib) under the names the app calls; not the library itself.
 * A card's header: a layout that the card view inflates, and a(View) to fill it.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
   /** The title. */
   public String A;
   final int layoutId;

   /**
    * Cardslib's header keeps the context; this stub drops it.
    */
   public i(Context context, int layoutId) {
      this.layoutId = layoutId;
   }

   /** Fills the inflated header. */
   public void a(View view) {
   }
}
