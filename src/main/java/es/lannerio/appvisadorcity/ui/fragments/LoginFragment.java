/*
 * Shows the email and password form, validates it locally and logs in through UserService,
 * replacing itself with the complaint screen on success. The register button pushes the
 * registration fragment on top and keeps this one on the back stack. The forgot-password button
 * opens a web page inside WebActivity.
 */
package es.lannerio.appvisadorcity.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.UserCallback;
import es.lannerio.appvisadorcity.models.ErrorResponse;
import es.lannerio.appvisadorcity.services.UserService;
import es.lannerio.appvisadorcity.ui.activities.WebActivity;
import es.lannerio.appvisadorcity.utils.PCTUtils;

public class LoginFragment extends Fragment {
    private TextView mEmailTextView = null;
    private TextView mPasswordTextView = null;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_login, container, false);
        mEmailTextView = mRootView.findViewById(R.id.editEmail);
        mPasswordTextView = mRootView.findViewById(R.id.editPasword);
        Button mLoginButton = mRootView.findViewById(R.id.btnLogin);
        View mRegisterButton = mRootView.findViewById(R.id.btnRegister);
        View mBtnForget = mRootView.findViewById(R.id.btnForget);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginUser();
            }
        });

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToRegister();
            }
        });

        mBtnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToForgetPassword();
            }
        });

        // Black button text keeps the label readable on a light primary colour.
        if (PCTUtils.isLight(getResources().getColor(R.color.colorPrimary))) {
            mLoginButton.setTextColor(getResources().getColor(android.R.color.black));
        }

        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() != null) {
            getActivity().setTitle(R.string.title_access);
        }
    }

    // Logs the user in
    private void loginUser() {
        // Both fields are trimmed, so a password made only of spaces counts as empty.
        String strEmail = mEmailTextView.getText().toString().trim();
        String strPassword = mPasswordTextView.getText().toString().trim();

        // The dialog is created only after validation passes, and it goes to UserService together
        // with the credentials.
        if (validate(strEmail, strPassword) && getActivity() != null) {
            ProgressDialog mProgressDialog = ProgressDialog.show(getActivity(), null,
                    getResources().getString(R.string.loading), true, false);

            UserService.login(getActivity(), mProgressDialog, strEmail, strPassword, new UserCallback() {
                @Override
                public void completedCallback(ErrorResponse errorResponse) {
                    // Nothing is shown or loaded once the user has left the screen.
                    if (getActivity() == null) {
                        return;
                    }
                    // Any non-null error response is shown as an unknown user, whatever its
                    // message.
                    if (errorResponse != null) {
                        Toast.makeText(getContext(), R.string.nonexistant_user, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        PCTUtils.loadFragment(getActivity(), ComplaintFragment.newInstance());
                    }
                }
            });
        }
    }

    private void goToForgetPassword() {
        final Intent nextActivity = new Intent(getActivity(), WebActivity.class);
        // The page address and screen title go as the url and title extras.
        nextActivity.putExtra("url", "http://town.example/recordar");
        nextActivity.putExtra("title", getString(R.string.title_activity_forgot_password));
        startActivity(nextActivity);
    }

    // Validate email and password
    private Boolean validate(String email, String password) {
        // Checks run in order: empty email, malformed email, empty password; only the first
        // failure is toasted and false returned. For example an empty email reports email_empty
        // even though it also fails the address pattern.
        String validationError = null;
        Boolean isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        Boolean isEmailEmpty = TextUtils.isEmpty(email);
        Boolean isPasswordEmpty = TextUtils.isEmpty(password);
        Boolean validation = true;


        if (isEmailEmpty) {
            validationError = getString(R.string.email_empty);
        } else if (!isEmailValid) {
            validationError = getString(R.string.email_wrong);
        } else if (isPasswordEmpty) {
            validationError = getString(R.string.password_empty);
        }

        if (validationError != null) {
            validation = false;
            Toast.makeText(getActivity(), validationError, Toast.LENGTH_SHORT).show();
        }
        return validation;
    }

    // Opens the register screen
    private void goToRegister() {
        final RegisterFragment registerFragment = RegisterFragment.newInstance();
        final FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Added over this fragment rather than replacing it, and put on the back stack so Back
            // returns to the login form.
            fragmentTransaction.add(R.id.container, registerFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

}
