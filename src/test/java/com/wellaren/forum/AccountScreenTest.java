/*
 * Robolectric tests of the main screen's account card against a local forum server that each test
 * starts with its own data, either inline JSON or a data file. Each test builds MainActivity,
 * waits for the forum card and compares the screen's texts, in order, with the rows it expects.
 * The forum's flags choose the signed-out rows, stored credentials make the screen sign in, and
 * the theme in the app config chooses the icons, the title colour and the default avatar;
 * stopForum stops the server after each test.
 */
package com.wellaren.forum;

import static com.wellaren.ForumApp.app;
import static com.wellaren.ForumApp.start;
import static com.wellaren.ForumApp.texts;
import static com.wellaren.ForumApp.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.model.forum.Account;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import keepdeal.price.hatke.R;

@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
   /**
    * Each test must set this before stopForum runs, because stopForum calls stop() on it without a
    * null check.
    */
   private ForumServer server;

   @After
   public void stopForum() {
      this.server.stop();
   }

   static MainActivity open() throws Exception {
      final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
      // The forum card may not be shown yet when setup() returns, so open() polls until it is.
      waitFor(() -> activity.findViewById(R.id.card_forum).isShown());
      return activity;
   }

   static List<String> shown(Activity activity) {
      return texts(activity.findViewById(android.R.id.content));
   }

   @Test
   public void signedOutShowsSignUpAndPeopleWhereTheForumAllowsThem() throws Exception {
      // With both flags "1" the Sign up and People rows appear; with both "0", in the next test,
      // they drop out.
      this.server = start("{'flags': {'signUpAllowed': '1', 'guestPeopleAllowed': '1'}}");
      MainActivity activity = open();
      assertEquals(asList("Account", "Sign in", "Sign up", "Forum", "People", "Statistics"), shown(activity));
      ImageView avatar = activity.findViewById(R.id.card_header_ico);
      assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
   }

   @Test
   public void signedOutShowsSignInAndStatisticsAloneWhereTheForumAllowsNeither() throws Exception {
      this.server = start("{'flags': {'signUpAllowed': '0', 'guestPeopleAllowed': '0'}}");
      assertEquals(asList("Account", "Sign in", "Forum", "Statistics"), shown(open()));
   }

   @Test
   public void storedCredentialsSignInAndShowTheMemberWithTheRowsTheForumEnables() throws Exception {
      this.server = start(new java.io.File("stubs/server/forum.json"));
      // Credentials stored before the activity exists make the screen sign in as it loads, so it
      // shows the member's name where Account stood.
      Account account = app().accountManager.getAccount(app().config.forumModuleId);
      app().credentialStore.setUserName(account, "ann");
      app().credentialStore.setPassword(account, "ann-secret");
      final MainActivity activity = open();
      assertEquals(asList("ann", "Messages", "Profile", "Sign out", "Forum", "People", "Statistics"), shown(activity));
      final ImageView avatar = activity.findViewById(R.id.card_header_ico);
      // The avatar is fetched and set as a bitmap only after the rows appear, so the test waits
      // for it instead of asserting.
      waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
   }

   @Test
   public void refreshAndRequest111ReloadTheCards() throws Exception {
      this.server = start(new java.io.File("stubs/server/forum.json"));
      MainActivity activity = open();
      final Account account = app().accountManager.getAccount(app().config.forumModuleId);
      app().credentialStore.setUserName(account, "bob");
      app().credentialStore.setPassword(account, "bob-secret");
      // The activity opened signed out; the refresh makes it pick up the credentials stored just
      // before.
      shadowOf(activity).clickMenuItem(R.id.menu_refresh);
      waitFor(() -> account.isSignedIn() && shown(activity).contains("bob"));
      account.user = null;
      app().accountManager.setCredentials(null, null);
      app().credentialStore.setUserName(account, null);
      // Request code 111 with RESULT_OK, sent to the first fragment, reloads the cards; nobody is
      // signed in now, so Sign in comes back.
      activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, Activity.RESULT_OK, null);
      waitFor(() -> shown(activity).contains("Sign in"));
   }

   @Test
   public void themeAndActionBarColourPickLayoutsAndIcons() throws Exception {
      this.server = start("{'flags': {'guestSearchAllowed': '1'}}");
      // Forum info is loaded before the activity is built, so its menu can hold the search item
      // that guestSearchAllowed enables.
      app().accountManager.loadForumInfo(app().config.forumModuleId);
      MainActivity activity = open();
      assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
      assertEquals(R.drawable.ic_search_white_24dp, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
      // The changed theme is checked on a newly built activity, where the black icons, the dark
      // title colour and the dark avatar replace the white icons and the light avatar.
      app().config.theme.PrimaryBgColor = "DARK";
      app().config.theme.ActionBarBgColor = "#FFEB3B";
      activity = open();
      assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
      assertEquals(R.drawable.ic_search_black_24dp, shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
      assertEquals(activity.getResources().getColor(R.color.theme_dark_title), ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
      ImageView avatar = activity.findViewById(R.id.card_header_ico);
      assertEquals(R.drawable.default_avatar_dark, shadowOf(avatar.getDrawable()).getCreatedFromResId());
   }
}
