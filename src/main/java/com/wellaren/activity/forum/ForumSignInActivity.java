/*
 * Sign-in screen started for a result. The button reads the two text fields and runs a background
 * task that sets them as the account manager's credentials and asks the forum server. Back on the
 * main thread, a successful result stores both values per module, returns RESULT_OK and closes the
 * screen. A refused result shows the server's message as a toast and keeps the screen open. The
 * module comes from the ARG_MODULE_ID extra, 0 when absent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.AccountManager;
import com.wellaren.model.forum.Account;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

import keepdeal.price.hatke.R;

/** Signs in with the user name and password given here; on success stores them and returns RESULT_OK. */
public class ForumSignInActivity extends AppCompatActivity {
   private ApplicationContext appContext;
   private long moduleId;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.forum_sign_in);
      this.appContext = (ApplicationContext) this.getApplicationContext();
      this.moduleId = this.getIntent().getLongExtra("ARG_MODULE_ID", 0);
      this.findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The fields are read on the main thread at the tap, before the task leaves it. Empty
            // fields give empty strings, which still count as credentials.
            new SignInTask(((TextView) ForumSignInActivity.this.findViewById(R.id.user_name)).getText().toString(),
                  ((TextView) ForumSignInActivity.this.findViewById(R.id.password)).getText().toString()).execute();
         }
      });
   }

   private final class SignInTask extends BackgroundTask {
      private final String userName;
      private final String password;

      SignInTask(String userName, String password) {
         this.userName = userName;
         this.password = password;
      }

      @Override
      protected Object doInBackground() {
         AccountManager manager = ForumSignInActivity.this.appContext.accountManager;
         // The credentials go into the shared manager before the request, so they stay set there
         // even when the server refuses them.
         manager.setCredentials(this.userName, this.password);
         try {
            return manager.signIn(ForumSignInActivity.this.moduleId);
         } catch (Exception e) {
            // Any network or parsing failure becomes a null result, for which onPostExecute shows
            // nothing and leaves the screen as it is.
            ErrorLogger.log(e);
            return null;
         }
      }

      @Override
      protected void onPostExecute(Object result) {
         AccountManager.Result signIn = (AccountManager.Result) result;
         if(signIn != null && signIn.success) {
            // getAccount returns the same Account object that signIn filled in, and its module id
            // keys the stored values.
            Account account = ForumSignInActivity.this.appContext.accountManager.getAccount(ForumSignInActivity.this.moduleId);
            ForumSignInActivity.this.appContext.credentialStore.setUserName(account, this.userName);
            ForumSignInActivity.this.appContext.credentialStore.setPassword(account, this.password);
            ForumSignInActivity.this.setResult(RESULT_OK);
            ForumSignInActivity.this.finish();
         } else if(signIn != null && signIn.message != null) {
            Toast.makeText(ForumSignInActivity.this, signIn.message, Toast.LENGTH_LONG).show();
         }
      }
   }
}
