/*
 * Stand-in for the image library (Fresco) under the names the app calls; not the library itself.
 * An image view that shows its controller's image: a resource at once, a URL once it is fetched.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
   private c_2 controller;

   public SimpleDraweeView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public c_2 getController() {
      return this.controller;
   }

   public void setController(final c_2 controller) {
      this.controller = controller;
      if(controller.request.resId != 0) {
         this.setImageResource(controller.request.resId);
         return;
      }
      this.setImageDrawable(null);
      // Unlike Fresco, whose pipeline serves repeat requests from memory and disk caches, this
      // stub downloads the URL again on a new thread for every controller.
      new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               InputStream in = new URL(controller.request.uri.toString()).openStream();
               final Bitmap bitmap = BitmapFactory.decodeStream(in);
               in.close();
               SimpleDraweeView.this.post(new Runnable() {
                  @Override
                  public void run() {
                     // A later controller's image wins over this one.
                     if(SimpleDraweeView.this.controller == controller) {
                        SimpleDraweeView.this.setImageBitmap(bitmap);
                     }
                  }
               });
            } catch (IOException e) {
               Log.w("SimpleDraweeView", "no image from " + controller.request.uri, e);
            }
         }
      }).start();
   }
}
