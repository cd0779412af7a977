/*
 * Reads the current user from DataManager to show the name and email, so it expects a signed-in
 * user when opened. Each of the two buttons opens a non-cancelable progress dialog and calls
 * UserService with a UserCallback. A non-null ErrorResponse shows its message in a toast, and null
 * means success. A successful logout also closes the screen, while a failed one keeps it open.
 */
package es.lannerio.appvisadorcity.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.UserCallback;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.ErrorResponse;
import es.lannerio.appvisadorcity.models.User;
import es.lannerio.appvisadorcity.services.UserService;

/**
 * The signed-in user's name and email, a password change and the logout.
 */
public class ProfileActivity extends BaseChildActivity {

	/**
	 * These fields are read only when the change-password button is tapped.
	 */
	private EditText mEditCurrentPassword = null;
	private EditText mEditNewPassword = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setTitle(R.string.title_profile);

		final User user = DataManager.getInstance().getCurrentUser();
		((TextView) findViewById(R.id.txtName)).setText(user.getName());
		((TextView) findViewById(R.id.txtEmail)).setText(user.getEmail());

		mEditCurrentPassword = findViewById(R.id.editCurrentPassword);
		mEditNewPassword = findViewById(R.id.editNewPassword);

		findViewById(R.id.btnChangePassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				changePassword();
			}
		});
		findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				logout();
			}
		});
	}

	private void changePassword() {
		// UserService dismisses the dialog when the server answers.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
		// Both passwords are sent exactly as typed, empty strings included, and the fields keep
		// their text after the answer.
		UserService.changePassword(this, progressDialog, mEditCurrentPassword.getText().toString(),
				mEditNewPassword.getText().toString(), new UserCallback() {
					@Override
					public void completedCallback(final ErrorResponse errorResponse) {
						if (errorResponse != null) {
							Toast.makeText(ProfileActivity.this, errorResponse.getErrorMsg(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ProfileActivity.this, R.string.password_changed, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	private void logout() {
		// The dialog is indeterminate and not cancelable, so the user cannot dismiss it while the
		// logout request runs.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
		UserService.logout(this, progressDialog, new UserCallback() {
			@Override
			public void completedCallback(final ErrorResponse errorResponse) {
				if (errorResponse != null) {
					Toast.makeText(ProfileActivity.this, errorResponse.getErrorMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ProfileActivity.this, R.string.logout_done, Toast.LENGTH_SHORT).show();
					// The screen closes only on success, so a failed logout leaves the profile
					// shown and the button can be tapped again.
					finish();
				}
			}
		});
	}

	public static void start(final Activity activity) {
		activity.startActivity(new Intent(activity, ProfileActivity.class));
	}
}
