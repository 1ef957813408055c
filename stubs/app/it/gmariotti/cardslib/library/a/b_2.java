/*
 * Stand-in for the card library (cardslib) under the names the app calls; not the library itself.
 * A card: its context and its header, which it inflates and fills into the card's view.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class b_2 {
   /** The context the card was made with. */
   protected Context v;
   protected i header;

   public b_2(Context context) {
      this.v = context;
   }

   /** Adds the card's views to the card view: here its header, filled by the header's a(View). */
   public void addViews(ViewGroup cardView) {
      if(this.header != null) {
         View headerView = LayoutInflater.from(cardView.getContext()).inflate(this.header.layoutId, cardView, false);
         this.header.a(headerView);
         cardView.addView(headerView);
      }
   }
}
