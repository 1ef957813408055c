/*
 * Stand-in forum server, for the tests and the start; not part of the app. It holds one forum,
 * read from a JSON data file named when it starts (README: "The forum data file"), and answers the
 * app's AccountManager from it on 127.0.0.1: forum info, sign in, sign out, statistics, and the
 * members' avatar files, which lie beside the data file.
 * Every answer is JSON with "success" and, on a failure, "message". A request without a known
 * "Session" header opens a guest session, whose id comes back as "session"; a sign-in makes the
 * session the member's, a sign-out makes it a guest's again.
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer implements HttpHandler {
   private final File dataFile;
   private final JSONObject forum;
   private final HttpServer server;
   /** Session id to the signed-in member's name, "" for a guest. */
   private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

   /** Starts serving the data file's forum on 127.0.0.1 at the port, or at a free one for 0. */
   public ForumServer(File dataFile, int port) throws Exception {
      this.dataFile = dataFile;
      this.forum = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
      this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      this.server.createContext("/", this);
      this.server.start();
   }

   public String url() {
      return "http://127.0.0.1:" + this.server.getAddress().getPort();
   }

   public void stop() {
      this.server.stop(0);
   }

   /** Arguments: the data file, and the port (8080 when none is given). */
   public static void main(String[] args) throws Exception {
      ForumServer server = new ForumServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
      System.out.println("Forum of " + args[0] + " at " + server.url());
   }

   @Override
   public void handle(HttpExchange exchange) throws IOException {
      String path = exchange.getRequestURI().getPath();
      if(path.startsWith("/avatar/")) {
         File avatar = new File(this.dataFile.getAbsoluteFile().getParentFile(), new File(path).getName());
         this.send(exchange, avatar.isFile() ? 200 : 404, avatar.isFile() ? Files.readAllBytes(avatar.toPath()) : new byte[0]);
         return;
      }
      String answer;
      try {
         answer = this.answer(exchange, path).toString();
      } catch (Exception e) {
         answer = "{\"success\": false, \"message\": " + JSONObject.quote(String.valueOf(e)) + "}";
      }
      this.send(exchange, 200, answer.getBytes("UTF-8"));
   }

   private JSONObject answer(HttpExchange exchange, String path) throws Exception {
      JSONObject answer = new JSONObject();
      String session = exchange.getRequestHeaders().getFirst("Session");
      if(session == null || !this.sessions.containsKey(session)) {
         session = UUID.randomUUID().toString();
         this.sessions.put(session, "");
         answer.put("session", session);
      }
      Map<String, String> form = form(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A"));
      JSONObject flags = this.forum.optJSONObject("flags");
      if(path.equals("/forum")) {
         answer.put("success", true).put("forum", flags == null ? new JSONObject() : flags);
      } else if(path.equals("/signin")) {
         JSONObject member = this.member(form.get("user"));
         if(member != null && member.getString("password").equals(form.get("password"))) {
            this.sessions.put(session, member.getString("userName"));
            JSONObject user = new JSONObject().put("userId", member.getString("userId")).put("userName", member.getString("userName"));
            if(member.has("avatar")) {
               user.put("avatarUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + member.getString("avatar"));
            }
            answer.put("success", true).put("user", user);
         } else {
            answer.put("success", false).put("message", "Wrong user name or password");
         }
      } else if(path.equals("/signout")) {
         this.sessions.put(session, "");
         answer.put("success", true);
      } else if(path.equals("/statistics")) {
         if(flags != null && "1".equals(flags.optString("statisticsMembersOnly")) && this.sessions.get(session).isEmpty()) {
            answer.put("success", false).put("message", "Sign in to see the statistics");
         } else {
            answer.put("success", true).put("statistics", this.statistics());
         }
      } else {
         answer.put("success", false).put("message", "No such request: " + path);
      }
      return answer;
   }

   /**
    * Threads, their posts and the active members (who wrote a post) when the data has threads;
    * members when it has members; members online (distinct signed-in members) and guests online
    * (guest sessions) always.
    */
   private JSONObject statistics() throws Exception {
      JSONObject counts = new JSONObject();
      JSONArray threads = this.forum.optJSONArray("threads");
      if(threads != null) {
         int posts = 0;
         Set<String> authors = new HashSet<String>();
         for(int t = 0; t < threads.length(); t++) {
            JSONArray threadPosts = threads.getJSONObject(t).getJSONArray("posts");
            posts += threadPosts.length();
            for(int p = 0; p < threadPosts.length(); p++) {
               authors.add(threadPosts.getJSONObject(p).getString("author"));
            }
         }
         counts.put("totalThreads", threads.length()).put("totalPosts", posts).put("activeMembers", authors.size());
      }
      JSONArray members = this.forum.optJSONArray("members");
      if(members != null) {
         counts.put("totalMembers", members.length());
      }
      Set<String> online = new HashSet<String>(this.sessions.values());
      int guests = 0;
      for(String member : this.sessions.values()) {
         guests += member.isEmpty() ? 1 : 0;
      }
      online.remove("");
      return counts.put("totalOnline", online.size()).put("guestOnline", guests);
   }

   private JSONObject member(String userName) throws Exception {
      JSONArray members = this.forum.optJSONArray("members");
      for(int m = 0; members != null && m < members.length(); m++) {
         if(members.getJSONObject(m).getString("userName").equals(userName)) {
            return members.getJSONObject(m);
         }
      }
      return null;
   }

   private static Map<String, String> form(Scanner body) throws Exception {
      Map<String, String> form = new HashMap<String, String>();
      for(String pair : (body.hasNext() ? body.next() : "").split("&")) {
         int equals = pair.indexOf('=');
         if(equals > 0) {
            form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
         }
      }
      return form;
   }

   private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
   }
}
