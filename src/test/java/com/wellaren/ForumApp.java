/*
 * Test helpers. start serves a forum from a JSON file or string and points the running
 * application's config at it. waitFor drives the Robolectric main looper until a condition holds.
 * click and texts walk a view tree to tap or read the shown rows. Tests start a server before
 * building activities, then alternate taps with waitFor so that results posted back by background
 * tasks get run.
 */
package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import keepdeal.price.hatke.R;

/** Starts the stand-in forum for the app under Robolectric, and reads what a screen shows. */
public final class ForumApp {
   private ForumApp() {
   }

   /** Serves the data file's forum and points the app's settings at it. */
   public static ForumServer start(File dataFile) throws Exception {
      ForumServer server = new ForumServer(dataFile, 0);
      // This replaces the URL in the Config that the AccountManager already holds, so its next
      // request goes to this server.
      app().config.forumUrl = server.url();
      return server;
   }

   /** Serves a forum written here in JSON, with ' for ". */
   public static ForumServer start(String forum) throws Exception {
      File dataFile = File.createTempFile("forum", ".json");
      dataFile.deleteOnExit();
      // Lets tests write JSON in Java strings without escapes; for example, {'a':1} becomes
      // {"a":1}. A ' meant as text is turned into a quote as well.
      Files.write(dataFile.toPath(), forum.replace('\'', '"').getBytes("UTF-8"));
      return start(dataFile);
   }

   public static ApplicationContext app() {
      return (ApplicationContext) RuntimeEnvironment.getApplication();
   }

   /** Runs the main looper until the condition holds, for ten seconds at the most. */
   public static void waitFor(Callable<Boolean> condition) throws Exception {
      for(long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
         // Background tasks post their results to the main looper, which Robolectric runs only
         // when idled, so without this the condition would not change.
         shadowOf(Looper.getMainLooper()).idle();
         if(condition.call()) {
            return;
         }
      }
      fail("waited ten seconds in vain");
   }

   /** Taps the shown card row whose label is the text; false when there is none. */
   public static boolean click(View view, String label) {
      if(view.getId() == R.id.row_label && view.isShown() && ((TextView) view).getText().toString().equals(label)) {
         // The label's parent row holds the click listener. A row without a listener gives false,
         // and the search goes on among the remaining children.
         return ((View) view.getParent()).performClick();
      }
      for(int child = 0; view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
         if(click(((ViewGroup) view).getChildAt(child), label)) {
            return true;
         }
      }
      return false;
   }

   /** The texts of the shown text views below the view, in order. */
   public static List<String> texts(View view) {
      List<String> texts = new ArrayList<String>();
      // isShown also needs every ancestor to be visible; the walk is depth-first.
      if(view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
         texts.add(((TextView) view).getText().toString());
      }
      for(int child = 0; view instanceof ViewGroup && child < ((ViewGroup) view).getChildCount(); child++) {
         texts.addAll(texts(((ViewGroup) view).getChildAt(child)));
      }
      return texts;
   }
}
