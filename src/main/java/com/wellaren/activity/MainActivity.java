/*
 * Hosts the forum account screen for the module id from the settings and rebuilds itself when the
 * user signs in or out. onCreate hands a new account fragment to show. Other activities also call
 * show to host their own fragment with the same action bar colour and module argument. Sign-in
 * comes back through onActivityResult and sign-out through onSignOut, and both recreate the
 * activity so the fragment reads the account state afresh.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The start: the account screen of the forum module that the settings name. */
public class MainActivity extends AppCompatActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ApplicationContext appContext = (ApplicationContext) this.getApplicationContext();
      show(this, savedInstanceState, new ForumAccountFragment(), appContext.config.forumModuleId);
   }

   /** Colours the action bar by the settings and, on a first start, shows the fragment for the module. */
   public static void show(AppCompatActivity activity, Bundle savedInstanceState, Fragment fragment, long moduleId) {
      ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
      activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
      // A restored activity gets its fragment back from the fragment manager, so adding one only
      // on a first start keeps two copies from stacking in the content view.
      if(savedInstanceState == null) {
         Bundle arguments = new Bundle();
         // The fragment reads its module from this argument, and the screens it starts get the
         // module under the same key.
         arguments.putLong("ARG_MODULE_ID", moduleId);
         fragment.setArguments(arguments);
         activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
      }
   }

   /** The account screen shows again, signed out. */
   public void onSignOut() {
      this.recreate();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // 3 is the sign-in screen: the account screen shows again, signed in.
      if(requestCode == 3 && resultCode == RESULT_OK) {
         this.recreate();
      }
   }
}
