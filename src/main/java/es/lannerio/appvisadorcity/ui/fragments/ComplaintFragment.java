/*
 * Builds the screen where a logged-in user files a complaint. The user picks a type from a
 * spinner, enters an address directly or through a map screen, writes a description in a separate
 * screen and can attach a camera or gallery photo. The draft lives in the current complaint held
 * by the DataManager singleton. The description, map and photo screens return through
 * onActivityResult, which writes their results into that draft, and onResume redraws the
 * description and photo placeholders from it. sendComplaint validates the input, stores type and
 * address, and hands the parameters and image to ComplaintService. Its callback or the upload
 * receiver opens the detail screen on success, and returning from there clears the draft.
 */
package es.lannerio.appvisadorcity.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import es.lannerio.appvisadorcity.ComplaintCallback;
import es.lannerio.appvisadorcity.R;
import es.lannerio.appvisadorcity.managers.DataManager;
import es.lannerio.appvisadorcity.models.Complaint;
import es.lannerio.appvisadorcity.models.Datum;
import es.lannerio.appvisadorcity.models.ErrorResponse;
import es.lannerio.appvisadorcity.models.Type;
import es.lannerio.appvisadorcity.services.ComplaintService;
import es.lannerio.appvisadorcity.services.upload.AbstractUploadServiceReceiver;
import es.lannerio.appvisadorcity.ui.activities.ComplaintDetailActivity;
import es.lannerio.appvisadorcity.ui.activities.DescriptionActivity;
import es.lannerio.appvisadorcity.ui.activities.MapActivity;
import es.lannerio.appvisadorcity.ui.activities.ProfileActivity;
import es.lannerio.appvisadorcity.utils.PCTUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ComplaintFragment extends Fragment {

    private static final String TAG = ComplaintFragment.class.getSimpleName();

    /**
     * Request codes passed with startActivityForResult and requestPermissions; onActivityResult
     * tells the returns apart by these values, so each must stay distinct.
     */
    private static final int QUANTITY = 100,
            REQUEST_IMAGE_CAPTURE = 101,
            IMAGE_PICKER_SELECT = 102,
            DESCRIPTION_SELECT = 103,
            MAP_SELECT = 104,
            RETURN_FROM_DETAIL = 105,
            PERMISSIONS_REQUEST_CAMERA = 200,
            PERMISSIONS_REQUEST_WRITE = 201;

    private TextView mDescriptionTextView = null;
    private TextView mPhotoTextView = null;
    private TextView mCommentTextView = null;
    private ImageView mPhotoImageView = null;
    private EditText mAddressText = null;
    private ProgressDialog mProgressDialog = null;

    /**
     * Uri of the attached photo, handed to ComplaintService on send; set by the camera and gallery
     * results and cleared by removePicture and by the return from the detail screen.
     */
    private Uri mSelectedImage = null;
    /**
     * Set from the detail screen's result code, then read and reset in onResume, where it loads
     * the notifications list.
     */
    private Boolean mGoToNotifications = false;
    private Spinner mTypeSpinner = null;
    /**
     * Intent last built by dispatchPictureIntent; null when no installed app can handle a camera
     * capture.
     */
    private Intent mPictureIntent = null;

    public static ComplaintFragment newInstance() {
        return new ComplaintFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the profile item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.activity_complaint, container, false);

        RelativeLayout mBtnDescription = mRootView.findViewById(R.id.btnCommentComplaint);
        mBtnDescription.setOnClickListener(mDescriptionDetailListener);

        mDescriptionTextView = mRootView.findViewById(R.id.txtDescription);
        mPhotoTextView = mRootView.findViewById(R.id.txtPhoto);
        RelativeLayout mBtnMap = mRootView.findViewById(R.id.btnMap);
        mTypeSpinner = mRootView.findViewById(R.id.spinner);

        // Adapter for the type spinner
        if (getActivity() != null) {
            // Spinner rows come from listComplaintTypes, and sendComplaint maps the selected
            // position back into getTypes().getData(), so both lists must keep the same order and
            // length.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, DataManager.getInstance().getTypes().listComplaintTypes());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mTypeSpinner.setAdapter(adapter);
        }

        mAddressText = mRootView.findViewById(R.id.editText2);
        mPhotoImageView = mRootView.findViewById(R.id.imgPhoto);
        mCommentTextView = mRootView.findViewById(R.id.txtComment);
        mPhotoTextView = mRootView.findViewById(R.id.txtPhoto);
        ImageButton mDeleteEditText = mRootView.findViewById(R.id.deleteText);
        TextView mTextHeader = mRootView.findViewById(R.id.txtComplaintHeader);

        mDescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
        mTextHeader.setText(getString(R.string.complaint_text_header1));

        View mBtnPhoto = mRootView.findViewById(R.id.btnPhotoComplaint);
        mBtnPhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPictureAlert();
            }
        });

        mBtnMap.setOnClickListener(mShowMapActivity);
        mDeleteEditText.setOnClickListener(mDeleteAddressListener);

        View btnSend = mRootView.findViewById(R.id.button);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // This button replaces the screen with the notifications list without sending
                    // anything.
                    PCTUtils.loadFragment(getActivity(), NotificationFragment.newInstance());
                }
            }
        });

        ImageView imageViewCamera = mRootView.findViewById(R.id.imageViewCamera);
        ImageView imageViewComment = mRootView.findViewById(R.id.imageViewComment);
        ImageView imageViewLocation = mRootView.findViewById(R.id.imageViewLocation);
        imageViewCamera.setImageBitmap(PCTUtils.setPrimaryColor(getContext(), R.drawable.img_picture));
        imageViewComment.setImageBitmap(PCTUtils.setPrimaryColor(getContext(), R.drawable.img_comment));
        imageViewLocation.setImageBitmap(PCTUtils.setPrimaryColor(getContext(), R.drawable.img_location));

        if (getActivity() != null) {
            // Write permission is asked for up front, since getImageUri stores camera shots in the
            // MediaStore; the answer is not handled in this fragment.
            if(ActivityCompat.checkSelfPermission(this.getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this.getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE);
            }
        }

        FloatingActionButton fab = mRootView.findViewById(R.id.btnSend);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendComplaint();
            }
        });

        TextView mTxtMapa = mRootView.findViewById(R.id.txtMap);
        // On a light primary colour the map label is switched to black so it stays readable.
        if (PCTUtils.isLight(getResources().getColor(R.color.colorPrimary))) {
            mTxtMapa.setTextColor(getResources().getColor(android.R.color.black));
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if user is logged
        if (DataManager.getInstance().getCurrentUser().getEmail() == null) {
            if (getActivity() != null) {
                PCTUtils.loadFragment(getActivity(), LoginFragment.newInstance());
            }
        } else {
            // Redraws from the draft on every resume, because the description screen writes to the
            // draft rather than to these views.
            if (DataManager.getInstance().getCurrentComplaint() != null) {
                String strDescription = DataManager.getInstance().getCurrentComplaint().getDetails();

                if (!TextUtils.isEmpty(strDescription)) {
                    mCommentTextView.setText(strDescription);
                    // The comment text takes the place of the placeholder prompt; an empty or null
                    // description brings the prompt back.
                    mDescriptionTextView.setVisibility(View.INVISIBLE);
                } else {
                    mCommentTextView.setText("");
                    mDescriptionTextView.setVisibility(View.VISIBLE);
                }

                // Only the placeholder depends on the draft here; the thumbnail is set in
                // onActivityResult, and a draft without an image clears it.
                if (DataManager.getInstance().getCurrentComplaint().getImage() == null) {
                    mPhotoImageView.setImageDrawable(null);
                    mPhotoTextView.setVisibility(View.VISIBLE);
                } else {
                    mPhotoTextView.setVisibility(View.INVISIBLE);
                }

            }
        }

        // Register an instance of UploadReceiver as a listener to the upload broadcast events
        uploadReceiver.register(getActivity());

        // The switch to notifications waits until the fragment is resumed after the detail screen
        // returns; clearing the flag makes it happen once.
        if (mGoToNotifications) {
            PCTUtils.loadFragment(getActivity(), NotificationFragment.newInstance());
            mGoToNotifications = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister the listener when the fragment is stopped
        uploadReceiver.unregister(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The title is the selected data item's title when one is selected, otherwise the generic
        // complaints title.
        if (getActivity() != null && DataManager.getInstance().getSelectedData() != null) {
            Datum mDatum = DataManager.getInstance().getSelectedData();
            getActivity().setTitle(mDatum.getTitle());
        } else {
            getActivity().setTitle(R.string.title_complaints);
        }
    }

    // Inflates the complaint menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_complaint, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the profile item is handled; super still runs for every item.
        if (item.getItemId() == R.id.btnProfile) {
            ProfileActivity.start(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Description result: storing an empty string as null makes sendComplaint's isEmpty check
        // reject it exactly like a missing description.
        if (resultCode == Activity.RESULT_OK && requestCode == DESCRIPTION_SELECT) {
            String mDescription = intent.getStringExtra("digital.ajuntament.castelloli:COMPLAINT_DESCRIPTION");

            // If it's empty, use null
            if (mDescription.length() == 0) {
                DataManager.getInstance().getCurrentComplaint().setDetails(null);
            } else {
                DataManager.getInstance().getCurrentComplaint().setDetails(mDescription);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                Bitmap bitmap;
                Bundle extras = intent.getExtras();
                // Without an output file the camera returns only a small bitmap under the data
                // extra; it is saved to the MediaStore so the upload has a Uri to read.
                if (extras != null && extras.containsKey("data")) {
                    bitmap = (Bitmap) extras.get("data");
                    if (getActivity() != null && bitmap != null) {
                        mSelectedImage = getImageUri(getActivity(), bitmap);
                    }
                    mPhotoImageView.setImageBitmap(bitmap);
                    // The draft records a path only once the shot has a Uri; when getImageUri
                    // returns null the draft keeps its previous image path.
                    if (mSelectedImage != null) {
                        DataManager.getInstance().getCurrentComplaint().setImage(mSelectedImage.getPath());
                    }
                }
            }
        } else if (requestCode == IMAGE_PICKER_SELECT && resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                Toast.makeText(getActivity(), R.string.alert_mediastore_error, Toast.LENGTH_SHORT).show();
                return;
            }

            // Gallery result: the picked content Uri is used as is for the upload, and the bitmap
            // is decoded only for the thumbnail; a decode failure is logged and the path is still
            // stored.
            mSelectedImage = intent.getData();
            if (getActivity() != null && getActivity().getContentResolver() != null) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mSelectedImage);
                    mPhotoImageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    Timber.e(e);
                }
                DataManager.getInstance().getCurrentComplaint().setImage(mSelectedImage.getPath());

            }
        } else if (requestCode == MAP_SELECT && resultCode == Activity.RESULT_OK) {
            // The map screen writes the chosen address into the draft, so the field is refilled
            // from there.
            mAddressText.setText(DataManager.getInstance().getCurrentComplaint().getAddress());
        } else if (requestCode == RETURN_FROM_DETAIL) {
            DataManager.getInstance().deleteComplaint();
            mAddressText.setText("");
            mPhotoTextView.setVisibility(View.VISIBLE);

            mSelectedImage = null;
            mPhotoImageView.setImageDrawable(null);

            mDescriptionTextView.setVisibility(View.VISIBLE);
            mCommentTextView.setText("");

            // Only a RESULT_OK from the detail screen leads on to notifications; see onResume.
            mGoToNotifications = resultCode == Activity.RESULT_OK;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private final View.OnClickListener mDeleteAddressListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Clears only the field; the draft address is overwritten from this field on send.
            mAddressText.setText("");
        }
    };

    private final View.OnClickListener mShowMapActivity = new View.OnClickListener() {
        public void onClick(View view) {
            if (getActivity() != null) {
                // Started on the host activity with MAP_SELECT; the chosen address is read back
                // from the draft in onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), MapActivity.class), MAP_SELECT);
            }
        }
    };

    // This method sends the complaint
    private void sendComplaint() {
        // Address is checked before details, so only the first missing item is reported; an
        // address of only spaces counts as empty after the trim.
        String validationError = null;
        final String strAddress = mAddressText.getText().toString().trim(),
                strDetails = DataManager.getInstance().getCurrentComplaint().getDetails();

        if (TextUtils.isEmpty(strAddress)) {
            validationError = getString(R.string.no_address);
        } else if (TextUtils.isEmpty(strDetails)) {
            validationError = getString(R.string.no_description);
        }

        if (validationError != null) {
            Toast.makeText(getActivity(), validationError, Toast.LENGTH_SHORT).show();
            return;
        }

        mProgressDialog = ProgressDialog.show(getActivity(), null,
                getResources().getString(R.string.sending), true, false);

        // The spinner position indexes the type list directly; the type id is written into the
        // draft before getComplaintParameters reads it.
        Type mTypeSelected = DataManager.getInstance().getTypes().getData().get(mTypeSpinner.getSelectedItemPosition());

        DataManager.getInstance().getCurrentComplaint().setType(mTypeSelected.getId());
        // The untrimmed field text is stored, while the emptiness check above used the trimmed
        // copy.
        DataManager.getInstance().getCurrentComplaint().setAddress(mAddressText.getText().toString());

        if (getActivity() != null) {
            // The progress dialog, the draft's parameters and the image Uri, which is null when no
            // photo is attached, go to the service together.
            ComplaintService.sendComplaint(getActivity(), mProgressDialog,
                    DataManager.getInstance().getComplaintParameters(),
                    mSelectedImage, new ComplaintCallback() {
                        @Override
                        public void completedCallback(ErrorResponse errorResponse) {
                            // Nothing is shown or opened once the user has left the screen.
                            if (getActivity() == null) {
                                return;
                            }
                            // A response without an error message counts as success and opens the
                            // detail screen, whose return is handled under RETURN_FROM_DETAIL.
                            if (errorResponse == null || errorResponse.getErrorMsg() == null) {
                                getActivity().startActivityForResult(
                                        new Intent(getActivity(), ComplaintDetailActivity.class),
                                        RETURN_FROM_DETAIL);
                            } else {
                                Toast.makeText(getActivity(),
                                        errorResponse.getErrorMsg(),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    private final View.OnClickListener mDescriptionDetailListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Start next activity
            if (getActivity() != null) {
                // Description editing happens in its own screen; its text comes back under
                // DESCRIPTION_SELECT.
                getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(),
                        DescriptionActivity.class), DESCRIPTION_SELECT);
            }
        }
    };

    // Callback receiver for upload service
    private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {
        @Override
        public void onProgress(String uploadId, int progress) {
            // Progress is only logged; the dialog stays up until an error or completion.
            Timber.i("%s The progress of the upload with ID %s is: %d", TAG, uploadId, progress);
        }

        @Override
        public void onError(String uploadId, Exception exception) {
            // An error dismisses the dialog and shows a generic message; the exception itself is
            // only logged.
            mProgressDialog.dismiss();
            Timber.e(exception);
            Toast.makeText(getActivity(), R.string.incidence_error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCompleted(String success) {
            // The body is parsed as JSON; a non-null error_msg, a detached fragment or unparsable
            // text all end in the generic error toast.
            mProgressDialog.dismiss();
            try {
                JSONObject jObject = new JSONObject(success);

                if ((getActivity() == null) || !jObject.isNull("error_msg")) {
                    Toast.makeText(getActivity(),
                            R.string.incidence_error,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Update current complaint with response data
                    DataManager.getInstance().setCurrentComplaint(new Gson().fromJson(jObject.toString(), Complaint.class));

                    // The draft has just been replaced by the complaint parsed from the server
                    // response before the detail screen opens.
                    getActivity().startActivityForResult(
                            new Intent(getActivity(), ComplaintDetailActivity.class),
                            RETURN_FROM_DETAIL);
                }
            } catch (JSONException jExc) {
                Timber.e(jExc);
                Toast.makeText(getActivity(), R.string.incidence_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    private void dispatchPictureIntent(final int actionCode) {
        // The capture intent is dropped when no installed app resolves it, so nothing starts; the
        // gallery picker is started without that check.
        if (actionCode == REQUEST_IMAGE_CAPTURE) {
            mPictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (getActivity() != null && mPictureIntent.resolveActivity(getActivity().getPackageManager()) == null) {
                mPictureIntent = null;
            }
        } else if (actionCode == IMAGE_PICKER_SELECT) {
            mPictureIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        if (getActivity() != null && mPictureIntent != null) {
            getActivity().startActivityForResult(mPictureIntent, actionCode);
        }
    }

    private void takePicture() {
        dispatchPictureIntent(REQUEST_IMAGE_CAPTURE);
    }

    private void choosePicture() {
        dispatchPictureIntent(IMAGE_PICKER_SELECT);

    }

    /**
     * Clears the Uri, the thumbnail and the draft path together so the next send carries no image.
     */
    private void removePicture() {
        mSelectedImage = null;
        mPhotoImageView.setImageBitmap(null);
        DataManager.getInstance().getCurrentComplaint().setImage(null);
        mPhotoTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the bitmap into the shared image store with insertImage and parses the returned string
     * as a Uri; when the store returns null the method returns null.
     */
    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
                inImage, "Title", null);

        if (path != null) {
            return Uri.parse(path);
        }
        return null;
    }

    // Shows the alert to choose where do we take the picture
    private void showPictureAlert() {
        // The choice dialog needs camera permission; without it the permission is requested and
        // the user has to tap again once it is granted.
        if (getActivity() != null && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.pick_picture_type)
                    .setItems(R.array.photos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selected) {
                            // Item positions map to take, choose and remove in that order, so the
                            // photos array must list its entries the same way; other positions do
                            // nothing.
                            switch (selected) {
                                case 0:
                                    takePicture();
                                    break;
                                case 1:
                                    choosePicture();
                                    break;
                                case 2:
                                    removePicture();
                                    break;
                            }
                        }
                    });

            builder.create().show();
        } else {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSIONS_REQUEST_CAMERA);
        }
    }
}
