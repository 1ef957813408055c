package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/** A screen of the larger app that the account screen opens; it has no content here. */
public class ForumPeopleActivity extends AppCompatActivity {
}
