/*
 * Shows the statistics fragment through MainActivity.show, so it gets the same action bar colour
 * and, on a first start, the module id from the ARG_MODULE_ID extra, 0 when absent.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

public class ForumStatisticsActivity extends AppCompatActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      MainActivity.show(this, savedInstanceState, new ForumStatisticsFragment(), this.getIntent().getLongExtra("ARG_MODULE_ID", 0));
   }
}
