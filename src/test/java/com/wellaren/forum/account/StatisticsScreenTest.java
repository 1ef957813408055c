/*
 * Robolectric tests of the forum statistics screen against a local forum server that each test
 * starts with inline JSON. open() builds ForumStatisticsActivity for module 1 and waits for either
 * the statistics card or the empty view, so it also returns after a failed fetch; the tests then
 * compare the screen's texts in order. The rows follow the counts the server sends back, so data
 * without threads shows no Threads, Posts or Active members rows.
 */
package com.wellaren.forum.account;

import static com.wellaren.ForumApp.app;
import static com.wellaren.ForumApp.click;
import static com.wellaren.ForumApp.start;
import static com.wellaren.ForumApp.texts;
import static com.wellaren.ForumApp.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.LabelValueItem;

import forumserver.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import keepdeal.price.hatke.R;

@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest {
   private static final String MEMBERS = "'members': [{'userId': '1', 'userName': 'ann', 'password': 'a'}, {'userId': '2', 'userName': 'bob', 'password': 'b'}]";
   private ForumServer server;

   @After
   public void stopForum() {
      this.server.stop();
   }

   private static ForumStatisticsActivity open() throws Exception {
      Intent intent = new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
      final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
      waitFor(() -> activity.findViewById(R.id.card_statistics_stats).isShown() || activity.findViewById(R.id.empty).isShown());
      return activity;
   }

   private static List<String> shown(ForumStatisticsActivity activity) {
      return texts(activity.findViewById(android.R.id.content));
   }

   @Test
   public void listsEachCountTheForumGivesWithGrouping() throws Exception {
      // One post by ann and 1,233 by bob make 1,234 posts in a single thread, by two distinct
      // authors.
      StringBuilder posts = new StringBuilder("{'author': 'ann'}");
      for(int post = 1; post < 1234; post++) {
         posts.append(", {'author': 'bob'}");
      }
      this.server = start("{" + MEMBERS + ", 'threads': [{'posts': [" + posts + "]}]}");
      // Members online is 0 because nobody has signed in, and the 1 guest online is the app's own
      // guest session.
      assertEquals(asList("Statistics", "Threads", "1", "Posts", "1,234", "Members", "2", "Active members", "2",
            "Members online", "0", "Guests online", "1"), shown(open()));
   }

   @Test
   public void refreshAndRequest111ReloadTheCounts() throws Exception {
      this.server = start("{" + MEMBERS + "}");
      final ForumStatisticsActivity activity = open();
      assertEquals(asList("Statistics", "Members", "2", "Members online", "0", "Guests online", "1"), shown(activity));
      app().accountManager.setCredentials("ann", "a");
      // Signing in turns the app's only session into ann's, so after the refresh Members online is
      // 1 and Guests online is 0.
      app().accountManager.signIn(1);
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      waitFor(() -> shown(activity).equals(asList("Statistics", "Members", "2", "Members online", "1", "Guests online", "0")));
      app().accountManager.signOut(1);
      activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, 0, null);
      // Index 4 is the Members online value, which is back to 0 after the sign-out and the reload
      // through request 111.
      waitFor(() -> shown(activity).contains("Guests online") && shown(activity).get(4).equals("0"));
   }

   @Test
   public void aFailedFetchShowsTheEmptyViewAndTheForumsMessage() throws Exception {
      // statisticsMembersOnly makes the server refuse a guest session, and the server's message
      // appears as a toast.
      this.server = start("{'flags': {'statisticsMembersOnly': '1'}}");
      final ForumStatisticsActivity activity = open();
      assertEquals(asList("No statistics"), shown(activity));
      assertEquals("Sign in to see the statistics", ShadowToast.getTextOfLatestToast());
      // Once stopped, the server sends no answer; the toasts are reset so that the count below
      // covers only the refresh, which must show none.
      this.server.stop();
      ShadowToast.reset();
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      waitFor(() -> activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.progress).getVisibility() == View.GONE);
      assertEquals(asList("No statistics"), shown(activity));
      assertEquals(0, ShadowToast.shownToastCount());
   }

   @Test
   public void aLongValueIsCutAndATapToastsItWhole() throws Exception {
      this.server = start("{}");
      ForumStatisticsActivity activity = open();
      ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().getFragments().get(0);
      ForumStatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(app());
      // A 21-digit value and a 20-digit value, made by hand so that the cut does not depend on the
      // server.
      card.items = asList(item("Long", "123456789012345678901"), item("Full", "12345678901234567890"));
      // w() runs b(), a() and c() to make the header and the rows, so items must be set first;
      // a(card) then shows this card in place of the fetched one.
      card.w();
      ((CardViewNative) activity.findViewById(R.id.card_statistics_stats)).a(card);
      // The 21-digit value shows as its first 19 digits followed by "...", and the 20-digit value
      // shows whole; tapping Long toasts the uncut value.
      assertEquals(asList("Statistics", "Long", "1234567890123456789...", "Full", "12345678901234567890"), shown(activity));
      assertTrue(click(activity.findViewById(android.R.id.content), "Long"));
      assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
   }

   private static LabelValueItem item(String label, String value) {
      LabelValueItem item = new LabelValueItem();
      item.label = label;
      item.value = value;
      return item;
   }
}
