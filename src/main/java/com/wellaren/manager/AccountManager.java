/*
 * Client for the forum server. Each public call sends a path under the configured forum URL
 * through request and turns the JSON reply into a Result. The Result's success and message come
 * from the reply, and its data is filled only on success. Accounts are created on first use per
 * module id and kept, so screens, tasks and the credential store share one object, and successful
 * calls write what they learn into it. The credentials are shared fields set before signIn. The
 * session the server returns is kept on the Account and sent with every later call.
 */
package com.wellaren.manager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.Account;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** Talks HTTP and JSON to the forum server at the module's URL, and keeps each module's Account. */
public class AccountManager {
   /** The credentials that signIn uses. */
   public String userName;
   public String password;
   private final ApplicationContext.Config config;
   /**
    * Keyed by module id. It is touched only inside the synchronized getAccount, since calls come
    * from background tasks as well as the main thread.
    */
   private final Map<Long, Account> accounts = new HashMap<Long, Account>();

   public AccountManager(ApplicationContext.Config config) {
      this.config = config;
   }

   public synchronized Account getAccount(long moduleId) {
      Account account = this.accounts.get(moduleId);
      if(account == null) {
         account = new Account(moduleId);
         this.accounts.put(moduleId, account);
      }
      return account;
   }

   public boolean hasCredentials() {
      return this.userName != null && this.password != null;
   }

   public void setCredentials(String userName, String password) {
      this.userName = userName;
      this.password = password;
   }

   public Result<Account.ForumInfo> loadForumInfo(long moduleId) throws Exception {
      Account account = this.getAccount(moduleId);
      JSONObject response = this.request(account, "forum", null);
      Result<Account.ForumInfo> result = new Result<Account.ForumInfo>(response);
      if(result.success) {
         JSONObject forum = response.getJSONObject("forum");
         Account.ForumInfo info = new Account.ForumInfo();
         // Absent flags stay null, which the Account checks treat like any value other than "1".
         info.signUpAllowed = forum.optString("signUpAllowed", null);
         info.guestPeopleAllowed = forum.optString("guestPeopleAllowed", null);
         info.guestSearchAllowed = forum.optString("guestSearchAllowed", null);
         info.messagingEnabled = forum.optString("messagingEnabled", null);
         info.conversationEnabled = forum.optString("conversationEnabled", null);
         info.peopleDisabled = forum.optString("peopleDisabled", null);
         // On failure the previous forumInfo is kept.
         account.forumInfo = result.data = info;
      }
      return result;
   }

   /** Signs in with userName and password; without them nothing is asked and the result fails. */
   public Result<Account.User> signIn(long moduleId) throws Exception {
      if(!this.hasCredentials()) {
         // An empty reply gives success false and message null, a failure with no text to show.
         return new Result<Account.User>(new JSONObject());
      }
      Account account = this.getAccount(moduleId);
      // Both values are URL-encoded, so characters such as & or = cannot split the form; for
      // example, a user name a&b is sent as user=a%26b.
      JSONObject response = this.request(account, "signin", "user=" + URLEncoder.encode(this.userName, "UTF-8") + "&password=" + URLEncoder.encode(this.password, "UTF-8"));
      Result<Account.User> result = new Result<Account.User>(response);
      if(result.success) {
         JSONObject member = response.getJSONObject("user");
         Account.User user = new Account.User();
         user.userId = member.getString("userId");
         user.userName = member.getString("userName");
         user.avatarUrl = member.optString("avatarUrl", null);
         // A refused sign-in leaves account.user unchanged.
         account.user = result.data = user;
      }
      return result;
   }

   /** Ends the account's sign-in at the server; false when the server refused or failed. */
   public boolean signOut(long moduleId) {
      try {
         // An empty form, unlike null, makes request POST. A reply without success makes
         // getBoolean throw, which ends in false just like a network error.
         return this.request(this.getAccount(moduleId), "signout", "").getBoolean("success");
      } catch (Exception e) {
         ErrorLogger.log(e);
         return false;
      }
   }

   public Result<ForumStatistics> getStatistics(long moduleId) throws Exception {
      JSONObject response = this.request(this.getAccount(moduleId), "statistics", null);
      Result<ForumStatistics> result = new Result<ForumStatistics>(response);
      if(result.success) {
         JSONObject counts = response.getJSONObject("statistics");
         ForumStatistics statistics = new ForumStatistics();
         statistics.totalThreads = count(counts, "totalThreads");
         statistics.totalPosts = count(counts, "totalPosts");
         statistics.totalMembers = count(counts, "totalMembers");
         statistics.activeMembers = count(counts, "activeMembers");
         statistics.totalOnline = count(counts, "totalOnline");
         statistics.guestOnline = count(counts, "guestOnline");
         result.data = statistics;
      }
      return result;
   }

   private static Long count(JSONObject counts, String name) throws Exception {
      // A present count is boxed and an absent key gives null. For example, {"totalPosts":12}
      // gives totalPosts 12 and totalThreads null.
      return counts.has(name) ? counts.getLong(name) : null;
   }

   /** GETs the module's path, or POSTs the form when there is one, and keeps the session it gives. */
   private JSONObject request(Account account, String path, String form) throws Exception {
      // Config is read on every call, so a forumUrl changed after construction applies to the next
      // request.
      HttpURLConnection connection = (HttpURLConnection) new URL(this.config.forumUrl + "/" + path).openConnection();
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      if(account.session != null) {
         // A new account's first request goes without a session.
         connection.setRequestProperty("Session", account.session);
      }
      if(form != null) {
         // Writing a body makes this a POST. With form null nothing is written and the request
         // stays a GET.
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         OutputStream out = connection.getOutputStream();
         out.write(form.getBytes("UTF-8"));
         out.close();
      }
      try {
         // An error status makes getInputStream throw an IOException, which passes to the caller.
         JSONObject response = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
         if(response.has("session")) {
            // A reply without a session leaves the stored one as it is.
            account.session = response.getString("session");
         }
         return response;
      } finally {
         connection.disconnect();
      }
   }

   public static final class Result<T> {
      public boolean success;
      public T data;
      /** The server's word on a failure, if it gave one. */
      public String message;

      Result(JSONObject response) {
         this.success = response.optBoolean("success");
         this.message = response.optString("message", null);
      }
   }
}
