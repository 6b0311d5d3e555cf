package com.belvolix.health.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the forum article named by the "forum_url" extra under the "forum_title" title, as
 * ForumFragment sends them: a WebDocActivity page under the forum's extra names.
 */
public class ForumUrlActivity extends WebDocActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        intent.putExtra("webdoc_title", intent.getStringExtra("forum_title"));
        intent.putExtra("webdoc_url", intent.getStringExtra("forum_url"));
        super.onCreate(savedInstanceState);
    }
}
