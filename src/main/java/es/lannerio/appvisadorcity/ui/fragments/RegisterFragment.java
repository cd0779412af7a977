/*
 * Collects name, surname, phone, email and password for a new user and sends them to
 * UserService.register. On success it loads the ComplaintFragment. validate checks the fields in a
 * fixed order and shows only the first problem as a toast. registerUser builds the parameter map
 * and shows a non-cancelable progress dialog, which it hands to the service together with a
 * callback. The conditions button opens a WebActivity page, and the eye button switches the
 * password between masked and visible.
 */
package es.lannerio.appvisadorcity.ui.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.UserCallback;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.ErrorResponse;
import es.lannerio.appvisadorcity.services.UserService;
import es.lannerio.appvisadorcity.ui.activities.WebActivity;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.util.HashMap;

/**
 * RegisterFragment for registering new users in the app.
 *
 */
public class RegisterFragment extends Fragment {

    private EditText mNameEditText = null;
    private EditText mSurname1EditText = null;
    private EditText mPhoneEditText = null;
    private EditText mEmailEditText = null;
    private EditText mPasswordEditText = null;
    private CheckBox mConditionsCheckBox = null;
    private ImageButton mImageButtonPassword = null;

    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        // Components
        mNameEditText = view.findViewById(R.id.editRegisterName);
        mSurname1EditText = view.findViewById(R.id.editRegisterSurname1);
        mPhoneEditText = view.findViewById(R.id.editRegisterPhone);
        mEmailEditText = view.findViewById(R.id.editRegisterEmail);
        mPasswordEditText = view.findViewById(R.id.editRegisterPassword);
        mConditionsCheckBox = view.findViewById(R.id.checkBox);

        Button mRegisterButton = view.findViewById(R.id.btnRegister);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerUser();
            }
        });

        View mConditionsButton = view.findViewById(R.id.btnConditions);
        mConditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToConditions();
            }
        });

        mImageButtonPassword = view.findViewById(R.id.imageButtonPassword);
        mImageButtonPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePassword();
            }
        });

        // When PCTUtils.isLight reports the primary color as light, the register button's text is
        // switched to black; otherwise the layout's text color stays.
        if (PCTUtils.isLight(getResources().getColor(R.color.colorPrimary)))
            mRegisterButton.setTextColor(getResources().getColor(android.R.color.black));

        return view;
    }

    /**
     * Logic to register users.
     */
    private void registerUser() {
        // All values are trimmed, so a whitespace-only field counts as empty in validate; the
        // trimmed password, without leading or trailing spaces, is the one sent.
        String name = mNameEditText.getText().toString().trim();
        String surname1 = mSurname1EditText.getText().toString().trim();
        String phone = mPhoneEditText.getText().toString().trim();
        String email = mEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();

        // Nothing is sent unless every check passes.
        if(validate(name,surname1,phone,email,password)) {
            // The progress dialog is indeterminate and cannot be canceled; it is handed to
            // UserService and is not dismissed anywhere in this class.
            if(getActivity() != null) {
                // Register user
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getResources().getString(R.string.loading), true, false);
                HashMap<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                params.put("name", name);
                params.put("phone", phone);
                params.put("last_name", surname1);
                // The first-launch value kept by DataManager is sent as since_time alongside the
                // form fields.
                params.put("since_time", DataManager.getInstance().getFirstTimeLaunch());

                UserService.register(getActivity(), progressDialog, params, new UserCallback() {
                    @Override
                    public void completedCallback(ErrorResponse error) {
                        // Only an error that carries a message is reported; a null error, or an
                        // error whose message is null, takes the success branch.
                        if (error != null && error.getErrorMsg() != null) {
                            // Nothing is shown once the user has left the screen.
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), error.getErrorMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Navigation is skipped when the activity is gone or finishing, so the
                            // fragment is not loaded into a closing screen.
                            if(getActivity() != null && !getActivity().isFinishing()) {
                                PCTUtils.loadFragment(getActivity(), ComplaintFragment.newInstance());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Validate form.
     * @param name String
     * @param surname1 String
     * @param phone String
     * @param email String
     * @param password String
     */
    private Boolean validate(String name, String surname1, String phone, String email, String password) {
        // Every check is computed up front, but the chain below reports only the first one that
        // fails.
        boolean isEmptyName        = TextUtils.isEmpty(name);
        boolean isEmptySurname1    = TextUtils.isEmpty(surname1);
        boolean isEmptyPhone        = TextUtils.isEmpty(phone);
        boolean isEmptyEmail        = TextUtils.isEmpty(email);
        boolean isEmptyPassword     = TextUtils.isEmpty(password);
        // The email pattern is also evaluated for an empty email, but the empty-email message
        // takes precedence over it.
        boolean isEmailValid        = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        boolean isChecked           = mConditionsCheckBox.isChecked();

        String message = null;
        // Checks run in a fixed order: name, surname, phone, email presence, email format,
        // password, then conditions; for example, an empty name together with a bad email only
        // reports the missing name.
        if (isEmptyName) {
            message = getResources().getString(R.string.name_empty);
        } else if (isEmptySurname1) {
            message = getResources().getString(R.string.surname1_empty);
        } else if (isEmptyPhone) {
            message = getResources().getString(R.string.phone_empty);
        } else if (isEmptyEmail) {
            message = getResources().getString(R.string.email_empty);
        } else if (isEmailValid == false) {
            message = getResources().getString(R.string.email_wrong);
        } else if (isEmptyPassword) {
            message = getResources().getString(R.string.password_empty);
        } else if (isChecked == false) {
            message = getResources().getString(R.string.accept_conditions);
        }

        // A non-null message means one check failed; it is toasted and registration is blocked.
        if (message != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Load Conditions view.
     */
    private void goToConditions() {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        // The page address and the conditions title are passed to WebActivity as the url and title
        // extras.
        intent.putExtra("url", "http://www.town.example/avis-legal/");
        intent.putExtra("title", getString(R.string.title_activity_conditions));
        startActivity(intent);
    }

    /**
     * Toggle password.
     */
    private void togglePassword() {
        // The password is treated as masked when its transformation is a
        // PasswordTransformationMethod. Removing it shows the text and sets the visible-eye icon
        // tinted with the primary color; restoring it masks the text again and uses the plain
        // hidden-eye icon.
        if (mPasswordEditText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            mPasswordEditText.setTransformationMethod(null);
            mImageButtonPassword.setImageBitmap(PCTUtils.setPrimaryColor(getContext(), R.drawable.icon_eye_visible));
        } else {
            mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
            mImageButtonPassword.setImageResource(R.drawable.icon_eye_hidden);
        }
    }

}
