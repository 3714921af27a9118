package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on EntityBase, which supplies mId, mObjectId, mBinderSdk and the property readers that
 * every getter here depends on.
 */
public class BinderFeed extends EntityBase {
    private static final String TAG = "BinderFeed";
    /**
     * Local upload fraction, never read from properties; only getTotalProgress reads it, and only
     * while convertStatus is 10.
     */
    private float fileUploadProgress;
    private long updatedTime;
    private long createdTime;
    /**
     * Local conversion state rather than a stored property; starting at 0 makes getTotalProgress
     * report 0.0 until setConvertStatus changes it.
     */
    private int convertStatus = 0;
    private boolean offline;    //Indicate the entity is offline record.
    /**
     * This and the entity fields below are caches filled by their getters; while the stored id
     * stays the same, repeated calls return the same instance, so state set on it persists between
     * calls.
     */
    private BinderMember actor;
    private List<BinderResource> emailAttachments;
    private SignatureFile signatureFile;
    private UserBinder userBinder;
    private BinderFile file;
    private BinderFolder folder;
    /**
     * Unlike most cached entities, the meet uses the SDK user id as its object id rather than this
     * feed's mObjectId.
     */
    private UserBinder meet;
    private BinderPage firstPage;
    private BinderResource resource;
    private BinderResource originalResource;
    private BinderTodo todo;
    private BinderComment todoComment;
    private BinderComment flowComment;
    private BinderTransaction transaction;
    private BinderSignee signee;
    private SignatureFile originalSignatureFile;
    private BinderObject binderObject;
    private BinderTodo activityTodo;
    private BinderFlow activityFlow;
    private BinderComment pageComment;
    private BinderPositionComment positionComment;
    /**
     * Online, getType overwrites this from the type property on every call, so only an offline
     * feed keeps a value given to setType.
     */
    private int type;
    private BinderMember delegate;
    private BinderComment binderComment;

    public BinderFeed() {
        // Defaults to an online feed, so getters read stored properties and the offline-only
        // setters throw.
        this(false);
    }

    /**
     * Sets the two keys everything else reuses: the feed id becomes the item id of each
     * RETRIEVE_LIST request, and the object id is copied into every derived entity.
     */
    public static BinderFeed newInstance(String feedId, String objectId) {
        BinderFeed feed = new BinderFeed();
        feed.setId(feedId);
        feed.setObjectId(objectId);
        return feed;
    }

    public BinderFlow getActivityFlow() {
        // Cache pattern shared by the id-backed getters: an empty or missing id clears the field
        // and returns null; a changed id, e.g. f1 replaced by f2, discards the old flow and builds
        // a new one holding f2.
        String flowId = super.getProperty("feed_activity_flow");
        if (!StringUtils.isEmpty((CharSequence) flowId)) {
            if (activityFlow == null || !StringUtils.equals((CharSequence) activityFlow.getId(), (CharSequence) flowId)) {
                activityFlow = new BinderFlow();
                activityFlow.setId(flowId);
                activityFlow.setObjectId(mObjectId);
            }
        } else {
            activityFlow = null;
        }

        return activityFlow;
    }

    public BinderTodo getActivityTodo() {
        // Same cache-and-clear pattern as getActivityFlow, keyed by the activity_todo property.
        String todoId = super.getProperty("activity_todo");
        if (!StringUtils.isEmpty((CharSequence) todoId)) {
            if (activityTodo == null || !StringUtils.equals((CharSequence) activityTodo.getId(), (CharSequence) todoId)) {
                activityTodo = new BinderTodo();
                activityTodo.setId(todoId);
                activityTodo.setObjectId(mObjectId);
            }
        } else {
            activityTodo = null;
        }

        return activityTodo;
    }

    public BinderMember getActor() {
        // For a signed signature file feed the actor is the file's creator
        if (getType() == 1200) {
            SignatureFile signatureFile = getSignatureFile();
            if (signatureFile != null && signatureFile.getSignStatus() == 30) {
                return signatureFile.getCreator();
            }
        }

        String actorId = null;
        // Offline, the actor property is ignored and whatever setActor stored is returned, which
        // may be null.
        if (!offline) {
            actorId = super.getProperty("actor");
            if (!StringUtils.isEmpty((CharSequence) actorId)) {
                if (actor == null || !StringUtils.equals((CharSequence) actor.getId(), (CharSequence) actorId)) {
                    actor = new BinderMember();
                    actor.setId(actorId);
                    actor.setObjectId(mObjectId);
                }
            } else {
                // A missing actor id gives a blank member instead of null and replaces the cache
                // on each call, so the online branch always leaves a non-null actor.
                actor = new BinderMember();
            }
        }

        // Reached only offline with no actor set; the three warnings record the id, the offline
        // flag and the type so that case can be traced.
        if (actor == null) {
            Log.w(TAG, "getActor(), id={}", actorId);
            Log.w(TAG, "getActor(), mIsOffline={}", offline);
            Log.w(TAG, "getActor(), feed type={}", getType());
        }

        return actor;
    }

    public String getActorId() {
        // Precondition: getActor must return non-null, which for an offline feed means setActor
        // was called first.
        return getActor().getId();
    }

    public List<EntityBase> getAttachedFiles() {
        // Stays null, not an empty list, when the chosen reference property is absent.
        List<EntityBase> files = null;
        if (getType() == 606) {
            BinderReference reference = getTodoReference();
            if (reference != null) {
                files = reference.getFiles();
            }
        } else {
            FlowReference reference = getFlowReference();
            if (reference != null) {
                files = reference.getFiles();
            }
        }
        return files;
    }

    public BinderComment getBinderComment() {
        // Offline, the board_comment property is skipped and the value from setBinderComment is
        // returned unchanged, possibly null.
        if (!offline) {
            String commentId = super.getProperty("board_comment");
            if (!StringUtils.isEmpty((CharSequence) commentId)) {
                if (binderComment == null || !StringUtils.equals((CharSequence) binderComment.getId(), (CharSequence) commentId)) {
                    binderComment = new BinderComment();
                    binderComment.setId(commentId);
                    binderComment.setObjectId(mObjectId);
                }
            } else {
                binderComment = null;
            }
        }
        return binderComment;
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public String getBinderName() {
        return super.getProperty("board_name");
    }

    public BinderObject getBinderObject() {
        // Keyed by this feed's object id rather than an id property, so the cached object is
        // reused while mObjectId is unchanged.
        String boardId = getObjectId();
        if (!StringUtils.isEmpty((CharSequence) boardId)) {
            if (binderObject == null || !StringUtils.equals((CharSequence) boardId, (CharSequence) binderObject.getObjectId())) {
                binderObject = new BinderObject();
                binderObject.setObjectId(boardId);
            }
        } else {
            // With no object id, a blank BinderObject replaces the cache on every call, so this
            // getter never returns null.
            binderObject = new BinderObject();
        }
        return binderObject;
    }

    public String getBoardViewTokens() {
        return super.getProperty("view_tokens_token");
    }

    public BinderMember getBotUser() {
        // Not cached: each call builds a new member, or returns null when view_token_actor_file_as
        // is empty.
        BinderMember user = null;
        String actorId = super.getProperty("view_token_actor_file_as");
        if (!StringUtils.isEmpty((CharSequence) actorId)) {
            user = new BinderMember();
            user.setId(actorId);
            user.setObjectId(mObjectId);
        }

        return user;
    }

    public long getCallEndTime() {
        return super.getPropertyLongValue("call_log_end_time");
    }

    public long getCallStartTime() {
        return super.getPropertyLongValue("call_log_start_time");
    }

    public int getCallStatus() {
        // The value is read as a long and narrowed to int, so a stored value outside int range
        // wraps.
        return (int) super.getPropertyLongValue("call_log_status");
    }

    public int getConvertStatus() {
        return this.convertStatus;
    }

    public long getCreatedTime() {
        // Online, each call refreshes the field from created_time, so a value set while offline is
        // overwritten once the feed is switched online.
        if (!offline) {
            createdTime = super.getPropertyLongValue("created_time");
        }
        return createdTime;
    }

    public String getCurrentUserId() {
        return super.getProperty("current_user_id");
    }

    public String getCurrentUserToken() {
        return super.getProperty("current_user_token");
    }

    public BinderMember getDelegate() {
        String delegateId = null;
        // Mirrors getActor: offline returns what is already cached, which may be null; online an
        // empty owner_delegate id gives a blank member rather than null.
        if (!offline) {
            delegateId = super.getProperty("owner_delegate");
            if (!StringUtils.isEmpty((CharSequence) delegateId)) {
                if (delegate == null || !StringUtils.equals((CharSequence) delegate.getId(), (CharSequence) delegateId)) {
                    delegate = new BinderMember();
                    delegate.setId(delegateId);
                    delegate.setObjectId(mObjectId);
                }
            } else {
                delegate = new BinderMember();
            }
        }

        // Only an offline feed with no cached delegate gets here; the warnings log id, offline
        // flag and type.
        if (delegate == null) {
            Log.w(TAG, "getDelegate(), id={}", delegateId);
            Log.w(TAG, "getDelegate(), mIsOffline={}", offline);
            Log.w(TAG, "getDelegate(), feed type={}", getType());
        }

        return delegate;
    }

    public long getDueDate() {
        return super.getPropertyLongValue("flow_due_date");
    }

    public BinderMember getEffectedUser() {
        // Runs the full request of getEffectedUsers and keeps only the first member, or null when
        // that list is empty.
        List<BinderMember> userList = getEffectedUsers();
        if (userList != null && !userList.isEmpty()) {
            return userList.get(0);
        }
        return null;
    }

    public List<BinderMember> getEffectedUsers() {
        // The list is created before the request and returned as is; only the listener appends to
        // it, one member per entry of effected_users in a SUCCESS response, so any other response
        // code leaves it empty.
        final List<BinderMember> users = new ArrayList<>();
        // Each call tags its request with a new random UUID; the listener does not compare the
        // requestId it is handed.
        final String request_id = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(request_id);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        // The property data item names which list property of this feed item the request
        // retrieves; the response is read under the same key.
        request.addDataItem("property", "effected_users");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    List<JsonResponseData> attachments = datas.datasWithKey("effected_users");
                    if (attachments != null) {
                        for (JsonResponseData data : attachments) {
                            BinderMember user = new BinderMember();
                            user.setId(data.stringValueWithKey("id"));
                            user.setObjectId(mObjectId);
                            users.add(user);
                        }
                    }
                }
            }
        });
        return users;
    }

    public int getEmailAttachmentCount() {
        return (int) super.getPropertyLongValue("email_attachment_files_count");
    }

    public List<BinderResource> getEmailAttachments() {
        // One list instance is kept across calls and cleared before every request, so a reference
        // kept from an earlier call sees it emptied and then refilled by the listener.
        if (emailAttachments == null) {
            emailAttachments = new ArrayList<>();
        }

        emailAttachments.clear();

        final String request_id = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(request_id);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "email_attachment_files");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    List<JsonResponseData> attachments = datas.datasWithKey("email_attachment_files");
                    if (attachments != null) {
                        for (JsonResponseData data : attachments) {
                            String attachmentId = data.stringValueWithKey("id");
                            // Checks the list being filled, so a repeated id within one response
                            // adds a single resource; e.g. ids x, x, y yield two entries.
                            BinderResource emailAttachment = findEmailAttachmentById(attachmentId);
                            if (emailAttachment == null) {
                                emailAttachment = new BinderResource();
                                emailAttachment.setObjectId(mObjectId);
                                emailAttachment.setId(attachmentId);
                                emailAttachments.add(emailAttachment);
                            }
                        }
                    }
                }
            }
        });

        return emailAttachments;
    }

    public String getEmailSubject() {
        return super.getProperty("email_subject");
    }

    public long getFavoriteTimestamp() {
        return super.getPropertyLongValue("favorite_timestamp");
    }

    public String getFeedFileName() {
        return super.getProperty("file_name");
    }

    public String getFeedSignatureFileName() {
        return super.getProperty("signature_name");
    }

    public BinderFile getFile() {
        String fileId = super.getProperty("file");
        if (!StringUtils.isEmpty((CharSequence) fileId)) {
            if (file == null || !StringUtils.equals((CharSequence) file.getId(), (CharSequence) fileId)) {
                file = new BinderFile();
                file.setId(fileId);
                file.setObjectId(mObjectId);
            }
        } else {
            file = null;
        }
        return file;
    }

    public int getFileCount() {
        return (int) super.getPropertyLongValue("files_count");
    }

    public String getFileName() {
        // Prefers the name of the resolved file entity; the plain file_name property is used only
        // when no file id is stored.
        if (getFile() != null) {
            return getFile().getName();
        }
        return super.getProperty("file_name");
    }

    public List<BinderFile> getFiles() {
        List<BinderFile> fileList = new ArrayList<>();
        // Not cached: one new BinderFile per stored id, in stored order; a missing array gives an
        // empty list, never null.
        ArrayList<String> ids = super.getPropertyStringArrayValue("files");
        if (ids != null) {
            for (String id : ids) {
                BinderFile file = new BinderFile();
                file.setId(id);
                file.setObjectId(mObjectId);
                fileList.add(file);
            }
        }
        return fileList;
    }

    public BinderPage getFirstPage() {
        String pageId = super.getProperty("first_page");
        if (!StringUtils.isEmpty((CharSequence) pageId)) {
            if (firstPage == null || !StringUtils.equals((CharSequence) firstPage.getId(), (CharSequence) pageId)) {
                firstPage = new BinderPage();
                firstPage.setId(pageId);
                firstPage.setObjectId(mObjectId);
            }
        } else {
            firstPage = null;
        }
        return firstPage;
    }

    public BinderFlow getFlow() {
        String flowId = super.getProperty("flow");
        // Built fresh on each call, so two calls with the same id return distinct objects; null
        // when no flow id is stored.
        BinderFlow flow = null;
        if (!StringUtils.isEmpty((CharSequence) flowId)) {
            flow = new BinderFlow();
            flow.setId(flowId);
            flow.setObjectId(mObjectId);
        }

        return flow;
    }

    public BinderComment getFlowComment() {
        // Offline, the cached flow comment is returned untouched, since no setter exists for it
        // here.
        if (!offline) {
            String flowCommentId = super.getProperty("flow_comment");
            if (!StringUtils.isEmpty((CharSequence) flowCommentId)) {
                if (flowComment == null || !StringUtils.equals((CharSequence) flowComment.getId(), (CharSequence) flowCommentId)) {
                    flowComment = new BinderComment();
                    flowComment.setId(flowCommentId);
                    flowComment.setObjectId(mObjectId);
                }
            } else {
                flowComment = null;
            }
        }

        return flowComment;
    }

    public FlowReference getFlowReference() {
        // Built fresh per call like getFlow; null when flow_reference is empty.
        String referenceId = super.getProperty("flow_reference");
        FlowReference reference = null;
        if (!StringUtils.isEmpty((CharSequence) referenceId)) {
            reference = new FlowReference();
            reference.setId(referenceId);
            reference.setObjectId(mObjectId);
        }

        return reference;
    }

    public BinderFolder getFolder() {
        String folderId = super.getProperty("folder");
        if (!StringUtils.isEmpty((CharSequence) folderId)) {
            if (folder == null || !StringUtils.equals((CharSequence) folder.getId(), (CharSequence) folderId)) {
                folder = new BinderFolder();
                folder.setId(folderId);
                folder.setObjectId(mObjectId);
            }
        } else {
            folder = null;
        }
        return folder;
    }

    public String getFolderName() {
        // Same fallback as getFileName: the folder entity's name first, the stored folder_name
        // property only when no folder id exists.
        BinderFolder folder = getFolder();

        if (folder != null) {
            return folder.getName();
        }

        return super.getProperty("folder_name");
    }

    public InnerBinder getInnerBinder() {
        // This empty InnerBinder is what callers get when userboard is empty or equals the id of
        // the userBinder field.
        InnerBinder innerBinder = new InnerBinder();
        String binderId = super.getProperty("userboard");
        if (!StringUtils.isEmpty((CharSequence) binderId)) {
            if (userBinder == null || !StringUtils.equals(binderId, userBinder.getId())) {
                // The UserBinder here is local and keyed by the SDK user id; it is not stored in
                // the field, and only its inner binder is returned.
                UserBinder binder = new UserBinder();
                binder.setObjectId(mBinderSdk.getUserId());
                binder.setId(binderId);
                innerBinder = binder.getInnerBinder();
            }
        }

        return innerBinder;
    }

    public int getLastMeetStatus() {
        return super.getPropertyIntValue("meet_last_status");
    }

    public UserBinder getMeet() {
        String meetId = super.getProperty("meet");
        if (!StringUtils.isEmpty((CharSequence) meetId)) {
            if (meet == null || !StringUtils.equals((CharSequence) meet.getId(), (CharSequence) meetId)) {
                meet = new UserBinder();
                meet.setId(meetId);
                // Object id comes from the SDK's user id, not mObjectId, so this entity is scoped
                // to the user rather than to this feed's object.
                meet.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            meet = null;
        }

        return meet;
    }

    public long getMeetEndedTime() {
        return super.getPropertyLongValue("meet_ended_time");
    }

    public String getMeetId() {
        return super.getProperty("meet_board_id");
    }

    public String getMeetKey() {
        return super.getProperty("meet_key");
    }

    public String getMeetRRule() {
        return super.getProperty("meet_rrule");
    }

    public String getMeetRecordName() {
        return super.getProperty("session_recording_name");
    }

    public long getMeetRecordSequence() {
        return super.getPropertyLongValue("session_recording_sequence");
    }

    public String getMeetRecordUrl() {
        return super.getProperty("session_recording_url");
    }

    public long getMeetScheduledEndTime() {
        return super.getPropertyLongValue("meet_schedule_end_time");
    }

    public long getMeetScheduledStartTime() {
        return super.getPropertyLongValue("meet_schedule_start_time");
    }

    public long getMeetStartedTime() {
        return super.getPropertyLongValue("meet_started_time");
    }

    public int getMeetStatus() {
        return super.getPropertyIntValue("meet_status");
    }

    public String getMeetTopic() {
        return super.getProperty("meet_topic");
    }

    public BinderResource getOriginalResource() {
        String resId = super.getProperty("original_resource");
        if (!StringUtils.isEmpty((CharSequence) resId)) {
            if (originalResource == null || !StringUtils.equals((CharSequence) originalResource.getId(), (CharSequence) resId)) {
                originalResource = new BinderResource();
                originalResource.setId(resId);
                originalResource.setObjectId(mObjectId);
            }
        } else {
            originalResource = null;
        }
        return originalResource;
    }

    public SignatureFile getOriginalSignatureFile() {
        String fileId = super.getProperty("feed_original_signature_file");
        if (!StringUtils.isEmpty((CharSequence) fileId)) {
            if (originalSignatureFile == null || !StringUtils.equals((CharSequence) originalSignatureFile.getId(), (CharSequence) fileId)) {
                originalSignatureFile = new SignatureFile();
                originalSignatureFile.setId(fileId);
                originalSignatureFile.setObjectId(mObjectId);
            }
        } else {
            originalSignatureFile = null;
        }
        return originalSignatureFile;
    }

    public BinderComment getPageComment() {
        String commentId = super.getProperty("page_comment");
        if (!StringUtils.isEmpty((CharSequence) commentId)) {
            if (pageComment == null || !StringUtils.equals((CharSequence) pageComment.getId(), (CharSequence) commentId)) {
                pageComment = new BinderComment();
                pageComment.setId(commentId);
                pageComment.setObjectId(mObjectId);
            }
        } else {
            pageComment = null;
        }
        return pageComment;
    }

    public int getPageCommentCount() {
        // Read as a long and narrowed to int, the same way as the other counts.
        return (int) super.getPropertyLongValue(("page_comments_count"));
    }

    public int getPageCount() {
        return super.getPropertyIntValue("pages_count");
    }

    public List<BinderPage> getPages() {
        // Filled only by the listener below, one page per entry under pages in a SUCCESS response;
        // any other code leaves the returned list empty.
        final List<BinderPage> pages = new ArrayList<>();
        final String request_id = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(request_id);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "pages");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = response.getDatas();
                    List<JsonResponseData> attachments = datas.datasWithKey("pages");
                    if (attachments != null) {
                        for (JsonResponseData data : attachments) {
                            // Each page keeps just its id plus this feed's object id; no other
                            // page data from the response is copied.
                            String pageId = data.stringValueWithKey("id");
                            BinderPage page = new BinderPage();
                            page.setId(pageId);
                            page.setObjectId(mObjectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });

        return pages;
    }

    public int getPinnedFeedContentType() {
        return super.getPropertyIntValue("pinned_content_type");
    }

    public BinderPositionComment getPositionComment() {
        String commentId = super.getProperty("page_position_comment");
        if (!StringUtils.isEmpty((CharSequence) commentId)) {
            if (positionComment == null || !StringUtils.equals((CharSequence) positionComment.getId(), (CharSequence) commentId)) {
                positionComment = new BinderPositionComment();
                positionComment.setId(commentId);
                positionComment.setObjectId(mObjectId);
            }
        } else {
            positionComment = null;
        }
        return positionComment;
    }

    public BinderResource getResource() {
        String resId = super.getProperty("resource");
        if (!StringUtils.isEmpty((CharSequence) resId)) {
            if (resource == null || !StringUtils.equals((CharSequence) resource.getId(), (CharSequence) resId)) {
                resource = new BinderResource();
                resource.setId(resId);
                resource.setObjectId(mObjectId);
            }
        } else {
            resource = null;
        }
        return resource;
    }

    public String getResourceName() {
        // Null both when no resource id is stored and when the resolved resource has no name.
        BinderResource res = getResource();
        if (res != null) {
            return res.getName();
        }

        return null;
    }

    public String getSenderEmail() {
        return super.getProperty("sender_email");
    }

    public String getSenderName() {
        // Returns null whatever properties are stored.
        return null;
    }

    public long getSequence() {
        return super.getPropertyLongValue("feed_sequence");
    }

    public SignatureFile getSignatureFile() {
        String fileId = super.getProperty("feed_signature_file");
        if (!StringUtils.isEmpty((CharSequence) fileId)) {
            if (signatureFile == null || !StringUtils.equals((CharSequence) signatureFile.getId(), (CharSequence) fileId)) {
                signatureFile = new SignatureFile();
                signatureFile.setId(fileId);
                signatureFile.setObjectId(mObjectId);
            }
        } else {
            signatureFile = null;
        }
        return signatureFile;
    }

    public BinderSignee getSignee() {
        String signeeId = super.getProperty("feed_signature_signee");
        if (!StringUtils.isEmpty((CharSequence) signeeId)) {
            if (signee == null || !StringUtils.equals((CharSequence) signee.getId(), (CharSequence) signeeId)) {
                signee = new BinderSignee();
                signee.setId(signeeId);
                signee.setObjectId(mObjectId);
            }
        } else {
            signee = null;
        }
        return signee;
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public List<BinderTransaction.ActionLog> getStepLogs() {
        // Yields null, not an empty list, when the property is missing or holds no ids, because
        // the list is only allocated on the first id.
        ArrayList<String> ids = super.getPropertyStringArrayValue("transaction_step_logs");
        List<BinderTransaction.ActionLog> actionLogList = null;
        if (ids != null) {
            for (String id : ids) {
                BinderTransaction.ActionLog actionLog = new BinderTransaction.ActionLog();
                actionLog.setId(id);
                actionLog.setObjectId(mObjectId);

                if (actionLogList == null) {
                    actionLogList = new ArrayList<>();
                }

                actionLogList.add(actionLog);
            }
        }
        return actionLogList;
    }

    public List<BinderTransaction.Step> getSteps() {
        // Same null-when-empty rule as getStepLogs; isTransactionUpdated relies on that null to
        // detect a transaction with no steps.
        ArrayList<String> ids = super.getPropertyStringArrayValue("transaction_steps");
        List<BinderTransaction.Step> stepList = null;
        if (ids != null) {
            for (String id : ids) {
                BinderTransaction.Step step = new BinderTransaction.Step();
                step.setId(id);
                step.setObjectId(mObjectId);
                if (stepList == null) {
                    stepList = new ArrayList<>();
                }

                stepList.add(step);
            }
        }
        return stepList;
    }

    public long getTimestamp() {
        return super.getPropertyLongValue("timestamp");
    }

    public BinderTodo getTodo() {
        String todoId = super.getProperty("todo");
        if (!StringUtils.isEmpty((CharSequence) todoId)) {
            if (todo == null || !StringUtils.equals((CharSequence) todo.getId(), (CharSequence) todoId)) {
                todo = new BinderTodo();
                todo.setId(todoId);
                todo.setObjectId(mObjectId);
            }
        } else {
            todo = null;
        }
        return todo;
    }

    public BinderComment getTodoComment() {
        String commentId = super.getProperty("todo_comment");
        if (!StringUtils.isEmpty((CharSequence) commentId)) {
            if (todoComment == null || !StringUtils.equals((CharSequence) todoComment.getId(), (CharSequence) commentId)) {
                todoComment = new BinderComment();
                todoComment.setId(commentId);
                todoComment.setObjectId(mObjectId);
            }
        } else {
            todoComment = null;
        }

        return todoComment;
    }

    public long getTodoDueDate() {
        return super.getPropertyLongValue("todo_due_date");
    }

    public BinderReference getTodoReference() {
        String referenceId = super.getProperty("todo_reference");
        BinderReference reference = null;
        if (!StringUtils.isEmpty((CharSequence) referenceId)) {
            reference = new BinderReference();
            reference.setId(referenceId);
            reference.setObjectId(mObjectId);
        }

        return reference;
    }

    public float getTotalProgress() {
        // 30: finished, 10: uploading (progress is a 0..1 fraction)
        switch (convertStatus) {
            case 30:
                return 100.0f;
            case 10:
                // The fraction is scaled to percent, e.g. 0.25 becomes 25.0; values are not
                // clamped, so whatever setFileUploadProgress stored is scaled as is.
                return fileUploadProgress * 100.0f;
            default:
                return 0.0f;
        }
    }

    public BinderTransaction getTransaction() {
        String transactionId = super.getProperty("transaction");
        if (!StringUtils.isEmpty((CharSequence) transactionId)) {
            if (transaction == null || !StringUtils.equals((CharSequence) transaction.getId(), (CharSequence) transactionId)) {
                transaction = new BinderTransaction();
                transaction.setId(transactionId);
                transaction.setObjectId(mObjectId);
            }
        } else {
            transaction = null;
        }
        return transaction;
    }

    public JSONObject getTransactionDisplayStatus() {
        // An empty property and unparseable JSON both end in a new empty JSONObject, never null; a
        // parse error only prints its stack trace.
        String status = super.getProperty("display_status");
        try {
            if (!StringUtils.isEmpty((CharSequence) status)) {
                return new JSONObject(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JSONObject();
    }

    public String getTransactionTitle() {
        return super.getProperty("title");
    }

    public int getType() {
        // Online, every call re-reads the type property and overwrites the field; offline, the
        // field keeps what setType stored, 0 by default.
        if (!offline) {
            type = super.getPropertyIntValue("type");
        }
        return this.type;
    }

    public long getUpdatedTime() {
        // Same online refresh as getCreatedTime, using updated_time.
        if (!offline) {
            updatedTime = super.getPropertyLongValue("updated_time");
        }

        return updatedTime;
    }

    public long getViewTokenSequence() {
        return super.getPropertyLongValue("view_token_sequence");
    }

    public boolean isEmailFeed() {
        return super.getPropertyBoolValue("is_email_feed");
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public boolean isFlowAttachmentDeleted() {
        return super.getPropertyBoolValue("flow_attachment_is_deleted");
    }

    public boolean isFlowReply() {
        return super.getPropertyBoolValue("is_flow_reply");
    }

    public boolean isMeetDeleted() {
        return super.getPropertyBoolValue("is_meet_deleted");
    }

    public boolean isMeetFeed() {
        return super.getPropertyBoolValue("is_meet_feed");
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isPageComment() {
        // Goes through getType, so offline it compares the value given to setType rather than the
        // stored property.
        return getType() == 260;
    }

    public boolean isPinned() {
        return false;
    }

    public boolean isPositionCommentFeed() {
        return super.getPropertyBoolValue("is_position_comment");
    }

    public boolean isPositionCommentReplyFeed() {
        return super.getPropertyBoolValue("is_position_comment_reply");
    }

    public boolean isSelfSigned() {
        return super.getPropertyBoolValue("feed_is_self_sign");
    }

    public boolean isSentFromMyself() {
        // A null actor counts as not sent by the current user instead of failing.
        UserObject actor = getActor();
        if (actor == null) return false;
        return actor.isMyself();
    }

    public boolean isServerFeed() {
        return super.getPropertyBoolValue("is_server_feed");
    }

    public boolean isTodoAttachmentDeleted() {
        return super.getPropertyBoolValue("todo_attachment_is_deleted");
    }

    public boolean isTodoFeed() {
        return super.getPropertyBoolValue("is_todo_feed");
    }

    public boolean isTransactionActive() {
        return super.getPropertyBoolValue("is_active");
    }

    public boolean isTransactionUpdated() {
        // Only a type 1222 feed with a stored transaction can report true, and then it does when
        // the transaction is inactive or getSteps returns null; e.g. an active transaction with
        // step ids [s1] gives false.
        int feedType = getType();

        boolean updated = false;
        if (feedType == 1222) {
            BinderTransaction transaction = getTransaction();
            if (transaction != null) {
                List<BinderTransaction.Step> steps = getSteps();
                if (!transaction.isActive() || steps == null) {
                    updated = true;
                }
            }
        }

        return updated;
    }

    public void setActor(BinderMember actor) {
        // Offline-only, like the other field-backed setters: online the getter re-derives the
        // value from properties, so writes are rejected with UnsupportedOperationException.
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.actor = actor;
    }

    public void setBinderComment(BinderComment binderComment) {
        // Same offline guard as setActor; online, getBinderComment would rebuild the comment from
        // board_comment.
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.binderComment = binderComment;
    }

    /**
     * Works in either mode, because convertStatus is a local field that no getter reads from
     * properties.
     */
    public void setConvertStatus(int status) {
        this.convertStatus = status;
    }

    public void setCreatedTime(long createdTime) {
        // Offline-only; once the feed is switched online, getCreatedTime replaces this value with
        // created_time.
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.createdTime = createdTime;
    }

    /**
     * No range check; getTotalProgress scales whatever is stored here by 100.
     */
    public void setFileUploadProgress(float fileUploadProgress) {
        this.fileUploadProgress = fileUploadProgress;
    }

    public void setIsOffline(boolean isOffline) {
        // Switching to online makes the next getType, getCreatedTime and getUpdatedTime calls
        // overwrite the offline values from properties.
        if (this.offline != isOffline) {
            this.offline = isOffline;
        }
    }

    public void setType(int type) {
        // Offline-only; getType ignores this field's old value whenever the feed is online.
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.type = type;
    }

    public void setUpdatedTime(long updatedTime) {
        // Offline-only; getUpdatedTime overwrites it from updated_time once the feed is online.
        if (!offline) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }

        this.updatedTime = updatedTime;
    }

    public BinderFeed(boolean isOffline) {
        // The flag chosen here decides from the start whether getters read properties or fields;
        // the no-argument constructor passes false.
        this.offline = isOffline;
    }

    private BinderResource findEmailAttachmentById(String attachmentId) {
        // A null or empty list short-circuits to null, which makes the listener add the
        // attachment.
        if (emailAttachments == null || emailAttachments.isEmpty()) {
            return null;
        }

        // Linear scan skipping null entries; StringUtils.equals treats two nulls as equal, so a
        // null id matches an attachment whose id is also null.
        for (BinderResource attachment : emailAttachments) {
            String id = attachment == null ? null : attachment.getId();
            if (attachment != null && StringUtils.equals(id, attachmentId)) {
                return attachment;
            }
        }

        return null;
    }
}
