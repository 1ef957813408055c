/*
 * Stand-in for the card library (cardslib) under the names the app calls; not the library itself.
 * A card with a list: w() builds the header a() and the rows c(); the card view inflates layout
 * d() once a row, binds it with a(row, view) and runs the row's listener when it is tapped.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2 extends b_2 {
   private List<c_2> rows = new ArrayList<c_2>();

   public a_2(Context context) {
      super(context);
   }

   /** The header. */
   protected abstract i a();

   /** Sets the card up before its header and rows are made. */
   protected abstract void b();

   /** The rows. */
   protected abstract List<c_2> c();

   /** Binds a row to its inflated view. */
   public abstract View a(c_2 row, View view);

   /** The row layout. */
   public abstract int d();

   /** Builds the card. */
   public void w() {
      this.b();
      this.header = this.a();
      this.rows = this.c();
   }

   /** An option of the real card that this stand-in has no use for. */
   protected void a(boolean option) {
   }

   @Override
   public void addViews(ViewGroup cardView) {
      super.addViews(cardView);
      for(final c_2 row : this.rows) {
         View rowView = this.a(row, LayoutInflater.from(cardView.getContext()).inflate(this.d(), cardView, false));
         if(row instanceof a_3) {
            rowView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  if(((a_3) row).listener != null) {
                     ((a_3) row).listener.a(row);
                  }
               }
            });
         }
         cardView.addView(rowView);
      }
   }

   /** A row. */
   public interface c_2 {
   }

   /** A row's click listener. */
   public interface d_2 {
      void a(c_2 row);
   }

   /** A row bound to its card. */
   public static class a_3 implements c_2 {
      private d_2 listener;

      /**
       * Cardslib's list object keeps the card it is given as its parent; this stub drops it.
       */
      public a_3(b_2 card) {
      }

      public void a(d_2 listener) {
         this.listener = listener;
      }
   }
}
