/*
 * Shows a forum module's account screen as two cards. One card lists account actions that depend
 * on whether the user is signed in; the other lists forum information. Once the host activity
 * exists, the fragment looks up the Account for its module id argument, hides both card views and
 * starts AccountCardsLoadTask. That task loads forum info and signs in off the main thread, then
 * builds fresh cards and fades out the progress bar. The refresh menu item and a result with
 * request code 111 rerun the load. Tapping a row starts the matching forum activity with the
 * module id, and confirming sign-out clears stored credentials before SignOutTask runs.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.AccountManager;
import com.wellaren.model.forum.Account;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

import keepdeal.price.hatke.R;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
   /**
    * Set in onCreate. Every later method reads the theme config, account manager and credential
    * store through it, so none of them may run before onCreate.
    */
   protected ApplicationContext appContext;
   /**
    * Looked up once in onActivityCreated and shared by both cards and the load task. The load task
    * and the sign-out dialog change its user in place, so each card build reads the state current
    * at that moment.
    */
   private Account account;
   /**
    * Holds the load started most recently. Refresh checks its status before starting another, but
    * onActivityCreated and onActivityResult replace it without checking.
    */
   private AccountCardsLoadTask loadTask;
   /**
    * Copied from the ARG_MODULE_ID argument and passed under the same key to every activity this
    * screen starts.
    */
   protected long moduleId;
   /**
    * Stays null until onCreateOptionsMenu runs. onQueryTextSubmit collapses it, which relies on
    * the menu having been built first.
    */
   protected MenuItem searchItem;
   private SearchView searchView;
   /**
    * Both card views are found through the activity rather than the fragment view, and stay hidden
    * until the first load finishes.
    */
   private CardViewNative accountCard;
   private CardViewNative forumCard;

   public ForumAccountFragment() {
      this.searchItem = null;
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Without this call the framework would not route onCreateOptionsMenu or
      // onOptionsItemSelected to this fragment.
      this.setHasOptionsMenu(true);
      // The cast requires the application object to be an ApplicationContext; any other type
      // throws ClassCastException here.
      this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Only the exact string DARK selects the dark layout; any other value, including "dark" in
      // lower case, gives the light one.
      return this.appContext.config.theme.PrimaryBgColor.equals("DARK") ? inflater.inflate(R.layout.forum_account_dark, null) : inflater.inflate(R.layout.forum_account_light, null);
   }

   @Override
   public final void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // If the argument key is absent, Bundle.getLong returns 0, and 0 is then used as the module
      // id everywhere.
      this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
      this.account = this.appContext.accountManager.getAccount(this.moduleId);
      this.accountCard = this.getActivity().findViewById(R.id.card_account);
      // The cards stay hidden while loading; AccountCardsLoadTask.onPostExecute makes them
      // visible.
      this.accountCard.setVisibility(View.GONE);
      this.forumCard = this.getActivity().findViewById(R.id.card_forum);
      this.forumCard.setVisibility(View.GONE);
      // A load starts every time the activity is created, so re-creating the activity rebuilds
      // both cards from scratch.
      this.loadTask = new ForumAccountFragment.AccountCardsLoadTask();
      this.loadTask.execute(new Void[0]);
   }

   @Override
   public final boolean onClose() {
      // Returning false leaves the SearchView's own close behaviour in place.
      return false;
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.forum_browse_option_menu, menu);

      try {
         MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
         this.searchItem = menu.findItem(R.id.menu_search);
         // Search is offered when guests may search or the user is signed in; otherwise the item
         // is hidden further down. Even when offered, the item is shown only inside MainActivity.
         if(this.account.isGuestSearchEnabled() || this.account.isSignedIn()) {
            if(!(this.getActivity() instanceof MainActivity)) {
               this.searchItem.setVisible(false);
               return;
            }

            this.searchItem.setVisible(true);
            // The action view must be the support SearchView. Any other class makes this cast
            // throw, and the outer catch logs it.
            this.searchView = (SearchView)this.searchItem.getActionView();

            try {
               // Failures while configuring the SearchView are logged and swallowed here, so the
               // icon tinting below still runs.
               this.searchView.setIconifiedByDefault(true);
               this.searchView.setQueryHint(this.getString(R.string.search_hint));
               SearchManager searchManager = (SearchManager)this.appContext.getSystemService(Context.SEARCH_SERVICE);
               if(searchManager != null) {
                  // SearchManager.getSearchableInfo returns null when the host component declares
                  // no searchable configuration, and that null is passed on as is.
                  SearchableInfo searchableInfo = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                  this.searchView.setSearchableInfo(searchableInfo);
               }

               this.searchView.setOnQueryTextListener(this);
               this.searchView.setOnCloseListener(this);
            } catch (Exception e) {
               ErrorLogger.log(e);
            }

            // A white contrast color selects the white refresh and search icons on the action bar.
            // Any other result selects the black icons.
            if(ColorUtils.getContrastColor(Color.parseColor(this.appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
               refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
               this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
               return;
            }

            // Reached for any contrast color other than Color.WHITE. An unparsable
            // ActionBarBgColor makes Color.parseColor throw before either branch, and the outer
            // catch logs it.
            refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
            return;
         }

         // Reached when guest search is disabled and no user is signed in.
         this.searchItem.setVisible(false);
         return;
      } catch (Exception e) {
         ErrorLogger.log(e);
      }
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
      case R.id.menu_refresh:
         // A new load starts only when none exists or the previous one has finished, so repeated
         // taps during a load add nothing. The case has no break, so it falls through and returns
         // the superclass result.
         if(this.loadTask == null || this.loadTask.status == BackgroundTask.Status.FINISHED) {
            this.loadTask = new AccountCardsLoadTask();
            this.loadTask.execute(new Void[0]);
         }
      default:
         return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 111 reloads both cards; every other request code is ignored by this fragment.
      if(requestCode == 111) {
         this.loadTask = new AccountCardsLoadTask();
         this.loadTask.execute(new Void[0]);
      }

   }

   @Override
   public final boolean onQueryTextChange(String newText) {
      return false;
   }

   @Override
   public final boolean onQueryTextSubmit(String query) {
      // The raw query and module id go to the search activity, which is started from the
      // application context rather than the activity.
      Intent intent = new Intent(this.appContext, ForumSearchActivity.class);
      intent.putExtra("ARG_MODULE_ID", this.moduleId);
      intent.putExtra("ARG_SEARCH_QUERY", query);
      this.appContext.startActivity(intent);
      // Collapsing the item returns the action bar to its icon once the search screen has been
      // launched.
      this.searchItem.collapseActionView();
      return true;
   }

   /**
    * Calls the account manager's signOut for this module off the main thread. It is started from
    * the sign-out dialog after the credential store has been cleared.
    */
   private final class SignOutTask extends BackgroundTask {
      private boolean result;

      private SignOutTask() {
      }

      @Override
      protected final void onPostExecute(Object taskResult) {
         try {
            ForumAccountFragment.this.isAdded();
         } catch (Exception e) {
            ErrorLogger.log(e);
         }
      }

      /**
       * Signs the module out, then clears the account manager's userName and password, so later
       * loads start from whatever the credential store holds.
       */
      @Override
      protected final Object doInBackground() {
         this.result = ForumAccountFragment.this.appContext.accountManager.signOut(ForumAccountFragment.this.moduleId);
         AccountManager manager = ForumAccountFragment.this.appContext.accountManager;
         manager.userName = null;
         manager.password = null;
         return null;
      }

      @Override
      protected final void onCancelled() {
      }

      @Override
      protected final void onPreExecute() {
      }
   }

   /**
    * Its header shows the signed-in user's name and avatar, or a generic title. Its rows are the
    * actions open in the current sign-in state. Each load builds a new instance, so the rows
    * reflect the account at that moment.
    */
   public final class AccountCard extends a_2 {
      private List<a_2.c_2> accountItems;

      public AccountCard(Context context) {
         super(context);
      }

      @Override
      protected final it.gmariotti.cardslib.library.a.i a() {
         ForumAccountFragment.AccountCard.AccountHeader header = new ForumAccountFragment.AccountCard.AccountHeader(super.v);
         // The user name is shown only when signed in and non-empty. Otherwise the generic title
         // is used and avatarUrl stays unset, so the header falls back to a default avatar.
         if(ForumAccountFragment.this.account.isSignedIn() && !TextUtils.isEmpty(ForumAccountFragment.this.account.user.userName)) {
            header.A = ForumAccountFragment.this.account.user.userName;
            header.avatarUrl = ForumAccountFragment.this.account.user.avatarUrl;
            return header;
         } else {
            header.A = ForumAccountFragment.this.getString(R.string.account);
            return header;
         }
      }

      @Override
      protected final void b() {
         this.a(false);
      }

      @Override
      protected final List<a_2.c_2> c() {
         // The list is rebuilt on every call in this order: sign in, sign up, messages,
         // conversations, profile, sign out. Signed out gives sign in plus sign up when allowed.
         // Signed in with both features enabled gives four rows: messages, conversations, profile,
         // sign out.
         this.accountItems = new ArrayList();
         boolean signUpAllowed;
         ForumAccountFragment.AccountCard.AccountItem item;
         if(!ForumAccountFragment.this.account.isSignedIn()) {
            item = new ForumAccountFragment.AccountCard.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.sign_in);
            item.action = "SIGNIN";
            item.iconResId = R.drawable.ic_person_grey600_18dp;
            this.accountItems.add(item);
         }

         if(!ForumAccountFragment.this.account.isSignedIn()) {
            Account forumSignupAccount = ForumAccountFragment.this.account;
            // Sign-up requires loaded forum info with signUpAllowed exactly "1". Null forum info,
            // a null flag or "0" all leave the row out.
            if(forumSignupAccount.forumInfo != null && forumSignupAccount.forumInfo.signUpAllowed != null && forumSignupAccount.forumInfo.signUpAllowed.equals("1")) {
               signUpAllowed = true;
            } else {
               signUpAllowed = false;
            }

            if (signUpAllowed) {
               item = new ForumAccountFragment.AccountCard.AccountItem(this);
               item.label = ForumAccountFragment.this.getString(R.string.sign_up);
               item.action = "SIGNUP";
               item.iconResId = R.drawable.ic_person_grey600_18dp;
               this.accountItems.add(item);
            }
         }

         if(ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.isMessagingEnabled()) {
            item = new ForumAccountFragment.AccountCard.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.messages);
            item.action = "MESSAGE";
            item.iconResId = R.drawable.ic_message_grey600_18dp;
            this.accountItems.add(item);
         }

         if(ForumAccountFragment.this.account.isSignedIn() && ForumAccountFragment.this.account.isConversationEnabled()) {
            item = new ForumAccountFragment.AccountCard.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.conversations);
            item.action = "CONVERSATION";
            item.iconResId = R.drawable.ic_message_grey600_18dp;
            this.accountItems.add(item);
         }

         if(ForumAccountFragment.this.account.isSignedIn()) {
            item = new ForumAccountFragment.AccountCard.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.profile);
            item.action = "PROFILE";
            item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
            this.accountItems.add(item);
         }

         if(ForumAccountFragment.this.account.isSignedIn()) {
            item = new ForumAccountFragment.AccountCard.AccountItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.sign_out);
            item.action = "SIGNOUT";
            item.iconResId = R.drawable.ic_person_grey600_18dp;
            this.accountItems.add(item);
         }

         return this.accountItems;
      }

      @Override
      public final View a(a_2.c_2 listObject, View view) {
         TextView labelView = view.findViewById(R.id.row_label);
         TextView valueView = view.findViewById(R.id.row_value);
         ImageView iconView = view.findViewById(R.id.icon);
         ForumAccountFragment.AccountCard.AccountItem item = (ForumAccountFragment.AccountCard.AccountItem)listObject;
         // Label and value come straight from the item; c() assigns no value, so the value column
         // gets whatever setText makes of null.
         labelView.setText(item.label);
         valueView.setText(item.value);
         iconView.setImageResource(item.iconResId);
         // Every row's icon gets the same light-blue tint at alpha 200 of 255, whatever the theme.
         iconView.setColorFilter(Color.argb(200, 60, 178, 239));
         return view;
      }

      @Override
      public final int d() {
         // Uses the same exact DARK test as onCreateView to pick the row layout.
         return ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")?R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
      }

      /**
       * The title comes from A, set by AccountCard. The icon loads from avatarUrl, or from a
       * theme-specific bundled drawable when the URL is null or empty.
       */
      public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
         public String avatarUrl;

         public AccountHeader(Context context) {
            super(context, R.layout.forum_account_cardwithlist_header_main);
         }

         @Override
         public final void a(View view) {
            if(view != null) {
               SimpleDraweeView avatarView = view.findViewById(R.id.card_header_ico);
               if(avatarView != null) {
                  try {
                     // A null or empty URL picks the default avatar matching the theme; any other
                     // value is parsed as a Uri and loaded from there.
                     if(TextUtils.isEmpty(this.avatarUrl)) {
                        if(ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                           avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                 .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false).a(avatarView.getController()).c());
                        } else {
                           avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
                                 .a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false).a(avatarView.getController()).c());
                        }
                     } else {
                        avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
                              .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.avatarUrl)).a()).a(false).a(avatarView.getController()).c());
                     }
                  } catch (Exception e) {
                     // A failure building the image request is logged, and the title setup below
                     // still runs.
                     ErrorLogger.log(e);
                  }
               }

               TextView titleView = view.findViewById(R.id.card_header_title);
               if(titleView != null) {
                  titleView.setText(this.A);
                  // The title color follows the same DARK test. The early return keeps the light
                  // color from overwriting the dark one.
                  if(ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                     titleView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                     return;
                  }

                  titleView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
               }
            }
         }
      }

      /**
       * One account row; the click listener registered in the constructor chooses what to do from
       * the action string.
       */
      public final class AccountItem extends a_2.a_3 {
         public String label;
         public String value;
         public int iconResId;
         public String action;

         public AccountItem(it.gmariotti.cardslib.library.a.b_2 card) {
            super(card);
            this.a(new a_2.d_2() {
               @Override
               public final void a(a_2.c_2 listObject) {
                  // Dispatch on action. MESSAGE starts messages directly. CONVERSATION, SETTINGS
                  // and PEOPLE break out of the labelled block to the shared start at the end.
                  // PROFILE starts only when signed in. SIGNIN is started for result with code 3,
                  // SIGNUP with code 7, and SIGNOUT asks for confirmation. Any other action
                  // reaches the else branch and returns without starting anything.
                  ForumAccountFragment.AccountCard.AccountItem clickedItem;
                  Intent intent;
                  launch: {
                     clickedItem = (ForumAccountFragment.AccountCard.AccountItem)listObject;
                     if(clickedItem.action.equals("MESSAGE")) {
                        intent = new Intent(ForumAccountFragment.this.appContext, ForumMessageActivity.class);
                        intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                        ForumAccountFragment.this.appContext.startActivity(intent);
                        return;
                     }

                     if(clickedItem.action.equals("CONVERSATION")) {
                        intent = new Intent(ForumAccountFragment.this.appContext, ForumConversationActivity.class);
                        // Breaking out of the block skips the SIGNIN-only result start below and
                        // reaches the plain start at the end.
                        break launch;
                     }

                     if(clickedItem.action.equals("SETTINGS")) {
                        intent = new Intent(ForumAccountFragment.this.appContext, ForumSettingsActivity.class);
                        break launch;
                     }

                     if(clickedItem.action.equals("PEOPLE")) {
                        intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                        break launch;
                     }

                     if(clickedItem.action.equals("PROFILE")) {
                        // Re-checked at tap time, because a sign-out can happen after the card was
                        // built. The name and id come from the in-memory user.
                        if(ForumAccountFragment.this.account.isSignedIn()) {
                           intent = new Intent(ForumAccountFragment.this.appContext, ForumProfileActivity.class);
                           intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                           intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.account.user.userName);
                           intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.account.user.userId);
                           ForumAccountFragment.this.appContext.startActivity(intent);
                        }

                        return;
                     }

                    if (clickedItem.action.equals("SIGNIN")) {
                        // The extra and the startActivityForResult with code 3 after this if/else
                        // complete the SIGNIN case.
                        intent = new Intent(ForumAccountFragment.this.appContext, ForumSignInActivity.class);
                    } else {
                        if (clickedItem.action.equals("SIGNUP")) {
                            intent = new Intent(ForumAccountFragment.this.appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            // The activity starts this for result, so the result is delivered to
                            // the activity with code 7. Control then continues to the SIGNOUT
                            // test, which fails for SIGNUP, and returns.
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                        }

                        // The No button has no listener, so it only closes the dialog; Yes runs
                        // the sign-out steps.
                        if (clickedItem.action.equals("SIGNOUT")) {
                            (new AlertDialog.Builder(ForumAccountFragment.this.getActivity())).setIcon(android.R.drawable.ic_dialog_alert).setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt)).setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Steps run in this order: drop the in-memory user, clear the
                                    // stored user name and password, then sign out on a background
                                    // thread. Last, a MainActivity host shows the screen again,
                                    // signed out.
                                    ForumAccountFragment.this.account.user = null;
                                    ForumAccountFragment.this.appContext.credentialStore.setUserName(ForumAccountFragment.this.account, null);
                                    ForumAccountFragment.this.appContext.credentialStore.setPassword(ForumAccountFragment.this.account, null);
                                    (new ForumAccountFragment.SignOutTask()).execute(new Void[0]);
                                    // Only a MainActivity host is told about the sign-out. Under
                                    // any other host this fragment's cards stay as built until the
                                    // next load.
                                    if(ForumAccountFragment.this.getActivity() instanceof MainActivity) {
                                       ((MainActivity) ForumAccountFragment.this.getActivity()).onSignOut();
                                    }
                                }
                            }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
                        }

                        return;
                    }

                     // Only SIGNIN reaches this point.
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                     return;
                  }

                  // Reached through break launch by CONVERSATION, SETTINGS and PEOPLE, which start
                  // without a result.
                  intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                  ForumAccountFragment.this.appContext.startActivity(intent);
               }
            });
         }
      }
   }

   /**
    * Titled with the forum label. It lists People when allowed and always lists Statistics; each
    * load builds a new instance.
    */
   public final class ForumInfoCard extends a_2 {
      private List<a_2.c_2> infoItems;

      public ForumInfoCard(Context context) {
         super(context);
      }

      @Override
      protected final it.gmariotti.cardslib.library.a.i a() {
         ForumAccountFragment.ForumInfoCard.ForumInfoHeader header = new ForumAccountFragment.ForumInfoCard.ForumInfoHeader(super.v);
         header.A = ForumAccountFragment.this.getString(R.string.forum);
         return header;
      }

      @Override
      protected final void b() {
         this.a(false);
      }

      @Override
      protected final List<a_2.c_2> c() {
         this.infoItems = new ArrayList();
         Account forumAccount = ForumAccountFragment.this.account;
         boolean showPeople;
         // People are listed when the forum allows it for guests or the user is signed in
         if(forumAccount.forumInfo == null || forumAccount.isPeopleDisabled() || (forumAccount.forumInfo.guestPeopleAllowed == null || !forumAccount.forumInfo.guestPeopleAllowed.equals("1")) && !forumAccount.isSignedIn()) {
            // Example: with forum info loaded, people not disabled, guestPeopleAllowed "0" and the
            // user signed out, this gives false. The same state while signed in gives true. Null
            // forum info always gives false.
            showPeople = false;
         } else {
            showPeople = true;
         }

         if(showPeople) {
            ForumAccountFragment.ForumInfoCard.ForumInfoItem peopleItem = new ForumAccountFragment.ForumInfoCard.ForumInfoItem(this);
            peopleItem.label = ForumAccountFragment.this.getString(R.string.people);
            peopleItem.action = "PEOPLE";
            peopleItem.iconResId = R.drawable.ic_group_grey600_48dp;
            this.infoItems.add(peopleItem);
         }

         ForumAccountFragment.ForumInfoCard.ForumInfoItem statisticsItem = new ForumAccountFragment.ForumInfoCard.ForumInfoItem(this);
         statisticsItem.label = ForumAccountFragment.this.getString(R.string.statistics);
         statisticsItem.action = "STATISTICS";
         statisticsItem.iconResId = R.drawable.ic_view_list_grey600_18dp;
         // Statistics has no condition, so this card always has at least one row.
         this.infoItems.add(statisticsItem);
         return this.infoItems;
      }

      @Override
      public final View a(a_2.c_2 listObject, View view) {

         TextView labelView = view.findViewById(R.id.row_label);
         TextView valueView = view.findViewById(R.id.row_value);
         ImageView iconView = view.findViewById(R.id.icon);
         ForumAccountFragment.ForumInfoCard.ForumInfoItem item = (ForumAccountFragment.ForumInfoCard.ForumInfoItem)listObject;
         labelView.setText(item.label);
         valueView.setText(item.value);
         iconView.setImageResource(item.iconResId);
         // Uses the same tint and binding as AccountCard rows; no value is assigned here either.
         iconView.setColorFilter(Color.argb(200, 60, 178, 239));
         return view;
      }

      @Override
      public final int d() {
         return ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")?R.layout.forum_account_cardwithlist_item_dark:R.layout.forum_account_cardwithlist_item_light;
      }

      /**
       * Shares a header layout with AccountHeader but has no default image: an empty avatarUrl
       * hides the icon instead.
       */
      public final class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {
         public String avatarUrl;

         public ForumInfoHeader(Context context) {
            super(context, R.layout.forum_account_cardwithlist_header_main);
         }

         @Override
         public final void a(View view) {
            if(view != null) {
               SimpleDraweeView avatarView = view.findViewById(R.id.card_header_ico);
               if(avatarView != null) {
                  // ForumInfoCard.a() sets only the title, so as built by this class the header
                  // takes this branch and hides the icon.
                  if(TextUtils.isEmpty(this.avatarUrl)) {
                     avatarView.setVisibility(View.GONE);
                  } else {
                     try {
                        avatarView.setController(com.facebook.drawee.a.a.a_2.a.b()
                              .a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(this.avatarUrl)).a()).a(false).a(avatarView.getController()).c());
                     } catch (Exception e) {
                        ErrorLogger.log(e);
                     }

                  }
               }

               TextView titleView = view.findViewById(R.id.card_header_title);
               if(titleView != null) {
                  // The title color follows the same DARK test and early return as AccountHeader.
                  titleView.setText(this.A);
                  if(ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                     titleView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
                     return;
                  }

                  titleView.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
               }
            }
         }
      }

      public final class ForumInfoItem extends a_2.a_3 {
         public String label;
         public String value;
         public int iconResId;
         public String action;

         public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 card) {
            super(card);
            this.a(new a_2.d_2() {
               @Override
               public final void a(a_2.c_2 listObject) {
                  // An action other than these two is ignored. Both known actions start their
                  // activity with the module id and no result.
                  ForumAccountFragment.ForumInfoCard.ForumInfoItem clickedItem = (ForumAccountFragment.ForumInfoCard.ForumInfoItem)listObject;
                  Intent intent;
                  if(clickedItem.action.equals("STATISTICS")) {
                     intent = new Intent(ForumAccountFragment.this.appContext, ForumStatisticsActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.appContext.startActivity(intent);
                  } else if(clickedItem.action.equals("PEOPLE")) {
                     intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
                     intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                     ForumAccountFragment.this.appContext.startActivity(intent);
                  }
               }
            });
         }
      }
   }

   /**
    * Hides the progress bar for good once its fade-out ends. A view animation only changes drawing
    * while it runs, so without GONE the bar would show again afterwards.
    */
   final class ProgressBarHider implements Animation.AnimationListener {
      private ProgressBar progressBar;

      public ProgressBarHider(ProgressBar progressBar) {
         this.progressBar = progressBar;
      }

      @Override
      public final void onAnimationEnd(Animation animation) {
         this.progressBar.setVisibility(View.GONE);
      }

      @Override
      public final void onAnimationRepeat(Animation animation) {
      }

      @Override
      public final void onAnimationStart(Animation animation) {
      }
   }

   /**
    * Loads forum info and signs in off the main thread, then rebuilds both cards on it.
    * onPreExecute shows the progress bar first.
    */
   private final class AccountCardsLoadTask extends BackgroundTask {
      private AccountCardsLoadTask() {
      }

      @Override
      protected final void onPostExecute(Object result) {

         // All UI work is skipped if the fragment was detached during the load. Otherwise the
         // cards are built whatever fetchAccountData returned.
         if(ForumAccountFragment.this.isAdded()) {
            ForumAccountFragment.AccountCard accountCardContent = new ForumAccountFragment.AccountCard(ForumAccountFragment.this.appContext);
            accountCardContent.w();
            // The first load attaches the card with setCard; later loads hand the new card to the
            // view's a() instead.
            if(ForumAccountFragment.this.accountCard.getCard() == null) {
               ForumAccountFragment.this.accountCard.setCard(accountCardContent);
            } else {
               ForumAccountFragment.this.accountCard.a(accountCardContent);
            }

            ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
            ForumAccountFragment.ForumInfoCard infoCardContent = new ForumAccountFragment.ForumInfoCard(ForumAccountFragment.this.appContext);
             infoCardContent.w();
             if(ForumAccountFragment.this.forumCard.getCard() == null) {
                 ForumAccountFragment.this.forumCard.setCard(infoCardContent);
             } else {
                 ForumAccountFragment.this.forumCard.a(infoCardContent);
             }

             ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
            try {
               // Fades the progress bar out and leaves hiding it to ProgressBarHider. Any failure
               // here is logged and the cards stay visible.
               if(ForumAccountFragment.this.getView() != null) {
                  ProgressBar progressBar = ForumAccountFragment.this.getView().findViewById(R.id.progress);
                  Animation fadeOut = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
                  fadeOut.setAnimationListener(new ForumAccountFragment.ProgressBarHider(progressBar));
                  progressBar.startAnimation(fadeOut);
               }
            } catch (Exception e) {
               ErrorLogger.log(e);
            }

         }
      }

      @Override
      protected final Object doInBackground() {
         return this.fetchAccountData();
      }

      @Override
      protected final void onCancelled() {
      }

      /**
       * Returns true when both steps finish without throwing. Any exception is logged and returns
       * false.
       */
      private Boolean fetchAccountData() {
         Boolean result;
         try {

            // Load forum info and sign in if needed
            if (ForumAccountFragment.this.account.forumInfo == null) {
               // Forum info loads only while it is missing, so later loads reuse it.
               ForumAccountFragment.this.appContext.accountManager.loadForumInfo(ForumAccountFragment.this.moduleId);
            }

            // Sign-in runs only when no user is held in memory, so refreshing while signed in does
            // not sign in again.
            if (ForumAccountFragment.this.account.user == null) {

               // Credentials already held by the account manager take priority; the credential
               // store is read only when there are none. signIn then runs for this module either
               // way.
               if (!ForumAccountFragment.this.appContext.accountManager.hasCredentials()) {
                  String username = ForumAccountFragment.this.appContext.credentialStore.getUserName(ForumAccountFragment.this.account);
                  String password = ForumAccountFragment.this.appContext.credentialStore.getPassword(ForumAccountFragment.this.account);
                  ForumAccountFragment.this.appContext.accountManager.setCredentials(username, password);
               }

               ForumAccountFragment.this.appContext.accountManager.signIn(ForumAccountFragment.this.moduleId);

            }

            result = true;
         } catch (Exception e) {
            ErrorLogger.log(e);
            result = false;
         }

         return result;
      }

      @Override
      protected final void onPreExecute() {
          try {
              // getView can be null if the view is not yet created; the resulting exception is
              // logged and the background work still runs.
              ProgressBar bar =
                      ForumAccountFragment.this
                              .getView().findViewById(R.id.progress);
              bar.setVisibility(View.VISIBLE);
          } catch (Exception e) {
              ErrorLogger.log(e);
          }
      }
   }
}
