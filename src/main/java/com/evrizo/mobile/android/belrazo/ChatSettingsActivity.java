/*
 * Shows and edits the settings of one chat passed in the intent extra "chatObj": topic,
 * description, cover image, mute state, member list and the leave or delete action. onCreate gets
 * a ChatRepo from BelrazoChatManager, and updateViews reloads the chat by id from that repo, takes
 * its ChatDetail and rebuilds the members, the section visibility, the mute switch and the action
 * rows. Pull-to-refresh runs updateViews again, while member, role and description edits run the
 * lighter refreshChat. Edits go through Chat or ChatDetail with ApiCallback handlers that update
 * views or show a toast when the call ends. Owner and editor checks decide which rows are shown
 * and which member actions are offered. Back, Done and a confirmed leave or delete all end through
 * finishWithResult, which returns RESULT_OK with the current chat.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.fragments.AddRoomDialogFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Handles its own row clicks and the swipe-to-refresh gesture. The fields below hold the chat
 * state that updateViews and refreshChat replace, and views that updateLayoutVisibility and
 * onMembersLoaded look up again on every reload.
 */
public class ChatSettingsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ChatSettingsActivity.class.getSimpleName();
    private CircleImageView coverImage;
    /**
     * setupMuteSwitch finds this again and re-attaches its listener each time it runs; the mute
     * error path detaches the listener before that reset.
     */
    public Switch muteSwitch;
    private ViewGroup membersContainer;
    /**
     * Comes from BelrazoChatManager. onDestroy cleans it up and sets it to null, and updateViews
     * and isChatMuted fetch it again when it is null.
     */
    private ChatRepo chatRepo;
    /**
     * Taken from the current chat on each reload. Every member, cover, topic, description and
     * duplicate call goes through it, so those paths need updateViews to have run first.
     */
    private ChatDetail chatDetail;
    /**
     * Starts as the parcel from the intent and is then replaced by the repo's copy of the same id
     * in updateViews and refreshChat.
     */
    private Chat chat;
    /**
     * Null until the first getMembers callback. renderMembers draws nothing while it is null, and
     * isCurrentUserEditor returns false; once loaded it is kept sorted by memberComparator.
     */
    private List<ChatMember> members;
    private SwipeRefreshLayout swipeRefreshLayout;
    // Placeholder items for the "Invite" and "Show all members" rows
    private Object inviteMarker = new Object();
    /**
     * createMemberView compares these markers by identity to choose the row kind. Any
     * non-ChatMember item other than showAllMarker becomes the Invite row.
     */
    private Object showAllMarker = new Object();
    private TextView actionBarTitle;
    private TextView chatTitleView;
    private TextView chatDescriptionView;
    /**
     * The last topic saved through the edit dialog. When it is non-empty, the topic dialog
     * prefills with it instead of chat.getTopic().
     */
    private String pendingTopic = null;

    /**
     * Passes every result to EasyImage, which calls back with the picked or captured files. Only
     * the first file is uploaded as the new cover.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
            @Override
            public void onImagePickerError(Exception e, EasyImage.ImageSource source, int requestId) {
                e.printStackTrace();
                EvrizoAlertsManager.getInstance().showToastRes(R.string.failed_to_change_cover_image, Toast.LENGTH_SHORT);
            }

            @Override
            public void onImagesPicked(List<File> imageFiles, EasyImage.ImageSource source, int requestId) {
                if (imageFiles != null && imageFiles.size() > 0) {
                    // The refresh spinner shows that the upload is busy. Both upload callbacks
                    // turn it off again.
                    swipeRefreshLayout.setRefreshing(true);
                    final File imageFile = imageFiles.get(0);
                    chatDetail.updateChatCover(imageFile.getAbsolutePath(), new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Logger2.debug(TAG, "mChatDetail.updateChatCover : " + result);
                            // Shows the uploaded local file straight away rather than fetching the
                            // cover again. NO_CACHE skips Picasso's memory cache, so an earlier
                            // cover held there is not reused for this view.
                            Picasso picassoInstance = Picasso.get();
                            picassoInstance.setIndicatorsEnabled(false);
                            RequestCreator _requestCreator = picassoInstance.load(imageFile);
                            _requestCreator.placeholder(R.drawable.ic_miteam_default);
                            _requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
                            _requestCreator.into(coverImage);
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            swipeRefreshLayout.setRefreshing(false);
                            EvrizoAlertsManager.getInstance().showToastRes(R.string.failed_to_change_cover_image, Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    // An empty or null file list counts as a failed cover change.
                    EvrizoAlertsManager.getInstance().showToastRes(R.string.failed_to_change_cover_image, Toast.LENGTH_SHORT);
                }
            }

            // Only a cancelled camera capture is cleaned up. EasyImage reports the file it had
            // started for the photo, and that file is deleted when present.
            @Override
            public void onCanceled(EasyImage.ImageSource source, int requestId) {
                //Cancelled
                if (source == EasyImage.ImageSource.CAMERA_IMAGE) {
                    File photoFile = EasyImage.lastlyTakenButCanceledPhoto(ChatSettingsActivity.this);
                    if (photoFile != null) {
                        photoFile.delete();
                    }
                }
            }
        });
    }

    /**
     * Back returns the same result as Done, so the caller receives the possibly updated chat
     * without a delete flag.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    /**
     * Dispatches by view id. Cover editing is limited to the owner and needs camera permission;
     * when the permission is missing, a request is made and its answer comes back through
     * onRequestPermissionsResult.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_bar_done) {
            finishWithResult(false);
        } else if (id == R.id.cover_layout) {
            if (isCurrentUserOwner()) {
                if (PermissionsHandler.getInstance().hasCameraPermission(this)) {
                    showCoverImageMenu();
                } else {
                    PermissionsHandler.getInstance().requestCameraPermissions(this);
                }
            }
        } else if (id == R.id.topic_layout) {
            // Type 0 selects the topic branch of showEditDialog; the OK button label is passed in
            // as the message argument.
            showEditDialog(getString(R.string.Topic), getString(R.string.button_ok), (TextUtils.isEmpty(pendingTopic)) ? chat.getTopic() : pendingTopic, 0);
        } else if (id == R.id.stream_description_layout) {
            // The description is fetched first, so the dialog appears only once that callback has
            // run.
            showDescriptionDialog();
        } else if (id == R.id.duplicate_tv) {
            // Type 2 selects the duplicate branch, which uses the entered text as the new chat's
            // title.
            showEditDialog("Duplicate", "OK", chat.getTopic(), 2);
        } else if (id == R.id.delete_or_leave_tv) {
            // chatRepo is null after onDestroy, and in that case no confirmation is shown.
            if (chatRepo != null) {
                showLeaveConfirmation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_activity_settings);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        actionBarTitle = (TextView) myToolbar.findViewById(R.id.action_bar_title);

        TextView actionBarDone = (TextView) myToolbar.findViewById(R.id.action_bar_done);
        actionBarDone.setOnClickListener(this);

        Intent intent = getIntent();
        // Without a chat extra there is nothing to show, so the activity closes before any repo
        // work is done.
        if (intent == null || !intent.hasExtra("chatObj")) {
            finish();
            return;
        }
        chat = intent.getParcelableExtra("chatObj");
        actionBarTitle.setText(chat.getTopic());
        // The repo and the views are used only when the chat client has a delegate; otherwise the
        // screen closes.
        if (ChatClient.getClientDelegate() != null) {
            chatRepo = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo();
            updateViews();
            setupImagePicker();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both objects are released and set to null. refreshChat and the leave click check
        // chatRepo for null and skip their work afterwards.
        super.onDestroy();
        if (chatDetail != null) {
            chatDetail.cleanup();
            chatDetail = null;
        }
        if (chatRepo != null) {
            chatRepo.cleanup();
            chatRepo = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the static dialog that showMessage opened, so it does not stay open over a
        // paused screen; its dismiss listener then clears the field.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        // Reloads everything through updateViews. The spinner stops after a fixed 1000 ms, not
        // when the asynchronous loads finish.
        updateViews();
        EvrizoApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 3 is handled, and only on API 23 and above. The cover menu opens only
        // when no result in the batch was denied.
        if (Build.VERSION.SDK_INT >= 23) {
            switch (requestCode) {
                case 3: {
                    boolean granted = true;
                    boolean gotResult = true;
                    // For example, with two permissions and results {GRANTED, DENIED}, gotResult
                    // becomes false, so the menu stays closed whatever
                    // hasCameraPermissionForActivity returns.
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
                        } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            gotResult = false;
                            granted = PermissionsHandler.getInstance().hasCameraPermissionForActivity(this);
                        }
                    }
                    if (granted && gotResult) {
                        showCoverImageMenu();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Sends the switch state as the new mute flag, so a checked switch means muted. Success only
     * logs; the switch already shows the new state.
     */
    private void setNotificationEnabled(boolean mute) {
        Logger2.debug(TAG, "setNotificationOnOff : " + mute + " , " + chat.getId());
        // On error the switch is reset to the stored mute state.
        chat.setMute(mute, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Logger2.debug(TAG, "Set Mute on Complete : " + result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger2.debug(TAG, "Set Mute onError : " + errorCode + " , " + errorMsg);
                // The listener is removed first, so the setChecked call inside setupMuteSwitch
                // does not send a second mute request before the new listener is attached.
                muteSwitch.setOnCheckedChangeListener(null);
                setupMuteSwitch();
            }
        });
    }

    /**
     * Rebuilds the list from scratch. Group chats where the current user is owner or editor get an
     * Invite row first. Then come all members when showAll is true or there are at most five, or
     * otherwise the first five followed by a show-all row.
     */
    private void renderMembers(boolean showAll) {
        // Both are null until the first members callback reaches onMembersLoaded.
        if (membersContainer == null || members == null) return;
        membersContainer.removeAllViews();
        // isCurrentUserEditor reads members, so editor status is only known once members have
        // loaded.
        if (!chat.isIndividualChat() && (isCurrentUserEditor() || isCurrentUserOwner())) {
            View invitedView = createMemberView(inviteMarker);
            membersContainer.addView(invitedView);
        }
        if (showAll || (members.size() <= 5)) {
            for (User user : members) {
                View uView = createMemberView(user);
                membersContainer.addView(uView);
            }
        } else {
            // Show the first five members followed by a "show all" row
            for (int i = 0; i < members.size(); i++) {
                // With 8 members, rows for indexes 0 to 4 are added; at i = 5 the show-all row is
                // added and the loop stops, leaving 5 member rows.
                if (i < 5) {
                    View view = createMemberView(members.get(i));
                    membersContainer.addView(view);
                }
                if (i >= 5) {
                    View view = createMemberView(showAllMarker);
                    membersContainer.addView(view);
                    break;
                }
            }
        }
    }

    /**
     * Reads the mute flag from the repo's copy of the chat by id, not from the chat field. It
     * returns false when there is no chat or no repo.
     */
    private boolean isChatMuted() {
        if (chat == null) {
            return false;
        }
        if (chatRepo == null) {
            chatRepo = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo();
        }
        if (chatRepo != null) {
            Chat lLocalChat = chatRepo.getChatById(chat.getId());
            return lLocalChat.isMute();
        }
        return false;
    }

    /**
     * Sets EasyImage's images folder name to the app name and keeps camera photos out of the
     * public gallery folder.
     */
    private void setupImagePicker() {
        String appName = getString(R.string.app_name);
        EasyImage.Configuration _easyImage = EasyImage.configuration(this);
        _easyImage.setImagesFolderName(appName);
        _easyImage.setCopyTakenPhotosToPublicGalleryAppFolder(false);
    }

    /**
     * Item ids 1 and 2 open the camera and the gallery, with request id 0. The chosen image comes
     * back through onActivityResult.
     */
    private void showCoverImageMenu() {
        View anchor = findViewById(R.id.cover_image_chevron);
        Context context = new ContextThemeWrapper(this, R.style.PopupMenuTheme);
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.getMenu().add(0, 1, 0, R.string.camera);
        popupMenu.getMenu().add(0, 2, 0, R.string.photos);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        EasyImage.openCamera(ChatSettingsActivity.this, 0);
                        break;
                    case 2:
                        EasyImage.openGallery(ChatSettingsActivity.this, 0);
                        break;
                }
                // Returning false reports the click as not consumed; the picker has already been
                // launched by then.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * On the first call, the checked state is set before any listener exists, so setting it sends
     * no mute request.
     */
    private void setupMuteSwitch() {
        muteSwitch = findViewById(R.id.btn_switch);
        boolean lIsChatMuted = isChatMuted();
        Logger2.info(TAG, "setMute() mute = {}- {} , " + lIsChatMuted + " , " + chat.getId());
        muteSwitch.setChecked(lIsChatMuted);
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setNotificationEnabled(isChecked);
            }
        });
    }

    /**
     * Individual chats hide the topic, cover and description rows. Group chats show them only to
     * the owner, but still load the cover, topic and description into those rows either way.
     */
    private void updateLayoutVisibility() {
        if (chat.isIndividualChat()) {
            findViewById(R.id.topic_layout).setVisibility(View.GONE);
            findViewById(R.id.cover_layout).setVisibility(View.GONE);
            findViewById(R.id.stream_description_layout).setVisibility(View.GONE);
        } else {
            if (isCurrentUserOwner()) {
                findViewById(R.id.topic_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.cover_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.stream_description_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.topic_layout).setVisibility(View.GONE);
                findViewById(R.id.cover_layout).setVisibility(View.GONE);
                findViewById(R.id.stream_description_layout).setVisibility(View.GONE);
            }
            coverImage = findViewById(R.id.chat_cover_iv);
            findViewById(R.id.cover_layout).setOnClickListener(this);
            chat.fetchCover(new ApiCallback<String>() {
                @Override
                public void onCompleted(final String fileName) {
                    Logger2.debug(TAG, "mChat.fetchCover : " + fileName);
                    RequestCreator _requestCreator = Picasso.get().load("file://" + fileName);
                    _requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
                    _requestCreator.placeholder(R.drawable.ic_miteam_default);
                    _requestCreator.into(coverImage);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });

            chatTitleView = findViewById(R.id.chat_title_tv);
            findViewById(R.id.topic_layout).setOnClickListener(this);
            chatTitleView.setText(chat.getTopic());

            chatDescriptionView = findViewById(R.id.chat_des_tv);
            // Uses the chatDetail that updateViews set just before this call.
            chatDetail.getChatDescription(new ApiCallback<String>() {
                @Override
                public void onCompleted(String result) {
                    chatDescriptionView.setText(result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    EvrizoAlertsManager.getInstance().showToastRes(R.string.failed_to_set_description, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Wires the duplicate and delete rows to onClick. For non-owners the delete row is relabelled
     * Leave, and showLeaveConfirmation uses the same owner check to choose its wording.
     */
    private void setupActionViews() {
        TextView actionDuplicate = findViewById(R.id.duplicate_tv);
        actionDuplicate.setOnClickListener(this);
        actionDuplicate.setVisibility(View.GONE);

        TextView actionDelete = findViewById(R.id.delete_or_leave_tv);
        actionDelete.setOnClickListener(this);

        boolean lIsCurrentUserOwner = isCurrentUserOwner();
        if (!chat.isIndividualChat() && lIsCurrentUserOwner) {
            actionDuplicate.setVisibility(View.GONE);
        }
        if (!lIsCurrentUserOwner) {
            actionDelete.setText(R.string.Leave);
        }
    }

    /**
     * Central reload. It makes sure a repo and a chat id exist, finishing the activity if either
     * is missing, then swaps chat for the repo's copy and rebuilds each section.
     */
    private void updateViews() {
        if (chatRepo == null) {
            chatRepo = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo();
        }
        String chatId = null;
        if (chat == null) {
            if (getIntent() != null && getIntent().hasExtra("chatObj")) {
                chat = getIntent().getParcelableExtra("chatObj");
                chatId = chat.getId();
            }
        } else {
            chatId = chat.getId();
        }
        if (TextUtils.isEmpty(chatId) || chatRepo == null) {
            finish();
            return;
        }
        // From here on, chatDetail, the title and every section are taken from the repo's copy of
        // the chat, not from the parcel.
        chat = chatRepo.getChatById(chat.getId());
        chatDetail = chat.getChatDetail();
        actionBarTitle.setText(chat.getTopic());
        // loadMembers returns before the members arrive. The steps after it depend on members only
        // where they call isCurrentUserEditor, which returns false until the list is loaded.
        loadMembers();
        updateLayoutVisibility();
        setupMuteSwitch();
        setupStreamDescriptionClick();
        setupActionViews();
    }

    /**
     * Looks up the container on each load and draws the collapsed list, so any reload collapses a
     * list that was expanded.
     */
    private void onMembersLoaded() {
        membersContainer = findViewById(R.id.members_container);
        renderMembers(false);
    }

    private void setupStreamDescriptionClick() {
        ViewGroup lStreamDescLayout = findViewById(R.id.stream_description_layout);
        lStreamDescLayout.setOnClickListener(this);
    }

    /**
     * Sorts the fetched list in place with memberComparator before drawing it. On error, members
     * keeps its previous value and nothing is redrawn.
     */
    private void loadMembers() {
        if (chatDetail != null) {
            chatDetail.getMembers(new ApiCallback<List<ChatMember>>() {
                @Override
                public void onCompleted(List<ChatMember> data) {
                    members = data;
                    Collections.sort(members, memberComparator);
                    onMembersLoaded();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }
    }

    /**
     * Uses the access type of the first member flagged as the current user. It returns false while
     * members is null or when no such member exists.
     */
    private boolean isCurrentUserEditor() {
        if (members != null) {
            for (ChatMember member : members) {
                if (member.isMyself()) {
                    return (member.getAccessType() == Chat.MemberAccessType.EDITOR);
                }
            }
        }
        return false;
    }

    /**
     * True when the chat owner is flagged as the current user; false when there is no chat.
     */
    private boolean isCurrentUserOwner() {
        return (chat != null) ? chat.getOwner().isMyself() : false;
    }

    /**
     * The dialog opens even if the fetch fails, with an empty field in that case.
     */
    private void showDescriptionDialog() {
        chat.getChatDetail().getChatDescription(new ApiCallback<String>() {
            @Override
            public void onCompleted(String result) {
                showEditDialog(getString(R.string.stream_description), getString(R.string.button_ok), result, 3);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                showEditDialog(getString(R.string.stream_description), getString(R.string.button_ok), "", 3);
            }
        });
    }

    // Sorts the chat owner first, then the current user
    private Comparator<User> memberComparator = new Comparator<User>() {
        // Puts the owner before others, then the current user before others, and treats all other
        // pairs as equal. Collections.sort is stable, so equal members keep their fetched order;
        // for example, [B, me, owner] sorts to [owner, me, B].
        @Override
        public int compare(User lhs, User rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            }
            User owner = chat.getOwner();
            if (owner.equals(lhs) && !owner.equals(rhs)) {
                return -1;
            }
            if (owner.equals(rhs) && !owner.equals(lhs)) {
                return 1;
            }
            if (lhs.isMyself() && !rhs.isMyself()) {
                return -1;
            }
            if (rhs.isMyself() && !lhs.isMyself()) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Runs refreshChat after 900 ms through EvrizoApplication.runDelayed.
     */
    public void refreshChatDelayed() {
        EvrizoApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                refreshChat();
            }
        }, 900);
    }

    /**
     * Lighter than updateViews: it reloads chat and chatDetail from the repo and fetches members
     * again, leaving the other sections as they are. It does nothing once chatRepo is null.
     */
    private void refreshChat() {
        if (chatRepo != null) {
            chat = chatRepo.getChatById(chat.getId());
            chatDetail = chat.getChatDetail();
            loadMembers();
        }
    }

    /**
     * The "delete" extra is added only when the flag is true, so a result without it means no
     * delete.
     */
    private void finishWithResult(boolean delete) {
        Intent data = new Intent();
        data.putExtra("chatObj", chat);
        if (delete) {
            data.putExtra("delete", true);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The owner sees delete wording and everyone else sees leave wording. Both OK paths call
     * finishWithResult(true), so the caller gets the same delete flag either way.
     */
    private void showLeaveConfirmation() {
        AlertDialog.Builder _builder = new AlertDialog.Builder(this);
        String title;
        String message;
        if (isCurrentUserOwner()) {
            title = getString(R.string.delete_confirmation);
            message = getString(R.string.collaboration_delete_confirmation);
        } else {
            title = getString(R.string.leave_confirmation);
            message = getString(R.string.collaboration_leave_confirmation);
        }
        _builder.setTitle(title);
        _builder.setMessage(message);
        _builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishWithResult(true);
            }
        });
        _builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        _builder.show();
    }

    /**
     * Builds one row for a ChatMember, the show-all marker or the Invite marker. A member row
     * shows name, title and role, and when the member is editable it opens a popup with remove and
     * role actions.
     */
    private View createMemberView(Object item) {
        if (item == null) {
            return null;
        }
        View contentView = null;
        if (item instanceof ChatMember) {
            final ChatMember user = (ChatMember) item;
            contentView = LayoutInflater.from(this).inflate(R.layout.mc_item_invited_members, null);
            final CircleImageView avatar = contentView.findViewById(R.id.iv_member_avatar);
            TextView name = contentView.findViewById(R.id.tv_member_name);
            TextView org = contentView.findViewById(R.id.tv_member_org);
            TextView role = contentView.findViewById(R.id.tv_member_role);
            ImageView actionImage = contentView.findViewById(R.id.more_action);
            user.fetchAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String fileName) {
                    Logger2.debug(TAG, "user.fetchAvatar : " + fileName);
                    RequestCreator _requestCreator = Picasso.get().load("file://" + fileName);
                    _requestCreator.placeholder(R.drawable.ic_avatar);
                    _requestCreator.into(avatar);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
            // The name falls back in order: both names joined by a space, then whichever name is
            // non-empty, then the unique id. For example, a first name with an empty last name
            // gives just the first name. The current user's name gets a localized Me suffix.
            String userName = "";
            if (TextUtils.isEmpty(user.getFirstName()) || TextUtils.isEmpty(user.getLastName())) {
                if (!TextUtils.isEmpty(user.getFirstName())) {
                    userName = user.getFirstName();
                } else {
                    userName = user.getLastName();
                }
            } else {
                userName = String.format("%s %s", user.getFirstName(), user.getLastName());
            }
            if (TextUtils.isEmpty(userName)) {
                userName = user.getUniqueId();
            }
            if (user.isMyself()) {
                userName += " (" + getString(R.string.Me) + ")";
            }
            name.setText(userName);

            // The organization line holds the member's title and is removed from the layout when
            // the title is empty.
            String orgStr = user.getTitle();
            if (TextUtils.isEmpty(orgStr)) {
                org.setVisibility(View.GONE);
            } else {
                org.setVisibility(View.VISIBLE);
                org.setText(orgStr);
            }

            // Starts from the enum name so that any type not covered by the switch still shows
            // text. VIEWER and NONE both display as Viewer.
            String roleStr = user.getAccessType().name();
            switch (user.getAccessType()) {
                case OWNER:
                    roleStr = getString(R.string.Owner);
                    break;
                case EDITOR:
                    roleStr = getString(R.string.Editor);
                    break;
                case VIEWER:
                case NONE:
                    roleStr = getString(R.string.Viewer);
                    break;
            }
            role.setText(roleStr);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View anchor) {
                    // The member is read back from the row tag, which is set only when canEdit
                    // holds.
                    final ChatMember tag = (ChatMember) anchor.getTag();
                    Context context = new ContextThemeWrapper(ChatSettingsActivity.this, R.style.PopupMenuTheme);
                    PopupMenu popupMenu = new PopupMenu(context, anchor.findViewById(R.id.anchor_popup_menu));
                    // Do not allow to remove the Owner
                    if (tag.getAccessType() != Chat.MemberAccessType.OWNER) {
                        popupMenu.getMenu().add(0, 1, 0, R.string.Remove);
                    }
                    // Role changes are offered only to the owner. Ids 10, 11 and 12 mean owner,
                    // editor and viewer, and a member is never offered the role they already have.
                    if (isCurrentUserOwner()) {
                        switch (user.getAccessType()) {
                            case OWNER:
                                // do not allow to change the current owner role
                                break;
                            case EDITOR:
                                popupMenu.getMenu().add(0, 12, 0, R.string.Make_Viewer);
                                break;
                            case VIEWER:
                                popupMenu.getMenu().add(0, 11, 0, R.string.Make_Editor);
                                break;
                            case NONE:
                                popupMenu.getMenu().add(0, 10, 0, R.string.Make_Owner);
                                popupMenu.getMenu().add(0, 11, 0, R.string.Make_Editor);
                                popupMenu.getMenu().add(0, 12, 0, R.string.Make_Viewer);
                                break;
                        }
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each successful change calls refreshChat so that members and roles
                            // are fetched again. Remove uses the tagged member's ids, and role
                            // changes use user, which is the same member.
                            switch (item.getItemId()) {
                                case 1:
                                    chatDetail.removeMember(tag.getUniqueId(), tag.getOrgId(), new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void result) {
                                            refreshChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {

                                        }
                                    });
                                    break;
                                case 10:
                                    chatDetail.updateUserAccessType(user, Chat.MemberAccessType.OWNER, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void result) {
                                            refreshChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {
                                            Log.d(TAG, "updateUserAccessType(user : " + errorMsg);
                                        }
                                    });
                                    break;
                                case 11:
                                    chatDetail.updateUserAccessType(user, Chat.MemberAccessType.EDITOR, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void result) {
                                            refreshChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {

                                        }
                                    });
                                    break;
                                case 12:
                                    chatDetail.updateUserAccessType(user, Chat.MemberAccessType.VIEWER, new ApiCallback<Void>() {
                                        @Override
                                        public void onCompleted(Void result) {
                                            refreshChat();
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMsg) {

                                        }
                                    });
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            };

            // A row is editable only for another member who is not the owner, in a group chat,
            // when the current user is owner or editor. Otherwise the more-action icon is hidden
            // but keeps its space.
            boolean canEdit = !user.isMyself() && user.getAccessType() != Chat.MemberAccessType.OWNER && !chat.isIndividualChat() && (isCurrentUserEditor() || isCurrentUserOwner());
            if (canEdit) {
                contentView.setTag(user);
                contentView.setOnClickListener(onClickListener);
            } else {
                actionImage.setVisibility(View.INVISIBLE);
            }
        } else {
            contentView = LayoutInflater.from(this).inflate(R.layout.mc_single_text_button_layout, null);
            TextView lTopicTV = contentView.findViewById(R.id.tv_view);
            View.OnClickListener onClickListener;
            // Markers are compared by identity with the fields above.
            if (item == showAllMarker) {
                lTopicTV.setText(R.string.show_all_members);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        renderMembers(true);
                    }
                };
            } else {
                lTopicTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shortcut_plus_b, 0, 0, 0);
                lTopicTV.setText(R.string.Invite);
                lTopicTV.setTypeface(lTopicTV.getTypeface(), Typeface.BOLD);
                onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Invite opens AddRoomDialogFragment with the chat and an isStream flag in
                        // its arguments.
                        AddRoomDialogFragment addRoomDialog = new AddRoomDialogFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("isStream", true);
                        args.putParcelable("chatObj", chat);
                        addRoomDialog.setArguments(args);
                        addRoomDialog.show(getSupportFragmentManager()
                                .beginTransaction(), "add_room");
                    }
                };
            }
            contentView.setOnClickListener(onClickListener);
        }
        return contentView;
    }

    /**
     * A shared single-field dialog in which type picks the action on OK: 0 updates the topic, 2
     * duplicates the chat and 3 updates the description. Any other type does nothing.
     */
    private void showEditDialog(final String title, final String message, final String text, final int type) {
        final AlertDialog.Builder _builder = new AlertDialog.Builder(this);
        _builder.setTitle(title);
        final EditText input = new EditText(this);
        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Prefilled text gets the cursor placed at its end.
        if (!TextUtils.isEmpty(text)) {
            input.setText(text);
            if (!TextUtils.isEmpty(text)) {
                input.setSelection(text.length());
            }
        }
        _builder.setView(input);
        _builder.setPositiveButton(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface _dialog, int which) {
                final String value = input.getText().toString();
                if (type == 3) {
                    chatDetail.updateChatDescription(value, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            // The entered value is shown at once, then refreshChat reloads the
                            // chat and its members.
                            chatDescriptionView.setText(value);
                            refreshChat();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            EvrizoAlertsManager.getInstance().showToastRes(R.string.failed_to_set_description, Toast.LENGTH_SHORT);
                        }
                    });
                } else if (type == 0) {
                    chatDetail.updateChatTopic(value, new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            EvrizoAlertsManager.getInstance().showToastRes(R.string.chat_topic_updated, Toast.LENGTH_SHORT);
                            actionBarTitle.setText(value);
                            chatTitleView.setText(value);
                            // Saved so that the next topic dialog prefills with this value.
                            pendingTopic = value;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            EvrizoAlertsManager.getInstance().showToastRes(R.string.failed_to_update_chat_topic, Toast.LENGTH_SHORT);
                        }
                    });
                } else if (type == 2) {
                    // An empty title falls back to "NewChat".
                    String newTitle = TextUtils.isEmpty(value) ? "NewChat" : value;
                    chatDetail.duplicateChat(newTitle, new ApiCallback<Chat>() {
                        @Override
                        public void onCompleted(Chat result) {
                            EvrizoAlertsManager.getInstance().showToast("Duplication done.", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                }
            }
        });
        // A null listener makes Cancel simply close the dialog.
        _builder.setNegativeButton(R.string.Cancel, null);
        _builder.show();
    }

    /**
     * Static, so it can be called with any Context. It keeps the dialog it shows in the static
     * field so that onPause can dismiss it.
     */
    public static void showMessage(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The field is cleared only if it still points to this dialog, so a newer dialog
                // stored there is kept.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        dialog.show();
    }

    /**
     * Shared by all instances because it is static. showMessage sets it, and the dialog's dismiss
     * listener clears it.
     */
    private static AlertDialog dialog;
}
