/*
 * Shows the current user and signs in or out with two buttons, redrawing the user line through
 * showUser after each action and at creation. The name field starts from the "displayName"
 * preference. On sign-in, the trimmed name goes both to GameLogic and to FirebaseAuth.
 */
package com.google.firebase.samples.apps.friendlypix;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velvato.trace.android.GameLogic;
import com.velvato.trace.android.R;

/**
 * Who is signed in, with sign-in under a name and sign-out. The name last signed in with is kept
 * as the default for the next time.
 */
public class ProfileActivity extends BaseActivity {

    private EditText nameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        MenuHelper.registerMenu(this, findViewById(R.id.menu));
        final GameLogic game = new GameLogic(this);
        nameField = (EditText) findViewById(R.id.profile_name_field);
        nameField.setText(game.getPreferences().getString("displayName", ""));

        findViewById(R.id.sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so for example "  Ann " signs in and is stored as "Ann".
                String name = nameField.getText().toString().trim();
                game.setDefaultDisplayName(name);
                FirebaseAuth.getInstance().signInWithName(name);
                showUser();
            }
        });
        findViewById(R.id.sign_out_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAuth.getInstance().signOut();
                showUser();
            }
        });
        showUser();
    }

    /**
     * Three cases: no user; a user whose display name is null or empty, shown with the
     * user_info_no_name string; and a named user.
     */
    private void showUser() {
        // Read directly rather than through FeedsActivity.signedIn, so an anonymous user counts as
        // signed in here.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        TextView name = (TextView) findViewById(R.id.profile_name);
        if (user == null)
            name.setText("Not signed in");
        else if (user.getDisplayName() == null || user.getDisplayName().isEmpty())
            name.setText(R.string.user_info_no_name);
        else
            name.setText(user.getDisplayName());
        GlideUtil.loadProfileIcon(null, (ImageView) findViewById(R.id.profile_icon));
        // Sign-out is offered only while some user is signed in.
        findViewById(R.id.sign_out_btn).setVisibility(user == null ? View.GONE : View.VISIBLE);
    }
}
