/*
 * Shows and edits the user's presence. The status choice and note are read from and saved to the
 * "MobileDialer" preferences, and a local broadcast announces each save. The four status items
 * work as a single-choice group kept by selectStatus, which also updates the header text and icon.
 * Tapping an item saves and posts at once, while the note is edited in a dialog. The profile
 * picture comes from a saved file, the contact photo or a placeholder, and can be replaced through
 * a camera-or-gallery chooser whose result is uploaded with the stored username and password.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileUtils;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.EmoticonHolder;
import com.elvalio.itelmobiledialer.util.MediaStorage;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImsStatusFragment extends Fragment implements View.OnClickListener {
    /**
     * Uri the camera apps are told to write to. It is set before the chooser opens, read in
     * onActivityResult, and is null if the file could not be created.
     */
    Uri captureUri;
    private ViewGroup statusRoot = null;
    private SharedPreferences prefs;
    TextView statusText;
    private TextView currentState;
    private CheckedTextView statusAvailable;
    private CheckedTextView statusBusy;
    private CheckedTextView statusAway;
    private CheckedTextView statusOffline;
    /**
     * The item currently checked. selectStatus compares against it, so tapping the same item again
     * does not toggle it off.
     */
    private CheckedTextView selectedStatus = null;
    private LinearLayout statusLayout;
    /**
     * Presence value saved to preferences; selectStatus sets it to available, busy, away or
     * closed.
     */
    private String presenceStatus = "";
    private String presenceNote = "";
    private String imagePath;
    private String username;
    private String password;
    private ImageView ownerImage;
    private BroadcastReceiver uploadReceiver;

    // Offers the camera apps and the gallery as sources for a new profile image
    static void chooseProfileImage(ImsStatusFragment fragment) {
        // If creating the file fails, captureUri is null, so a camera result shows that no image
        // was selected.
        try {
            fragment.captureUri = Uri.fromFile(MediaStorage.createImageFile());
        } catch (IOException e) {
            Log.e("ProfileImage", "Expetion creating Image File " + e);
            e.printStackTrace();
            fragment.captureUri = null;
        }
        // Each app that handles image capture gets its own explicit intent carrying the output
        // uri, so the chooser lists every camera app as a separate entry.
        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            Intent cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fragment.captureUri);
            cameraIntents.add(cameraIntent);
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        // The gallery picker is the chooser's main intent, and the camera intents are added as
        // extra initial entries.
        Intent chooser = Intent.createChooser(galleryIntent, "Select Source");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
        // Request code 100 is the one onActivityResult handles.
        fragment.startActivityForResult(chooser, 100);
    }

    private static boolean deleteFile(String path) {
        // Returns false when there is no path, or the file is missing or not removed. Callers
        // ignore the result.
        return path != null && new File(path).delete();
    }

    /**
     * Unknown ids return before anything changes. Example: tapping busy while available is checked
     * sets presenceStatus to busy, turns available off and busy on, and shows busy's text with the
     * busy icon in the header.
     */
    private void selectStatus(int viewId) {
        CheckedTextView[] allStatuses = new CheckedTextView[]{
                statusAvailable, statusBusy, statusAway, statusOffline
        };

        CheckedTextView selected = null;
        int drawableId = 0;

        switch (viewId) {
            case R.id.ims_status_available_chek:
                selected = statusAvailable;
                presenceStatus = "available";
                drawableId = android.R.drawable.presence_online;
                break;
            case R.id.ims_status_busy_chek:
                selected = statusBusy;
                presenceStatus = "busy";
                drawableId = android.R.drawable.presence_busy;
                break;
            case R.id.ims_status_away_chek:
                selected = statusAway;
                presenceStatus = "away";
                drawableId = android.R.drawable.presence_away;
                break;
            case R.id.ims_status_offline_chek:
                selected = statusOffline;
                presenceStatus = "closed";
                drawableId = android.R.drawable.presence_offline;
                break;
            default:
                return;
        }

        // Uncheck others
        for (int i = 0; i < allStatuses.length; i++) {
            // Only other items that are checked get toggled, which turns them off.
            if (allStatuses[i] != selected && selected.getId() != allStatuses[i].getId()) {
                if (allStatuses[i].isChecked()) {
                    allStatuses[i].toggle();
                }
            }
        }

        // The selected item is toggled only when it differs from the remembered one, so it stays
        // checked on a second tap.
        if (selectedStatus != selected) {
            selected.toggle();
            selectedStatus = selected;
        }

        currentState.setText(selected.getText().toString());
        currentState.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statusRoot = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);

        // Credentials default to empty strings when unset.
        prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        username = prefs.getString("username", "");
        password = prefs.getString("password", "");

        statusText = (TextView) statusRoot.findViewById(R.id.ims_status_textview);
        currentState = (TextView) statusRoot.findViewById(R.id.ims_status_current_state);

        // Defaults to available when nothing is saved. A saved value other than the four known
        // ones leaves every item unchecked and the header unchanged.
        presenceStatus = prefs.getString("presence_status", "available");

        // Setup status checkboxes
        statusAvailable = (CheckedTextView) statusRoot.findViewById(R.id.ims_status_available_chek);
        statusAvailable.setOnClickListener(this);
        statusBusy = (CheckedTextView) statusRoot.findViewById(R.id.ims_status_busy_chek);
        statusBusy.setOnClickListener(this);
        statusAway = (CheckedTextView) statusRoot.findViewById(R.id.ims_status_away_chek);
        statusAway.setOnClickListener(this);
        statusOffline = (CheckedTextView) statusRoot.findViewById(R.id.ims_status_offline_chek);
        statusOffline.setOnClickListener(this);

        // Set current selection
        if (presenceStatus.equals("available")) {
            selectStatus(R.id.ims_status_available_chek);
        } else if (presenceStatus.equals("busy")) {
            selectStatus(R.id.ims_status_busy_chek);
        } else if (presenceStatus.equals("away")) {
            selectStatus(R.id.ims_status_away_chek);
        } else if (presenceStatus.equals("closed")) {
            selectStatus(R.id.ims_status_offline_chek);
        }

        // Status text layout click
        statusLayout = (LinearLayout) statusRoot.findViewById(R.id.ims_status_layout);
        statusLayout.setOnClickListener(this);

        // Set existing presence note
        statusText.setText(EmoticonHolder.applyEmoticons(getActivity(), prefs.getString("presence_note", "")));

        // Profile image
        ownerImage = (ImageView) statusRoot.findViewById(R.id.ownerImage);
        File profileImage = ProfilePictureManager.getProfileImageFile(getActivity(), null);
        // The bitmap is decoded using the image view's height and width as read here, during view
        // creation.
        Bitmap bitmap = ProfilePictureManager.decodeBitmap(profileImage.getAbsolutePath(), ownerImage.getHeight(), ownerImage.getWidth());
        // Falls back in order: the saved profile file, then the contact photo uri, then the
        // placeholder image.
        if (bitmap != null) {
            ownerImage.setImageBitmap(bitmap);
        } else {
            Uri contactPhotoUri = ContactUtils.getContactPhotoUri(getActivity());
            if (contactPhotoUri != null) {
                ownerImage.setImageURI(contactPhotoUri);
            } else {
                ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }

        // Upload image button
        ImageView uploadImageView = (ImageView) statusRoot.findViewById(R.id.upload_image);
        // With no profile-picture base url the upload button is hidden, though its click listener
        // is still attached.
        if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()) {
            uploadImageView.setVisibility(View.GONE);
        }
        uploadImageView.setOnClickListener(new UploadClickListener(this));

        // Register receiver for upload complete
        uploadReceiver = new UploadCompleteReceiver();
        // Registered each time the view is created and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(uploadReceiver, new IntentFilter("uploadComplete"));

        return statusRoot;
    }

    public final void postStatus() {
        // The note is read from the text view, saved together with the status, then announced.
        presenceNote = statusText.getText().toString();

        // commit writes before returning, so the new values are stored before the broadcast goes
        // out.
        prefs.edit()
                .putString("presence_note", presenceNote)
                .putString("presence_status", presenceStatus)
                .commit();

        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("changestatus", new String[]{});
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        // setTextKeepState redraws the note with emoticons while keeping the view's selection
        // state.
        statusText.setTextKeepState(EmoticonHolder.applyEmoticons(getActivity(), presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: a gallery pick returns data with a uri and no action, so isCamera is false, the
        // prepared camera file is deleted and the picked uri is uploaded. A camera result with
        // null data uses captureUri instead.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ProfileImage", "On activity result");
                // Null data counts as a camera result, as do an IMAGE_CAPTURE action and data with
                // neither action nor uri. Anything else is a gallery pick.
                boolean isCamera = data == null || (data.getAction() == null ? data.getData() == null : data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
                Uri imageUri = isCamera ? captureUri : (data == null ? null : data.getData());

                // Delete temp image if gallery
                if (!isCamera) {
                    // Removes the empty file prepared for the camera, since the gallery was used
                    // instead.
                    deleteFile(FileUtils.getPath(getActivity(), captureUri));
                }

                Log.d("ProfileImage", "Image uri " + imageUri);
                if (imageUri != null) {
                    imagePath = FileUtils.getPath(getActivity(), imageUri);
                    // A uri that does not resolve to an existing local file is reported with a
                    // toast and not uploaded.
                    if (imagePath == null || !new File(imagePath).exists()) {
                        Toast.makeText(getActivity(), R.string.selected_file_path_could_not_be_resolved, Toast.LENGTH_SHORT).show();
                    } else {
                        // Uploads with the server base url and the stored credentials, and passes
                        // ownerImage to the uploader.
                        ProfilePictureManager uploader = new ProfilePictureManager(getActivity());
                        String baseUrl = SIPProvider.getInstance().profilePictureBaseUrl;
                        uploader.uploadProfilePicture(baseUrl, ownerImage, username, password, imagePath);
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
                deleteFile(FileUtils.getPath(getActivity(), captureUri));
            }
        }
    }

    @Override
    public final void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(uploadReceiver);
        super.onDestroy();
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // The note row opens an edit dialog limited to 500 characters, with the cursor placed
            // after the current text. The OK and cancel listeners receive this fragment, and OK
            // also receives the edit field.
            case R.id.ims_status_layout:
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.set_status);
                EditText editText = new EditText(getActivity());
                editText.setText(statusText.getText().toString());
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                editText.setSelection(editText.getText().toString().length());
                dialog.setView(editText);
                dialog.setPositiveButton(R.string.ok_button, new SaveStatusListener(this, editText));
                dialog.setNegativeButton(R.string.cancel, new CancelStatusListener(this));
                dialog.create().show();
                break;
            default:
                // Every other click comes from a status item, so a status tap is selected, saved
                // and broadcast at once.
                selectStatus(view.getId());
                postStatus();
                break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Hides the soft keyboard for the window that holds the note text when the fragment
        // pauses.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(statusText.getWindowToken(), 0);
    }
}
