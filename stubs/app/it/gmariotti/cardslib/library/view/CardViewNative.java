/*
 * Stand-in for the card library (cardslib) under the names the app calls; not the library itself.
 * The view that shows a card: its header, then its rows.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;

public class CardViewNative extends LinearLayout {
   private b_2 card;

   public CardViewNative(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.setOrientation(VERTICAL);
   }

   public b_2 getCard() {
      return this.card;
   }

   public void setCard(b_2 card) {
      this.card = card;
      this.removeAllViews();
      card.addViews(this);
   }

   /** Replaces the card that is shown. */
   public void a(b_2 card) {
      this.setCard(card);
   }
}
