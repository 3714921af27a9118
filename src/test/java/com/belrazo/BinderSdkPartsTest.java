package com.belrazo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.ui.pageview.SignActionBarView;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureEditPresenterImpl;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureEditView;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.util.ZipFileUtil;
import com.belrazo.binder.ui.vo.*;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.sdk2.call.CallApi;
import com.belrazo.sdk2.call.CallManager;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The binder SDK parts of the app, run against the SDK's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BinderSdkPartsTest {

    private final MxBinderSdk sdk = SdkFactory.getBinderSdk();

    private static <T> Interactor.Callback<T> into(final List<T> results) {
        return new Interactor.Callback<T>() {
            @Override
            public void onCompleted(T result) {
                results.add(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(errorCode + " " + message);
            }
        };
    }

    private BinderObject newBinder() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(sdk.nextId());
        return binder;
    }

    @Test
    public void importedFilesAreListedInTheBinder() {
        BinderObject binder = newBinder();
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        List<BinderFile> files = new ArrayList<>();
        importer.createPdfFile(null, "/sdcard/plan.pdf", "plan.pdf", 0, 0, null, null, true, into(files));
        JsonResponse upload = importer.uploadResourceFile(null, "/sdcard/photo.jpg", "photo.jpg", true, into(files));

        assertEquals(JsonResponse.ResponseCodeType.SUCCESS, upload.getCodeType());
        assertEquals("plan.pdf", files.get(0).getName());
        assertEquals("photo.jpg", files.get(1).getName());
        JsonRequest list = new JsonRequest("RETRIEVE_LIST");
        list.setObjectId(binder.getObjectId());
        list.setItemId(binder.getObjectId());
        list.addDataItem("property", "files");
        assertEquals(files.get(1).getId(), sdk.sendRequest(list, null).getDatas().datasWithKey("files").get(1).stringValueWithKey("id"));
    }

    @Test
    public void aFeedEntryReadsItsFields() {
        BinderObject binder = newBinder();
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        List<BinderFile> files = new ArrayList<>();
        importer.createWhiteboardFile(null, 0, 0, "Sketch", false, into(files));
        String feedId = sdk.item(binder.getObjectId(), binder.getObjectId()).optJSONArray("feeds").optString(0);
        sdk.updateItem(sdk.getUserId(), sdk.getUserId(), "first_name", "Ann");
        sdk.updateItem(sdk.getUserId(), sdk.getUserId(), "last_name", "Lee");

        BinderFeed feed = BinderFeed.newInstance(feedId, binder.getObjectId());
        assertEquals(files.get(0).getId(), feed.getFile().getId());
        assertEquals("Sketch", feed.getFileName());
        assertEquals(binder.getObjectId(), feed.getBinderObject().getObjectId());
        assertTrue(feed.isSentFromMyself());
        assertEquals(0, feed.getEffectedUsers().size());
        sdk.updateItem(binder.getObjectId(), feed.getActorId(), "first_name", "Ann");
        assertEquals("Ann", UserNameUtil.getActorFullNameFromFeed(feed).trim());
    }

    @Test
    public void aSavedSignatureIsReadBackAndDeleted() throws Exception {
        final List<String> shown = new ArrayList<>();
        SignatureEditView view = new SignatureEditView() {
            @Override
            public void showSignature(String path) {
                shown.add(path);
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void showError(String message) {
                throw new AssertionError(message);
            }
        };
        File image = File.createTempFile("signature", ".png");
        Files.write(image.toPath(), "ink".getBytes(StandardCharsets.UTF_8));
        SignatureEditPresenterImpl presenter = new SignatureEditPresenterImpl();
        presenter.onViewCreate(view);
        presenter.initialize(false);
        presenter.saveSignature(image.getPath());
        presenter.initialize(false);
        assertNull(shown.get(0));
        assertEquals("ink", new String(Files.readAllBytes(new File(shown.get(1)).toPath()), StandardCharsets.UTF_8));

        List<Void> deleted = new ArrayList<>();
        presenter.deleteSignature(into(deleted));
        assertEquals(1, deleted.size());
        assertFalse(MyProfileInteractorImpl.getInstance().hasSignature());
    }

    @Test
    public void theSignActionBarShowsItsButtons() {
        SignActionBarView bar = new SignActionBarView(RuntimeEnvironment.getApplication());
        Button right = bar.findViewById(R.id.btn_right_text);
        View rightImage = bar.findViewById(R.id.btn_right_image);
        bar.showRightButtonAsBold(R.string.app_name);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("Evrizo", right.getText().toString());
        bar.hideRightButton();
        assertEquals(View.GONE, right.getVisibility());
        bar.showRightButtonAsImage(android.R.drawable.ic_menu_save);
        bar.hideRightButton();
        bar.showRightButton();
        assertEquals(View.VISIBLE, rightImage.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        bar.enableRightButton(false);
        assertEquals(ContextCompat.getColor(bar.getContext(), R.color.mxCommon5), right.getCurrentTextColor());
        bar.showBookmarkButton(true);
        assertTrue(((ImageView) bar.findViewById(R.id.iv_flow_book_mark)).getDrawable().getIntrinsicWidth() > 0);
        bar.setSignTitle("Sign here");
        assertEquals(View.GONE, bar.findViewById(R.id.tv_signed_title).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.sign_title_container).getVisibility());
    }

    @Test
    public void namesGiveInitialsAndPinyinSortKeys() {
        assertEquals("AL", UserNameUtil.getInitials("ann", "Lee"));
        assertEquals("ZS", UserNameUtil.getInitials("张", "三"));
        assertEquals("7", UserNameUtil.getInitials("7eleven", "-"));
        assertEquals("ZHANGSANabc", UserNameUtil.getSortString("张三abc"));
        assertEquals("L", UserNameUtil.getChineseSortLetters("x李"));
        assertEquals("#", UserNameUtil.getChineseSortLetters("abc"));
    }

    @Test
    public void compressedFilesReadBackFromTheArchive() throws Exception {
        File a = File.createTempFile("alpha", ".txt");
        File b = File.createTempFile("beta", ".txt");
        Files.write(a.toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        Files.write(b.toPath(), "beta".getBytes(StandardCharsets.UTF_8));
        File zip = File.createTempFile("logs", ".zip");
        ZipFileUtil.compressFiles(new File[]{a, b}, zip);

        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.add(e.getName() + "=" + new String(readAll(in), StandardCharsets.UTF_8));
            }
        }
        assertEquals(2, entries.size());
        assertTrue(entries.contains(a.getName() + "=alpha"));
        assertTrue(entries.contains(b.getName() + "=beta"));
    }

    private static byte[] readAll(ZipInputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void eachParcelableSurvivesAParcel() {
        BinderFileVO file = new BinderFileVO();
        file.setSignFile(true);
        BinderObjectVO object = new BinderObjectVO();
        object.setInnerObjectId("inner");
        EntityVO[] vos = {new BinderFeedVO(), file, new BinderFlowVO(), new BinderFolderVO(), new BinderMemberVO(), object, new BinderPageVO()};
        Parcelable[] wrappers = {new BinderFeedVO$$Parcelable((BinderFeedVO) vos[0]), new BinderFileVO$$Parcelable(file),
                new BinderFlowVO$$Parcelable((BinderFlowVO) vos[2]), new BinderFolderVO$$Parcelable((BinderFolderVO) vos[3]),
                new BinderMemberVO$$Parcelable((BinderMemberVO) vos[4]), new BinderObjectVO$$Parcelable(object),
                new BinderPageVO$$Parcelable((BinderPageVO) vos[6])};
        for (int i = 0; i < vos.length; i++) {
            vos[i].setItemId("item" + i);
            vos[i].setObjectId("binder" + i);
            Parcel parcel = Parcel.obtain();
            wrappers[i].writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            EntityVO back;
            try {
                back = (EntityVO) ((org.parceler.ParcelWrapper<?>) wrappers[i].getClass().getField("CREATOR").getType()
                        .getMethod("createFromParcel", Parcel.class).invoke(wrappers[i].getClass().getField("CREATOR").get(null), parcel)
                        ).getParcel();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            assertEquals("item" + i, back.getItemId());
            assertEquals("binder" + i, back.getObjectId());
        }
    }

    @Test
    public void aPbxCallOverAMeetRingsIsRejectedAndAnswered() {
        final List<Call> rung = new ArrayList<>();
        CallManager calls = CallManager.getInstance();
        calls.setCallListener(new CallApi.CallListener() {
            @Override
            public void onCallsReceived(List<Call> received) {
                rung.addAll(received);
            }

            @Override
            public void onCallsUpdated(List<Call> updated) {
            }
        });
        try {
            UserCallLogsInteractor.simulateIncomingCall("sip:bob@gw.test");
            assertEquals(CallState.RINGING, rung.get(0).getCallState());
            calls.rejectCall(rung.get(0), null);
            assertEquals(CallState.DECLINED, rung.get(0).getCallState());

            UserCallLogsInteractor.simulateIncomingCall("sip:carol@gw.test");
            assertEquals(2, rung.size());
            final List<CallSession> sessions = new ArrayList<>();
            calls.joinCall(rung.get(1), new com.belrazo.sdk.common.ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession session) {
                    sessions.add(session);
                }

                @Override
                public void onError(int errorCode, String message) {
                    throw new AssertionError(errorCode + " " + message);
                }
            });
            assertEquals(rung.get(1), sessions.get(0).getCall());
            assertEquals(CallState.CONNECTED, rung.get(1).getCallState());
            UserCallLogsInteractor.simulateIncomingCall("sip:dave@gw.test");
            assertEquals("a call in progress keeps others from ringing", 2, rung.size());
        } finally {
            calls.setCallListener(null);
        }
    }

    @Test
    public void aPbxCallWithoutACallListenerFailsAndEndsItsMeet() {
        com.belrazo.binder.ui.meet.LiveMeetManager.getInst().leaveOrEndMeet(null); // a meet another test joined
        final List<Integer> errors = new ArrayList<>();
        CallManager.getInstance().startPBXCall(null, "+1 555 0100", new com.belrazo.sdk.common.ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                throw new AssertionError("a call without a listener");
            }

            @Override
            public void onError(int errorCode, String message) {
                errors.add(errorCode);
            }
        });
        assertEquals(-3001, (int) errors.get(0));
        assertFalse(com.belrazo.binder.ui.meet.LiveMeetManager.isMeetInProgress());
    }
}
