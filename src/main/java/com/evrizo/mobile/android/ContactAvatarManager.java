/*
 * Fetches contact avatar bitmaps, stores them in the contacts provider's image table and announces
 * progress with IMAGE_SYNC_STATE broadcasts. loadAvatar subscribes to AvatarLoader on the IO
 * scheduler and gets results on the main thread, passing a bitmap to saveAvatar and a failure to
 * onAvatarLoadFailed. Both of those write a row keyed by the encoded URL, trying an update first
 * and inserting when no row changed. State 256 is broadcast after each subscription, 257 after
 * each store and 258 after failures. The single instance runs resetStaleSyncs once, when it is
 * first created.
 */
package com.evrizo.mobile.android;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrizo.mobile.android.data.remote.repository.AvatarLoader;
import com.evrizo.mobile.android.net.HttpRequest;
import com.evrizo.mobile.android.providers.ContactsProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

public class ContactAvatarManager {
  private static ContactAvatarManager instance;
  /**
   * loadAvatar skips any URL held as a key here. saveAvatar and onAvatarLoadFailed remove their
   * key.
   */
  Hashtable<String, HttpRequest> pendingLoads = new Hashtable<>();

  private ContactAvatarManager() {
    new Handler(Looper.getMainLooper());

    // Runs on the first getInstance call, so EvrizoApplication.getInstance() must already return
    // the running application.
    resetStaleSyncs();
  }

  public static ContactAvatarManager getInstance() {
    if (instance == null) {
      instance = new ContactAvatarManager();
    }
    return instance;
  }

  /**
   * An empty reason, which onAvatarLoadFailed passes, leaves the reson extra out entirely.
   */
  private void broadcastSyncError(String imgUrl, String reson) {
    Intent intent = new Intent("IMAGE_SYNC_STATE");
    intent.putExtra("state", 258);
    if (!TextUtils.isEmpty(imgUrl)) {
      intent.putExtra("QUERY", imgUrl);
    }
    if (!TextUtils.isEmpty(reson))
      intent.putExtra("reson", reson);
    EvrizoApplication.getInstance().sendBroadcast(intent);
  }

  /**
   * Spaces become %20, and that encoded form is the key for pendingLoads, the provider row and
   * every broadcast. A null version broadcasts an error and fetches nothing. The started broadcast
   * goes out right after subscribing, before any bitmap arrives.
   */
  public void loadAvatar(String url, String imgVer) {
    final String imageUrl = url.replace(" ", "%20");
    if (imgVer != null) {
      if (!pendingLoads.containsKey(imageUrl)) {

        AvatarLoader.getInstance(EvrizoApplication.getInstance())
            .fetchAvatar(imageUrl, imgVer)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new io.reactivex.Observer<Bitmap>() {

              @Override
              public void onSubscribe(io.reactivex.disposables.Disposable d) {

              }

              @Override
              public void onNext(Bitmap bitmap) {
                saveAvatar(bitmap, imageUrl);
              }

              @Override
              public void onError(Throwable throwable) {
                onAvatarLoadFailed(imageUrl, throwable);
              }

              @Override
              public void onComplete() {

              }
            });

        broadcastSyncStarted(imageUrl);
      }
    } else {
      broadcastSyncError(imageUrl, "no image version");
    }
  }

  private void broadcastSyncStarted(String imgUrl) {
    Intent intent = new Intent("IMAGE_SYNC_STATE");
    intent.putExtra("state", 256);
    if (!TextUtils.isEmpty(imgUrl)) {
      intent.putExtra("QUERY", imgUrl);
    }
    EvrizoApplication.getInstance().sendBroadcast(intent);
  }

  private void broadcastSyncQueued(String imgUrl) {
    Intent intent = new Intent("IMAGE_SYNC_STATE");
    intent.putExtra("state", 257);
    if (!TextUtils.isEmpty(imgUrl)) {
      intent.putExtra("QUERY", imgUrl);
    }
    EvrizoApplication.getInstance().sendBroadcast(intent);

    // Retry in 2 days
    scheduleRetry(imgUrl, 48 * 3600000);
  }

  /**
   * Records a row that holds only the URL and the avatar type, with no image bytes, and then
   * reports an error with no reason.
   */
  public void onAvatarLoadFailed(String imgUrl, Throwable throwable) {
    pendingLoads.remove(imgUrl);
    ContentValues cv = new ContentValues();
    cv.put("cid", imgUrl);
    cv.put("type", "avatar");
    if (EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.imageUri, imgUrl), cv, null, null) <= 0) {
      EvrizoApplication.getInstance().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.imageUri, imgUrl), cv);
    }

    // Retry in 1 hour
    scheduleRetry(imgUrl, 60 * 60000);

    broadcastSyncError(imgUrl, "");
  }

  /**
   * Stores the full image plus a thumbnail scaled without filtering to the contact_thumbnail width
   * and height, both as quality-100 JPEG. If scaling or compression throws, the row is still
   * written, holding only the URL. notifyChange tells observers of that image URI to reload.
   */
  public void saveAvatar(Bitmap data, String imgUrl) {
    ContentValues cv = new ContentValues();
    cv.put("cid", imgUrl);
    try {
      Bitmap thumb = Bitmap.createScaledBitmap(data,
          EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail),
          EvrizoApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.contact_thumbnail_height),
          false);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      thumb.compress(Bitmap.CompressFormat.JPEG, 100, bos);
      cv.put("thumb", bos.toByteArray());
      bos = new ByteArrayOutputStream();
      data.compress(Bitmap.CompressFormat.JPEG, 100, bos);
      cv.put("data", bos.toByteArray());
      cv.put("type", "avatar");
    } catch (Exception e) {
    }
    if (EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.imageUri, imgUrl), cv, null, null) <= 0)
      EvrizoApplication.getInstance().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.imageUri, imgUrl), cv);
    EvrizoApplication.getInstance().getContentResolver().notifyChange(Uri.withAppendedPath(ContactsProvider.imageUri, imgUrl), null);

    pendingLoads.remove(imgUrl);
    broadcastSyncQueued(imgUrl);
  }

  private void scheduleRetry(String imgUrl, long delay) {
    // Retry scheduling is currently a no-op.
  }

  /**
   * Walks rows whose imgSync is not UPDATING and reads imgSync as a millisecond time. A row synced
   * within the last 48 hours (172,800,000 ms) is passed to scheduleRetry. An older row, or one
   * whose value throws NumberFormatException, is marked UPDATING in the contacts table by id. For
   * example, a sync 10 hours ago gets a retry, while one 3 days ago is marked.
   */
  private void resetStaleSyncs() {
    String[] projection = {"id", "imgver", "imgSync"};

    Cursor c = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.rawContactsUri, projection, "imgSync != ?",
        new String[]{ContactsProvider.SyncState.UPDATING.name()}, null);

    c.moveToFirst();

    while (!c.isAfterLast()) {
      try {
        long last_sync = c.getLong(c.getColumnIndex("imgSync"));

        if (last_sync + (48 * 3600000) > System.currentTimeMillis()) {
          scheduleRetry(c.getString(c.getColumnIndex("id")), (48 * 3600000));
        } else {
          ContentValues cv = new ContentValues();
          cv.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
          EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, c.getString(c.getColumnIndex("id"))), cv, null, null);
        }

      } catch (NumberFormatException e) {
        ContentValues cv = new ContentValues();
        cv.put("imgSync", ContactsProvider.SyncState.UPDATING.name());
        EvrizoApplication.getInstance().getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, c.getString(c.getColumnIndex("id"))), cv, null, null);
      }
      c.moveToNext();
    }

    c.close();
  }
}
