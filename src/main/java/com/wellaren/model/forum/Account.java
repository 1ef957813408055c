/*
 * Holds per module what the server returned: the signed-in user, the forum's flags and the
 * session. AccountManager creates one Account per module and fills it in. The checks here read
 * those fields, and before the forum info is loaded every flag check gives false.
 */
package com.wellaren.model.forum;

/** A forum module's account: what the forum server told about the forum and the signed-in user. */
public class Account {
   public final long moduleId;
   public User user;
   public ForumInfo forumInfo;
   /** The server's session for this account, sent with each request. */
   public String session;

   public Account(long moduleId) {
      this.moduleId = moduleId;
   }

   public boolean isSignedIn() {
      // Signed in means a successful sign-in stored a user; stored credentials alone do not count.
      return this.user != null;
   }

   public boolean isGuestSearchEnabled() {
      // Only the exact string "1" enables a flag; "true", "0" and null all read as false.
      return this.forumInfo != null && "1".equals(this.forumInfo.guestSearchAllowed);
   }

   public boolean isMessagingEnabled() {
      return this.forumInfo != null && "1".equals(this.forumInfo.messagingEnabled);
   }

   public boolean isConversationEnabled() {
      return this.forumInfo != null && "1".equals(this.forumInfo.conversationEnabled);
   }

   public boolean isPeopleDisabled() {
      return this.forumInfo != null && "1".equals(this.forumInfo.peopleDisabled);
   }

   public static class User {
      public String userId;
      public String userName;
      public String avatarUrl;
   }

   /** The forum's flags, each "1" when set. */
   public static class ForumInfo {
      public String signUpAllowed;
      public String guestPeopleAllowed;
      public String guestSearchAllowed;
      public String messagingEnabled;
      public String conversationEnabled;
      public String peopleDisabled;
   }
}
