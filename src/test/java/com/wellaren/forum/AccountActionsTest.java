/*
 * Drives the account screen through sign-in, sign-out, its rows and its search menu against a
 * forum served from the forum data file. Each test starts its own server before building any
 * activity, so the settings point at it, and stops the server afterwards. The account field is the
 * same Account object the app's manager fills, so assertions on it see what the screens did. The
 * tests rely on credentials stored before MainActivity is built signing the screen in when it
 * starts.
 */
package com.wellaren.forum;

import static com.wellaren.ForumApp.app;
import static com.wellaren.ForumApp.click;
import static com.wellaren.ForumApp.start;
import static com.wellaren.ForumApp.waitFor;
import static com.wellaren.forum.AccountScreenTest.open;
import static com.wellaren.forum.AccountScreenTest.shown;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.model.forum.Account;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import keepdeal.price.hatke.R;

@RunWith(RobolectricTestRunner.class)
public class AccountActionsTest {
   private ForumServer server;
   private Account account;

   @Before
   public void startForum() throws Exception {
      this.server = start(new File("stubs/server/forum.json"));
      // getAccount creates the account if needed and returns the instance the app uses for the
      // settings' module.
      this.account = app().accountManager.getAccount(app().config.forumModuleId);
   }

   @After
   public void stopForum() {
      this.server.stop();
   }

   private void signInAsAnn() {
      // Stores the test member's credentials directly, as a successful sign-in would, without
      // going through the sign-in screen.
      app().credentialStore.setUserName(this.account, "ann");
      app().credentialStore.setPassword(this.account, "ann-secret");
   }

   @Test
   public void signInRefusesAWrongPasswordAndShowsTheMemberAfterTheRightOne() throws Exception {
      ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
      waitFor(() -> main.get().findViewById(R.id.card_forum).isShown());
      assertTrue(click(main.get().findViewById(android.R.id.content), "Sign up"));
      // The sign-up row starts its screen for a result with request code 7, which MainActivity
      // does not react to.
      ShadowActivity.IntentForResult signUp = shadowOf(main.get()).getNextStartedActivityForResult();
      assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
      assertEquals(7, signUp.requestCode);
      assertTrue(click(main.get().findViewById(android.R.id.content), "Sign in"));
      ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
      assertEquals(3, request.requestCode);
      // The sign-in intent carries the settings' module id, which is 1 here.
      assertEquals(1L, request.intent.getLongExtra("ARG_MODULE_ID", 0));
      // The sign-in screen is built from the started intent, so it reads the module id the main
      // screen passed.
      ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
      ((TextView) signIn.findViewById(R.id.user_name)).setText("ann");
      ((TextView) signIn.findViewById(R.id.password)).setText("wrong");
      signIn.findViewById(R.id.sign_in_button).performClick();
      // A refused sign-in shows the server's message as a toast and neither closes the screen nor
      // stores anything.
      waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
      assertFalse(signIn.isFinishing());
      assertNull(app().credentialStore.getUserName(this.account));
      ((TextView) signIn.findViewById(R.id.password)).setText("ann-secret");
      signIn.findViewById(R.id.sign_in_button).performClick();
      waitFor(signIn::isFinishing);
      assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
      assertEquals("ann-secret", app().credentialStore.getPassword(this.account));
      // Robolectric does not pass results between activities by itself, so the result is delivered
      // by hand. Code 3 with RESULT_OK makes MainActivity recreate and show the member.
      shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
      waitFor(() -> shown(main.get()).contains("ann"));
      // The expected order is the depth-first order in which texts walks the shown views.
      assertEquals(asList("ann", "Messages", "Profile", "Sign out", "Forum", "People", "Statistics"), shown(main.get()));
   }

   @Test
   public void signOutAsksAndOnYesSignsOutHereAndAtTheForum() throws Exception {
      this.signInAsAnn();
      ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
      waitFor(() -> shown(main.get()).contains("Sign out"));
      click(main.get().findViewById(android.R.id.content), "Sign out");
      // The negative button must keep both the signed-in account and the stored credentials.
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      // Runs anything the tap posted to the main looper before the checks.
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(this.account.isSignedIn());
      assertEquals("ann", app().credentialStore.getUserName(this.account));
      click(main.get().findViewById(android.R.id.content), "Sign out");
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      waitFor(() -> shown(main.get()).contains("Sign in"));
      assertFalse(this.account.isSignedIn());
      assertNull(app().credentialStore.getPassword(this.account));
      // The server's online count is asked directly to check that the sign-out reached the forum
      // as well as the app.
      assertEquals(0L, (long) app().accountManager.getStatistics(1).data.totalOnline);
      // Another host than the main screen signs out too.
      this.signInAsAnn();
      // A plain AppCompatActivity has no onSignOut, so this checks that sign-out completes in a
      // host other than MainActivity.
      AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      // A null bundle counts as a first start, so show adds the fragment.
      MainActivity.show(other, null, new ForumAccountFragment(), 1);
      waitFor(() -> shown(other).contains("Sign out"));
      click(other.findViewById(android.R.id.content), "Sign out");
      ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      // The server is asked again on each pass until both it and the local account show the
      // sign-out.
      waitFor(() -> !this.account.isSignedIn() && app().accountManager.getStatistics(1).data.totalOnline == 0);
      assertNull(app().credentialStore.getUserName(this.account));
   }

   @Test
   public void rowsStartTheirScreensWithTheirExtras() throws Exception {
      this.signInAsAnn();
      MainActivity main = open();
      waitFor(() -> shown(main).contains("Profile"));
      // Messages, People and Statistics pass the module id, while Profile passes the signed-in
      // user's name and id.
      Intent messages = this.tap(main, "Messages", ForumMessageActivity.class);
      assertEquals(1L, messages.getLongExtra("ARG_MODULE_ID", 0));
      Intent profile = this.tap(main, "Profile", ForumProfileActivity.class);
      assertEquals("ann", profile.getStringExtra("ARG_USER_NAME"));
      assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
      assertEquals(1L, this.tap(main, "People", ForumPeopleActivity.class).getLongExtra("ARG_MODULE_ID", 0));
      assertEquals(1L, this.tap(main, "Statistics", ForumStatisticsActivity.class).getLongExtra("ARG_MODULE_ID", 0));
   }

   /** Taps the row and returns the intent it started, which opens its screen. */
   private Intent tap(MainActivity main, String row, Class<? extends Activity> screen) {
      assertTrue(click(main.findViewById(android.R.id.content), row));
      // Read from the application's shadow, where Robolectric records the activities started.
      Intent intent = shadowOf(app()).getNextStartedActivity();
      assertEquals(screen.getName(), intent.getComponent().getClassName());
      // Building the screen from the intent checks that it starts with these extras.
      Robolectric.buildActivity(screen, intent).setup();
      return intent;
   }

   @Test
   public void searchShowsForMembersWhereGuestsMayNotAndStartsTheSearchScreen() throws Exception {
      // The forum's flags are loaded first because guest search depends on them; with this forum
      // data a guest gets no search item.
      app().accountManager.loadForumInfo(1);
      assertFalse(shadowOf(open()).getOptionsMenu().findItem(R.id.menu_search).isVisible());
      app().accountManager.setCredentials("ann", "ann-secret");
      // Signing in through the manager makes the next opened screen signed in without the sign-in
      // screen.
      app().accountManager.signIn(1);
      MainActivity main = open();
      MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
      assertTrue(search.isVisible());
      search.expandActionView();
      ((SearchView) search.getActionView()).setQuery("deals", true);
      Intent intent = shadowOf(app()).getNextStartedActivity();
      assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
      assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
      assertEquals("deals", intent.getStringExtra("ARG_SEARCH_QUERY"));
      assertFalse(search.isActionViewExpanded());
   }
}
