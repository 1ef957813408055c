/*
 * Six forum counts as boxed Longs, filled in by AccountManager.getStatistics from the server's
 * statistics object.
 */
package com.wellaren.model.forum;

/** The forum's counts; null where the server gave none. */
public class ForumStatistics {
   public Long totalThreads;
   public Long totalPosts;
   public Long totalMembers;
   public Long activeMembers;
   public Long totalOnline;
   public Long guestOnline;
}
