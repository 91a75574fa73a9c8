package com.google.firebase.samples.apps.friendlypix;

/**
 * Details of a post's author, named by the "user_name" extra; nothing opens it yet.
 */
public class UserDetailActivity extends BaseActivity {
}
