/*
 * Keeps each module's user name and password in a private preferences file, under keys made of the
 * field name and the module id. For example, module 1 uses userName.1 and password.1. Values are
 * null until set.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.Account;

/** Each forum account's user name and password, kept across restarts. */
public final class CredentialStore {
   private final SharedPreferences preferences;

   public CredentialStore(Context context) {
      this.preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
   }

   public String getUserName(Account account) {
      return this.preferences.getString("userName." + account.moduleId, null);
   }

   public String getPassword(Account account) {
      return this.preferences.getString("password." + account.moduleId, null);
   }

   public void setUserName(Account account, String userName) {
      // apply updates the in-memory values at once and writes to disk later, so a get right after
      // sees the new value.
      this.preferences.edit().putString("userName." + account.moduleId, userName).apply();
   }

   public void setPassword(Account account, String password) {
      this.preferences.edit().putString("password." + account.moduleId, password).apply();
   }
}
