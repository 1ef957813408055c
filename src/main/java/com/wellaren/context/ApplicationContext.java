/*
 * Application object that reads the settings resource once at start and builds the shared account
 * manager and credential store from it. Activities reach all three by casting
 * getApplicationContext. The Config instance itself is handed to AccountManager, so later changes
 * to its fields, such as forumUrl, reach later requests.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.manager.AccountManager;
import com.wellaren.manager.CredentialStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

import keepdeal.price.hatke.R;

public class ApplicationContext extends Application {
   public Config config;
   public AccountManager accountManager;
   public CredentialStore credentialStore;

   @Override
   public void onCreate() {
      super.onCreate();
      try {
         // The \A delimiter makes next return the whole resource as one token.
         this.config = new Config(new JSONObject(new Scanner(this.getResources().openRawResource(R.raw.settings), "UTF-8").useDelimiter("\\A").next()));
      } catch (JSONException e) {
         // A missing key, a wrong type or text that is not JSON stops the app from starting,
         // instead of leaving config null for every screen.
         throw new IllegalStateException("res/raw/settings.json is not valid", e);
      }
      this.accountManager = new AccountManager(this.config);
      this.credentialStore = new CredentialStore(this);
   }

   /** The app's settings, read from res/raw/settings.json. */
   public static final class Config {
      public final Theme theme = new Theme();
      public long forumModuleId;
      public String forumUrl;

      Config(JSONObject settings) throws JSONException {
         JSONObject theme = settings.getJSONObject("theme");
         this.theme.PrimaryBgColor = theme.getString("PrimaryBgColor");
         this.theme.ActionBarBgColor = theme.getString("ActionBarBgColor");
         JSONObject forum = settings.getJSONObject("forum");
         this.forumModuleId = forum.getLong("moduleId");
         this.forumUrl = forum.getString("url");
      }
   }

   public static final class Theme {
      /** "DARK" picks the dark layouts; any other value the light ones. */
      public String PrimaryBgColor;
      /** The action bar's colour, as Color.parseColor reads it. */
      public String ActionBarBgColor;
   }
}
