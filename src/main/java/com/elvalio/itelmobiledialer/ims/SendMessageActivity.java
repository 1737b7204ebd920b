/*
 * Runs a chat screen for one number or a group. A cursor loader feeds the message list through
 * MessageAdapter, and onLoadFinished decides whether to scroll after each load. Outgoing text,
 * files and group changes are not sent from here: they go out as local broadcasts on the dialer
 * GUI action, with the payload in a named extra. Replies come back through a receiver on the
 * message action. Attachments and contact picks are launched with startActivityForResult under
 * request codes 100 to 104, 1001 and 1002, and onActivityResult routes each result to
 * sendFileMessage, a group broadcast or a new chat screen. onCreate reads the intent, builds the
 * views and loader, and registers the receiver before it asks for the current status.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FileUtils;
import com.elvalio.itelmobiledialer.asyncloading.DimenUtil;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoaderConfig;
import com.elvalio.itelmobiledialer.asyncloading.StorageUtil;
import com.elvalio.itelmobiledialer.database.ContactStore;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactPicker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonHolder;
import com.elvalio.itelmobiledialer.util.ImageFileUtils;
import com.elvalio.mobiledialer.soft_card_76728.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Chat screen for a single number or a group. Much of its state is static (phoneNumber, groupId,
 * isGroupChat, capturedPath and the flags), so it is shared by every instance in the process and
 * outlives any one of them. onRestart takes phoneNumber, groupId and isGroupChat back from a chat
 * opened on top.
 */
public class SendMessageActivity extends FragmentActivity implements
        LoaderManager.LoaderCallbacks, PopupWindow.OnDismissListener, EmoticonSelectListener, AudioRecordListener, AttachOptionListener {

    Bitmap videoPlaceholder;
    Bitmap filePlaceholder;
    /**
     * Created in onCreate with this activity as its dismiss listener, so closing the popup runs
     * onDismiss, which can then start the contact picker.
     */
    public ItemOptionsPopup optionsPopup;
    /**
     * Set by sendTextMessage and read, then cleared, by the next onLoadFinished, so only the load
     * that follows a send scrolls to the end.
     */
    public static boolean messageSent = false;
    MessageAdapter messageAdapter;
    /**
     * True from the start of onResume until onPause; being static, it reflects whichever instance
     * resumed or paused last.
     */
    public static boolean isResumed = false;
    ContactStore contactStore;
    public static boolean isGroupChat = false;
    Bitmap placeholderBitmap;
    /**
     * Holds the formatted number of the open one-to-one chat. onResume passes it to markRead, and
     * the send paths format it again before broadcasting.
     */
    public static String phoneNumber = "";
    /**
     * Forwarded as the "compose" extra whenever a picked contact opens another conversation, so
     * the new screen can prefill its input.
     */
    public static String composeText = "";
    public static String pendingText = "";
    public static Long pendingId;
    /**
     * Subtracted, in pixels, from the screen width to give listWidth.
     */
    private static float optionsWidthDp = 150.0F;
    private int screenWidth;
    int screenHeight;
    int listWidth;
    /**
     * Created in onCreate on the main thread. updateStatusIcon and showMessageStatus post through
     * it, so their UI tasks run on the main thread whichever thread calls them.
     */
    private Handler handler;
    /**
     * Read and cleared in onDismiss; when it is true at dismissal, the contact picker opens with
     * request code 100.
     */
    public static boolean pickContactPending = false;
    DialogController dialogController;

    //pagination var

    final int pageSize = 50;
    /**
     * Holds the cursor count from the last load that scrolled to a position; onLoadFinished
     * compares cursorPosition against it to tell a jump to the newest rows from one into older
     * pages.
     */
    private int totalCount = 0;
    /**
     * Compared with pageSize in onLoadFinished: below 50 it becomes visibleCount, otherwise
     * visibleCount is capped at 50.
     */
    int cursorPosition = 0;
    /**
     * onLoadFinished compares this against previousPosition to detect a change in paging position
     * since the last load.
     */
    int currentPosition = 1; //just for initialization here
    /**
     * Overwritten with currentPosition at the end of each non-null load, so the two differ only
     * when the position moved since then.
     */
    private int previousPosition = 1;

    /**
     * Set in onLoadFinished: true when fewer than a page of rows is in view or when a load lands
     * on the newest rows.
     */
    boolean shouldScroll = false;

    EditText messageInput = null;
    ListView messageList = null;
    private LinearLayout optionsLayout = null;
    private ImageButton fileButton;
    private ImageView attachIcon = null;
    ImageView stateIcon = null;
    TextView nameView = null;
    private TextView numberView = null;
    private LinearLayout contactInfoBar = null;
    ImageButton sendButton = null;
    private ImageButton emoticonButton = null;
    ImageButton soundButton = null;
    private boolean isLoaded = false;
    /**
     * Stays false until markCursorLoaded runs; before that, onLoadFinished swaps the cursor but
     * takes none of its scroll branches.
     */
    boolean cursorLoaded = false;
    private volatile boolean isActive = true;
    String[] participants = null;
    /**
     * Starts true and is recomputed only for an existing group. Despite its name, the only thing
     * it controls in onCreate is the visibility of the remove-people button.
     */
    private boolean canAddPeople = true;
    /**
     * Starts true, so one-to-one chats and groups still being created keep the menu and sending
     * layout. Only an existing group with membership status other than 1 hides them.
     */
    private boolean isMember = true;
    private final int listLimit = 100;
    private String composeMessage = "";
    Map contactNames = new HashMap<>();
    public static String groupId;
    String groupName;

    ImageView menuButton;
    FrameLayout emoPadContainer;
    /**
     * Screen rectangles for the popup, in the form produced by getRectOnScreen.
     */
    Rect windowRect;
    Rect anchorRect;
    int popupHeight;
    /**
     * The three values below are set in onCreate from dp. The two offsets are negative: at density
     * 2, 40dp gives -80px and 190dp gives -380px, while the 5dp margin gives 10px.
     */
    int popupOffsetX;
    int popupOffsetY;
    int popupMargin;
    /**
     * Static, so the path stored before the camera launches can still be read when the result
     * arrives. Photos get a temp file path; videos get the path the media provider reports.
     */
    private static String capturedPath = null;
    /**
     * Maps each number to the name shown for it; when no contact name exists, the number maps to
     * itself.
     */
    HashMap nameCache;

    int dimension;

    CountDownTimer timer = null;
    View optionsView;
    /**
     * A quarter of the display width in pixels, for example 270 on a 1080-pixel-wide display; it
     * is passed to the ImageLoader.
     */
    int thumbnailSize;

    ImageLoader imageLoader;
    /**
     * Lets togglePanel tell a second tap on the same button, which closes the panel, from a tap on
     * another button, which swaps its content.
     */
    int lastButtonId;
    int visibleCount = 0;
    HashSet selectedItems;
    private Bitmap audioPlaceholder;
    /**
     * Created with the field, registered on the message action in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver messageReceiver = new MessageReceiver(this);

    /**
     * Makes the menu and sending layout visible again; onCreate hides them when the user is not a
     * member of the group.
     */
    static void showSendingControls(SendMessageActivity activity) {
        activity.menuButton.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Builds a rectangle from the view's screen position and its current size. A view at (100,
     * 200) that is 50 by 30 gives left 100, top 200, right 150 and bottom 230. The result is null
     * for a null view or when getLocationOnScreen throws a NullPointerException.
     */
    public static Rect getRectOnScreen(View view) {
        Rect rect = null;
        int[] location = new int[2];
        if (view != null) {
            try {
                view.getLocationOnScreen(location);
            } catch (NullPointerException e) {
                return rect;
            }

            rect = new Rect();
            rect.left = location[0];
            rect.top = location[1];
            rect.right = rect.left + view.getWidth();
            rect.bottom = rect.top + view.getHeight();
        }
        return rect;
    }

    /**
     * Reads the DATA column of the first row returned for the uri, or gives null when there is no
     * row. The cursor is closed in the finally block even when reading throws.
     */
    private static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            final String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
            // column; the exception passes to the caller after the finally block closes the
            // cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Shows the panel that belongs to the clicked button, or hides it when clicked again
    static void togglePanel(SendMessageActivity activity, View view) {
        if (activity.lastButtonId == view.getId() && activity.emoPadContainer.getVisibility() == View.VISIBLE) {
            activity.emoPadContainer.setVisibility(View.GONE);
        } else {
            activity.lastButtonId = view.getId();
            // The container is shown before a fragment is chosen, so a view whose id matches none
            // of the three buttons shows the container with whatever fragment it already held.
            activity.emoPadContainer.setVisibility(View.VISIBLE);
            if (view.getId() == R.id.button_emoticon) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new EmoPadFragment(), "emopadfragment")
                        .commit();
            } else if (view.getId() == R.id.button_filetransfer) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new FileTransferFragment(), "filetransferfragment")
                        .commit();
            } else if (view.getId() == R.id.button_sound) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new SoundRecorderFragment(), "soundrecorderfragment")
                        .commit();
            }
        }
    }

    /**
     * Broadcasts the rename as ["changegroupname" -> groupId, newName] and updates the title at
     * once, without waiting for any reply.
     */
    static void changeGroupName(SendMessageActivity activity, String newName) {
        activity.broadcastGroupAction("changegroupname", groupId, newName);
        activity.groupName = newName;
        activity.nameView.setText(newName);
    }

    /**
     * Sends a single string extra on the dialer GUI action, unlike broadcastGroupAction, which
     * always sends a two-element array.
     */
    static void sendDialerExtra(SendMessageActivity activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so only one members
     * dialog exists. Adding the transaction to the back stack lets Back pop it.
     */
    static void showMembersDialog(SendMessageActivity activity, String[] members) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        GroupMembersDialog.newInstance(members, activity.groupName, groupId).show(transaction, "dialog");
    }

    /**
     * Members go through ImageFileUtils.join with ";" into the first element of the "creategroup"
     * array, and the group name into the second.
     */
    static void broadcastCreateGroup(SendMessageActivity activity, String[] members, String name) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("creategroup", new String[]{ImageFileUtils.join(";", members), name});
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Every action travels as one extra named by action, holding a two-element array in the
     * order given.
     */
    private void broadcastGroupAction(String action, String target, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(action, new String[]{target, value});
        // LocalBroadcastManager delivers only to receivers registered in this process, on the main
        // thread.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Does nothing with blank input, and keeps the text in the box with a toast while SIPProvider
     * is not registered. Whether a message goes to a group depends on groupId being non-null, not
     * on isGroupChat. messageSent is set before the broadcast so the next load scrolls to the end,
     * and the input is cleared only after the broadcast.
     */
    static void sendTextMessage(SendMessageActivity activity) {
        String message = activity.messageInput.getText().toString();
        if (SIPProvider.registered) {
            if (!activity.messageInput.getText().toString().equals("")) {
                messageSent = true;
                if (groupId == null) {
                    activity.broadcastGroupAction("outgoingmessage", activity.contactStore.formatNumber(phoneNumber), message);
                } else {
                    activity.broadcastGroupAction("outgoinggroupmessage", groupId, message);
                }
                activity.messageInput.setText("");
            }
        } else {
            Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * participants must be non-null. Each entry is looked up as a contact, and the name, or the
     * number itself when no name is found, is stored in nameCache. The count label reads, for
     * example, "3 participants". With zero participants the message input is hidden.
     */
    final void updateParticipantNames() {
        String temp = "";
        String comma = "";
        for (int i = 0; i < participants.length; i++) {
            String name = ContactUtils.getContactName(this, participants[i]);
            comma = i < participants.length - 1 ? ", " : "";
            if (name != null && !name.equals("")) {
                temp += name + comma;
                nameCache.put(participants[i], name);
            } else {
                temp += participants[i] + comma;
                nameCache.put(participants[i], participants[i]);
            }
        }

        numberView.setText(participants.length + " participants");
        if (participants.length <= 0) {
            messageInput.setVisibility(View.GONE);
        } else {
            messageInput.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Files always go to the one-to-one number through an "outgoingfile" broadcast of [formatted
     * number, path]; with no registration only a toast is shown.
     */
    private void sendFileMessage(String path) {
        if (SIPProvider.registered) {
            broadcastGroupAction("outgoingfile", contactStore.formatNumber(phoneNumber), path);
        } else {
            Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * onPrepareOptionsMenu calls this, so each preparation of the options menu flips the options
     * view between shown and gone.
     */
    final void toggleOptions() {
        if (optionsView.getVisibility() == View.GONE) {
            optionsView.setVisibility(View.VISIBLE);
        } else {
            optionsView.setVisibility(View.GONE);
        }
    }

    /**
     * A null path is ignored. Any exception from File or delete is printed rather than thrown, so
     * callers carry on either way.
     */
    private static void deleteLocalFile(String path) {
        if (path != null) {
            try {
                File file = new File(path);
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns true after setting the flag that enables the scroll branches in
     * onLoadFinished.
     */
    static boolean markCursorLoaded(SendMessageActivity activity) {
        activity.cursorLoaded = true;
        return true;
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Swapping in null drops the adapter's reference to the old cursor when the loader resets.
        messageAdapter.swapCursor(null);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // A null cursor changes nothing: visibleCount, messageSent and previousPosition all keep
        // their values until a real cursor arrives.
        Cursor cursor = (Cursor) data;
        if (cursor != null) {
            messageAdapter.swapCursor(cursor);
            // For example, cursorPosition 30 gives visibleCount 30 and turns scrolling on, while
            // cursorPosition 120 gives visibleCount 50 and turns it off.
            if (cursorPosition < pageSize) {
                visibleCount = cursorPosition;
                shouldScroll = true;
            } else {
                visibleCount = pageSize;
                shouldScroll = false;
            }
            Log.d("Position", "" + visibleCount);

            if (cursorLoaded) {
                // A load right after a send always scrolls to the end, whatever the paging state.
                // The scroll is posted so it runs after this callback returns.
                if (messageSent) {
                    messageList.post(new ScrollToEndTask(this));
                    totalCount = cursor.getCount();
                } else if (currentPosition != previousPosition && cursorPosition != totalCount) {
                    new ScrollToPositionTask(this).run();
                    totalCount = cursor.getCount();
                } else if (currentPosition != previousPosition && cursorPosition == totalCount) {
                    shouldScroll = true;
                    messageList.post(new ScrollToLatestTask(this));
                } else if (currentPosition == previousPosition && cursorPosition == previousPosition) {
                    shouldScroll = true;
                }
            }
            // Both steps run for every non-null cursor, even before cursorLoaded is set, so a send
            // made early still has its flag cleared.
            messageSent = false;
            previousPosition = currentPosition;
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // The same loader is built for every id; this activity is passed both as the context and
        // as the owner the loader reads from.
        return new MessageCursorLoader(this, this);
    }

    @Override
    public final void onEmoticonSelected(int position) {

        // position indexes EmoticonHolder.emoticons directly, so an index outside that list
        // throws.
        Emoticon emoticon = EmoticonHolder.emoticons.get(position);

        Editable text = messageInput.getText();

        // The code is appended after the existing text, not at the cursor. setTextKeepState keeps
        // the view's saved state while replacing the text.
        String data = text + emoticon.code;
        messageInput.setTextKeepState(data);

    }

    @Override
    public final void onAudioRecorded(String path) {
        // A null path means nothing was recorded, so the panel stays open and nothing is sent.
        if (path != null) {
            Log.d("MobileDialer", "Audio file path " + path);
            emoPadContainer.setVisibility(View.GONE);
            sendFileMessage(path);
        }
    }

    public final void updateStatusIcon(boolean registered) {
        int icon = R.drawable.inactive;
        if (registered) {
            icon = R.drawable.active;
        }
        // The icon is chosen on the calling thread but set through the handler on the main thread.
        handler.post(new IconUpdateTask(this, icon));
    }

    @Override
    public final void onAttachOptionSelected(int option) {
        // Options map to request codes: 0 camera is 101, 1 video is 103, 2 gallery is 104, 3 file
        // chooser is 102, and 4 launches nothing. When no app can handle the camera or video
        // intent, nothing happens and no message is shown.
        if (option == 0) { // camera
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    // The file name prefix is "JPEG_", a GMT timestamp in yyyyMMdd_HHmmss form and
                    // "_"; createTempFile adds random characters and ".jpg" after it.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                    String timeStamp = sdf.format(new Date());
                    String imageFileName = "JPEG_" + timeStamp + "_";
                    File storageDir = null;
                    // Uses the shared Pictures directory when StorageUtil allows it, otherwise a
                    // "Pictures" folder under the external storage root. The mkdir result is not
                    // checked, and a missing directory makes createTempFile throw the IOException
                    // caught below.
                    if (StorageUtil.isPublicDirectorySupported()) {
                        storageDir = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES);
                        if (!storageDir.exists()) {
                            storageDir.mkdir();
                        }
                    } else {
                        storageDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
                        if (!storageDir.exists()) {
                            storageDir.mkdir();
                        }
                    }

                    photoFile = File.createTempFile(
                            imageFileName,  // prefix
                            ".jpg",         // suffix
                            storageDir      // directory
                    );
                    // Stored only when the file was created; after an IOException capturedPath
                    // keeps any older value and the camera is not launched.
                    capturedPath = photoFile.getAbsolutePath();
                } catch (IOException ex) {
                    Log.e("MobileDialer", String.valueOf(ex));
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // With EXTRA_OUTPUT the camera writes the full image into this file, which is
                    // why the 101 result reads capturedPath instead of the returned intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(cameraIntent, 101);
                }
            }
        } else if (option == 1) { // video
            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (videoIntent.resolveActivity(getPackageManager()) != null) {
                // No output file is given here, so the camera app picks the location and reports
                // it as a content uri that the 103 result resolves.
                startActivityForResult(videoIntent, 103);
            }
        } else if (option == 4) {
            // nothing to do for this option
        } else if (option == 3) { // file
            Intent fileIntent = new Intent(this, FileChooserActivity.class);
            startActivityForResult(fileIntent, 102);
        } else if (option == 2) { // gallery
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Wrapped because startActivityForResult throws when no app handles the pick intent;
            // the exception is only printed.
            try {
                startActivityForResult(galleryIntent, 104);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void showMessageStatus(String status) {
        handler.post(new StatusUpdateTask(this, status));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1001 comes back from the people picker. In a group the picked numbers are added; in a
        // one-to-one chat the current number joins them and a new screen opens to create the
        // group.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> selected = data.getStringArrayListExtra("selectednumbers");
                String groupName = data.getStringExtra("groupname");
                String[] members = {};
                // Passing a zero-length array makes toArray allocate one of the right size and
                // fill it.
                members = selected.toArray(members);

                if (isGroupChat) {
                    String numbersString = ImageFileUtils.join(";", members);
                    broadcastGroupAction("addgroupmember", groupId, numbersString);
                } else { // create instead
                    // This screen finishes and a new one starts with selectednumbers and
                    // create_group. With no "number" extra, the new onCreate builds participants
                    // and posts DelayedAction. Picking A and B in a chat with C sends [A, B, C].
                    finish();
                    selected.add(phoneNumber);
                    Log.d("MobileDialer", "Selected numbers " + selected);
                    Intent newIntent = new Intent(this, SendMessageActivity.class);
                    String[] groupNumbers = {};
                    groupNumbers = selected.toArray(groupNumbers);
                    newIntent.putExtra("selectednumbers", groupNumbers);
                    newIntent.putExtra("groupname", groupName);
                    newIntent.putExtra("create_group", true);
                    startActivity(newIntent);
                }
            }

        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> selected = data.getStringArrayListExtra("selectednumbers");
                String[] members = {};
                members = selected.toArray(members);
                String numbersString = ImageFileUtils.join(";", members);
                // 1002 returns the members to remove, joined with ";" into a single
                // "removegroupmember" broadcast for the current group.
                broadcastGroupAction("removegroupmember", groupId, numbersString);
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {

                List<String> pickedNumbers = new LinkedList<>();

                Uri cursorUri = data.getData();
                ContactPicker contactPicker = ContactPicker.getInstance();

                // Sizes below two count as no number. With exactly two entries, entry 1 is the
                // number used; with more, ConfirmDialogue lets the user choose.
                List<String> numbers = contactPicker.pick(this, cursorUri);

                int size = numbers.size();

                if (size < 2) {

                    Toast.makeText(SendMessageActivity.this, R.string.no_number_found,
                            Toast.LENGTH_LONG).show();
                } else if (size == 2) {

                    Intent sendMessageIntent = new Intent(this, SendMessageActivity.class);
                    sendMessageIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    //remove any non numeric character from the number, including + sign
                    sendMessageIntent.putExtra("number", numbers.get(1)
                            .replaceAll("\\D", ""));

                    sendMessageIntent.putExtra("compose", composeText);
                    startActivity(sendMessageIntent);
                } else {
                    Bundle phoneNumbersData = new Bundle();
                    phoneNumbersData.putSerializable("PhoneList", (Serializable) numbers);

                    Intent confirmDialogueIntent = new Intent(this, ConfirmDialogue.class);
                    confirmDialogueIntent.putExtra("Action",
                            "PickFromMultipleContactsForText");
                    confirmDialogueIntent.putExtra("ListOfNumbers", phoneNumbersData);
                    // Request code 0 matches none of the branches here; its answer is handled by
                    // the "Return Action" check at the end of this method.
                    startActivityForResult(confirmDialogueIntent, 0);
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(SendMessageActivity.this,
                        R.string.no_contacts_selected, Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (requestCode == 101) { // camera
            if (resultCode == RESULT_OK) {
                // The media scanner broadcast adds the photo to the gallery before it is sent. A
                // failure there is logged and the file is still sent.
                if (capturedPath != null) {
                    String path = capturedPath;
                    // broadcasting image to gallery
                    Intent mediaScanIntent = new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                    try {
                        Uri contentUri = Uri.fromFile(new File(path));
                        mediaScanIntent.setData(contentUri);
                        this.sendBroadcast(mediaScanIntent);
                    } catch (Exception e) {
                        Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
                        e.printStackTrace();
                    }

                    Log.d("MobileDialer", "On activity result ok for image capture");
                    Log.d("MobileDialer", "Current photo path : " + capturedPath);
                    sendFileMessage(capturedPath);
                } else {
                    Toast.makeText(SendMessageActivity.this,
                            R.string.something_went_wrong, Toast.LENGTH_SHORT)
                            .show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        R.string.image_capture_cancelled, Toast.LENGTH_SHORT).show();
                // if user cancel or there is some error, image file is useless, delete this.
                deleteLocalFile(capturedPath);
                Log.d("MobileDialer", "Image capture canceled");
            }
        } else if (requestCode == 102) { // file
            if (resultCode == RESULT_OK) {
                // The path is shown in a toast after the send broadcast has gone out.
                final String path = FileUtils.getPath(this, data.getData());
                sendFileMessage(path);
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.file_selection_cancelled,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 103) { // video
            if (resultCode == RESULT_OK) {
                Log.d("MobileDialer", "On activity result ok for Video capture");

                Uri contentUri = data.getData();
                // capturedPath is replaced by the path the media provider reports for the returned
                // uri; when no row or path comes back, the user sees an error toast.
                capturedPath = getPathFromUri(this, contentUri);
                Log.d("MobileDialer", "Current video path " + capturedPath);
                if (capturedPath != null) {
                    sendFileMessage(capturedPath);
                } else {
                    Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(),
                        R.string.video_capture_cancelled, Toast.LENGTH_SHORT).show();
                // no file is created before a video capture, so there is nothing to delete here
                Log.d("MobileDialer", "Video capture canceled");
            }
        } else if (requestCode == 104) { // gallery
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                Log.d("MobileDialer", "Uri " + selectedImage);

                String path = FileUtils.getPath(this, data.getData());
                Log.d("MobileDialer", "File path " + path);
                // Null, empty and non-local paths, as judged by FileUtils.isLocal, are refused
                // with a toast and nothing is sent.
                if (path == null || path.length() == 0 || !FileUtils.isLocal(path)) {
                    Toast.makeText(this,
                            R.string.selected_file_is_not_locally_stored,
                            Toast.LENGTH_LONG).show();
                } else {
                    sendFileMessage(path);
                }

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.image_selection_cancelled,
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Checked after every request code, because a cancelled result can come back with no
        // intent. Only a ConfirmDialogue answer carries "Return Action".
        if (data != null) {
            if (data.hasExtra("Return Action")) {
                if (data.getStringExtra("Return Action").equals(
                        "PickFromMultipleContactsForText")) {

                    String response = data.getStringExtra("NumberPicked");

                    //redirect to conversation based on the picked person

                    Intent sendMessageIntent = new Intent(this, SendMessageActivity.class);
                    sendMessageIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

                    //remove any non numeric character from the number, including + sign
                    sendMessageIntent.putExtra("number", response.replaceAll("\\D", ""));

                    sendMessageIntent.putExtra("compose", composeText);
                    startActivity(sendMessageIntent);
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order, first the attachment or emoticon panel, then the options
        // layout, and leaves the screen only when neither is shown.
        if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
            findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        } else if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean createGroup = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_message);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        handler = new Handler();

        contactStore = ContactStore.getInstance(this);
        // groupId is static, so each newly created chat screen replaces the value any earlier
        // instance set.
        groupId = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("groupname");
        // A null or empty group name from the intent becomes "Group".
        if (groupName == null || groupName.length() == 0)
            groupName = "Group";
        phoneNumber = getIntent().getStringExtra("number");
        phoneNumber = contactStore.formatNumber(phoneNumber);

        createGroup = getIntent().getBooleanExtra("create_group", false);

        // applyDimension returns a float in pixels, and each value is truncated by the int cast.
        popupMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        popupOffsetX = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        popupOffsetY = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 190, getResources().getDisplayMetrics());

        optionsPopup = new ItemOptionsPopup(this);
        optionsPopup.setOnDismissListener(this);

        nameCache = new HashMap<>();

        // phoneNumber is read again raw here, so the group-or-direct decision below depends only
        // on whether the "number" extra exists.
        phoneNumber = getIntent().getStringExtra("number");

        // isGroupChat is assigned only in these two branches, so with neither "number" nor
        // "selectednumbers" it keeps its previous static value. A groupid extra alone does not
        // make this a group chat.
        if (phoneNumber == null) {
            String[] selected = getIntent().getStringArrayExtra("selectednumbers");
            if (selected != null) {
                isGroupChat = true;
                participants = new String[selected.length];
                Log.d("MobileDialer", "Group members ");
                for (int i = 0; i < selected.length; i++) {
                    participants[i] = contactStore.formatNumber(selected[i]);
                    Log.d("MobileDialer", "" + participants[i]);
                }
            }
        } else {
            isGroupChat = false;
            phoneNumber = contactStore.formatNumber(phoneNumber);
        }

        // getWidth and getHeight are used before HONEYCOMB_MR2, where Display.getSize does not
        // exist; later versions use getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenWidth = ((WindowManager) getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay().getWidth();
        } else {
            Point size = new Point();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
                    .getSize(size);
            screenWidth = size.x;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            screenHeight = ((WindowManager) getSystemService(WINDOW_SERVICE))
                    .getDefaultDisplay().getHeight();
        } else {
            Point size = new Point();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
                    .getSize(size);
            screenHeight = size.y;
        }

        // listWidth is the screen width minus the options column of optionsWidthDp, converted to
        // pixels.
        listWidth = screenWidth - DimenUtil.dpToPx(optionsWidthDp, this);

        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);
        optionsLayout.setVisibility(View.GONE);
        findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        messageInput = (EditText) findViewById(R.id.message_out);
        messageInput.setOnEditorActionListener(new EditorActionListener(this));
        // The text watcher is added only for one-to-one chats with file transfer on, the same mode
        // in which the send button is hidden below.
        if (SIPProvider.getInstance().FILE_TRANSFER && !isGroupChat)
            messageInput.addTextChangedListener(new InputTextWatcher(this));
        messageList = (ListView) findViewById(R.id.message_list);
        messageList.requestFocus();

        messageAdapter = new MessageAdapter(this);
        // The adapter is attached before the loader starts, so onLoadFinished always has an
        // adapter to swap the cursor into.
        messageList.setAdapter(messageAdapter);

        //initialize the cursorLoader
        getSupportLoaderManager().initLoader(0, null, this);

        sendButton = (ImageButton) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new SendClickListener(this));

        emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);
        fileButton = (ImageButton) findViewById(R.id.button_filetransfer);
        fileButton.setOnClickListener(new FileButtonListener(this));
        emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
        emoticonButton.setOnClickListener(new EmoticonButtonListener(this));
        soundButton = (ImageButton) findViewById(R.id.button_sound);
        soundButton.setOnClickListener(new SoundButtonListener(this));

        stateIcon = (ImageView) findViewById(R.id.state);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);
        if (isGroupChat) {
            stateIcon.setVisibility(View.GONE);
        }

        int status = contactStore.getOnlineStatus(phoneNumber);
        // Online status 1 shows the online icon and anything else shows offline; the presence
        // check below can then override it.
        if (status == 1) {
            stateIcon.setImageResource(android.R.drawable.presence_online);
        } else {
            stateIcon.setImageResource(android.R.drawable.presence_offline);
        }

        if (!isGroupChat) {
            String name = ContactUtils.getContactName(this, phoneNumber);
            if (name == null || name.equals("")) {
                nameView.setText(phoneNumber);
                numberView.setText(R.string.unknown);
                nameCache.put(phoneNumber, phoneNumber);
            } else {
                nameView.setText(name);
                numberView.setText(phoneNumber);
                nameCache.put(phoneNumber, name);
            }

        } else {
            updateParticipantNames();
            // A group with participants but no groupId is still being created, so typing is
            // disabled and the hint shows until the group exists.
            if (groupId == null) { // Group is being created
                nameView.setText(groupName);
                messageInput.setEnabled(false); // group is yet to create. thus can't type
                messageInput.setHint("Please wait...");
            } else { // Existing group
                // For an existing group, the name saved in ContactStore replaces the one from the
                // intent.
                groupName = ContactStore.getInstance(this).getGroupName(groupId);
                nameView.setText(groupName);
            }
        }

        int presence = contactStore.getPresenceStatus(phoneNumber);
        // Presence 1 is online, 4 offline, 2 busy and 3 away; any other value leaves the icon
        // chosen from online status. Status 1 with presence 2, for example, ends as busy.
        if (presence == 1) {
            stateIcon.setImageResource(android.R.drawable.presence_online);
        } else if (presence == 4) {
            stateIcon.setImageResource(android.R.drawable.presence_offline);
        } else if (presence == 2) {
            stateIcon.setImageResource(android.R.drawable.presence_busy);
        } else if (presence == 3) {
            stateIcon.setImageResource(android.R.drawable.presence_away);
        }

        contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
        contactInfoBar.setOnClickListener(new ContactInfoListener(this));

        menuButton = (ImageView) findViewById(R.id.imageViewMenu);
        menuButton.setOnClickListener(new MenuClickListener(this));
        optionsView = findViewById(R.id.include_options_layout);

        TextView addPeopleButton = (TextView) findViewById(R.id.textViewAddPeople);
        TextView leaveChatButton = (TextView) findViewById(R.id.textViewLeaveChat);
        TextView removePeopleButton = (TextView) findViewById(R.id.textViewRemovePeople);
        TextView changGroupNameButton = (TextView) findViewById(R.id.textViewChangeGroupName);
        if (!isGroupChat) {
            leaveChatButton.setVisibility(View.GONE);
            removePeopleButton.setVisibility(View.GONE);
            changGroupNameButton.setVisibility(View.GONE);
        }

        if (groupId != null) { // If it is an existing group, not for creating a new group
            // Admin status 1 gives canAddPeople and membership status 1 gives isMember; any other
            // value turns the flag off.
            canAddPeople = ContactStore.getInstance(this).getAdminStatus(groupId) == 1;
            isMember = ContactStore.getInstance(this).getMembershipStatus(groupId) == 1;
        }
        // Non-members can read the conversation but lose the menu and sending layout;
        // showSendingControls restores both.
        if (!isMember) {
            menuButton.setVisibility(View.GONE);
            findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }
        if (!canAddPeople) {
            removePeopleButton.setVisibility(View.GONE);
        }
        optionsView = findViewById(R.id.include_options_layout);

        addPeopleButton.setOnClickListener(new AddPeopleListener(this));
        removePeopleButton.setOnClickListener(new RemovePeopleListener(this));
        leaveChatButton.setOnClickListener(new LeaveChatListener(this));
        changGroupNameButton.setOnClickListener(new ChangeNameListener(this));

        placeholderBitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.placeholder_medium);
        videoPlaceholder = BitmapFactory
                .decodeResource(getResources(), R.drawable.video_placeholder);
        filePlaceholder = BitmapFactory
                .decodeResource(getResources(), R.drawable.ic_file_icon_big);
        audioPlaceholder = BitmapFactory
                .decodeResource(getResources(), R.drawable.ic_audio_file_icon);

        int displayWidth = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            displayWidth = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
                    .getWidth();
        } else {
            Point size = new Point();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay()
                    .getSize(size);
            displayWidth = size.x;
        }

        // The display width is read again the same way as screenWidth, then divided by 4 with
        // integer division.
        thumbnailSize = displayWidth / 4;

        messageList.setOnScrollListener(new ScrollListener(this));

        ImageLoaderConfig globalConf = new ImageLoaderConfig(this, "thumbs");
        // Ten percent of the maximum heap, in kilobytes: a 256 MB heap gives 268435456 × 0.10 /
        // 1024, rounded to 26214.
        globalConf.memoryCacheSize = Math
                .round(0.10f * Runtime.getRuntime().maxMemory() / 1024);
        imageLoader = new ImageLoader(this, thumbnailSize);
        imageLoader.setLoadingImage(placeholderBitmap);
        imageLoader.addImageCache(getSupportFragmentManager(), globalConf);
        // The loader runs from here until onDestroy closes it; onPause and onResume pause and
        // resume it in between.
        imageLoader.start();

        if (getIntent().hasExtra("compose")) {
            composeMessage = getIntent().getStringExtra("compose");
            // A "compose" extra prefills the input, as when another chat screen forwards
            // composeText.
            messageInput.setText(composeMessage);
        }

        // Register messageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

        // Request the current status.
        Intent statusRequest = new Intent("com.elvalio.itelmobiledialer.messageintent");
        // The receiver is registered first, so this screen's own receiver also gets the status
        // request sent on the action it listens to.
        statusRequest.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(statusRequest);

        // Both calls post through the handler, so the status text and icon appear after onCreate
        // returns.
        showMessageStatus(ITelMobileDialerGUI.registrationState);
        updateStatusIcon(SIPProvider.registered);

        dimension = ImageFileUtils.getDimension(this);
        if (createGroup) {
            // Group creation waits 100 ms on the handler, after onCreate has returned.
            handler.postDelayed(new DelayedAction(this), 100);
        }
        selectedItems = new HashSet();

        // One-to-one chats with file transfer show the file and sound buttons without a send
        // button; every other chat keeps only the send button.
        if (SIPProvider.getInstance().FILE_TRANSFER && !isGroupChat)
            sendButton.setVisibility(View.GONE);
        else {
            fileButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }
    }

    /**
     * The receiver is unregistered first so no message reaches a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
        // The image loader is closed after super.onDestroy, once the receiver is already gone.
        imageLoader.close();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // These values are read back from this instance's own intent. isGroupChat is rebuilt from
        // participants, which exist only when the intent had selectednumbers.
        phoneNumber = contactStore.formatNumber(getIntent().getStringExtra("number"));
        groupId = getIntent().getStringExtra("groupid");
        isGroupChat = participants != null;
    }

    @Override
    public void onDismiss() {
        // The flag is cleared before the picker starts, so a later dismissal does not open it
        // again; the pick returns under request code 100.
        if (pickContactPending) {
            pickContactPending = false;
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(pickContactIntent, 100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The image loader is paused and its pending work flushed while the screen is hidden;
        // onResume unpauses it.
        isResumed = false;
        //pause imageloader if any
        imageLoader.setFinishing(false);
        imageLoader.setPaused(true);
        imageLoader.flush();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleOptions();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * isResumed is set before super.onResume, and the options layout is hidden each time the
     * screen returns. The conversation it shows counts as read.
     */
    @Override
    protected void onResume() {
        isResumed = true;
        // markRead receives both statics; in a one-to-one chat groupId can still be null.
        contactStore.markRead(phoneNumber, groupId);
        super.onResume();
        optionsLayout.setVisibility(View.GONE);
        // Paired with activityLeft in onUserLeaveHint, which runs only when the user leaves by
        // their own action, such as pressing Home.
        ActivityTracker.activityResumed();
        //and resume imageloader

        imageLoader.setPaused(false);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ActivityTracker.activityLeft();
    }

}
