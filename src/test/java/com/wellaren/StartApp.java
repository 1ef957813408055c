/*
 * Runs the app against a forum served from a data file and prints the title, the menu and every
 * shown text, for viewing the screen without a device. The server starts before the activity so
 * that the settings point at it. It is stopped in finally even when waiting fails.
 */
package com.wellaren;

import static com.wellaren.ForumApp.texts;
import static com.wellaren.ForumApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import com.wellaren.activity.MainActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import keepdeal.price.hatke.R;

/**
 * The start (README): serves the forum of -Dforum.data (stubs/server/forum.json by default) with
 * the stand-in forum server, runs MainActivity under Robolectric against it and prints what the
 * screen shows. Its name keeps it out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
   @Test
   public void start() throws Exception {
      ForumServer server = ForumApp.start(new File(System.getProperty("forum.data", "stubs/server/forum.json")));
      try {
         final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
         // Printing waits for the forum card to show, and waitFor fails the run after ten seconds.
         waitFor(() -> activity.findViewById(R.id.card_forum).isShown());
         Menu menu = shadowOf(activity).getOptionsMenu();
         System.out.println("== " + activity.getTitle() + " (forum at " + server.url() + ")");
         // Refresh is always printed; only Search depends on the menu item's visibility.
         System.out.println("menu: " + (menu.findItem(R.id.menu_search).isVisible() ? "Search, " : "") + "Refresh");
         for(String text : texts(activity.findViewById(android.R.id.content))) {
            System.out.println(text);
         }
      } finally {
         server.stop();
      }
   }
}
