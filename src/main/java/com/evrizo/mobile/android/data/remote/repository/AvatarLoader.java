package com.evrizo.mobile.android.data.remote.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.http.volley.CacheManager;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactPayload;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import org.json.JSONObject;

/**
 * Loads contacts and their avatars from the server's contact info api
 * (ApiUris.contactsInfoUri(), i.e. /api/contacts/info/{domain}):
 * GET {base}/{contactId} answers {"contact":{..},"vcard":{"Description":{..}}}, and
 * GET {base}/{contactId}/avatar?ver={version} answers the image (JPEG or PNG).
 */
public class AvatarLoader {
    private static AvatarLoader instance;
    private final Context context;

    private AvatarLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AvatarLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarLoader(context);
        }
        return instance;
    }

    /**
     * The avatar of a contact (id, escaped or not) through the Volley queue; an error when there
     * is none.
     */
    public Observable<Bitmap> fetchAvatar(final String contactId, final String version) {
        return Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(final ObservableEmitter<Bitmap> emitter) throws Exception {
                Uri.Builder url = contactUri(contactId).buildUpon().appendPath("avatar");
                if (!TextUtils.isEmpty(version)) {
                    url.appendQueryParameter("ver", version);
                }
                CacheManager.getInstance(context).add(new ImageRequest(url.build().toString(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        emitter.onNext(bitmap);
                        emitter.onComplete();
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        emitter.tryOnError(error);
                    }
                }));
            }
        });
    }

    /**
     * The profile of a contact; withAvatar loads its avatar too, as AvatarLoader2.load does.
     */
    public Observable<ContactDTO> loadContact(String contactId, boolean withAvatar) {
        return loadPayload(contactId, withAvatar).map(new Function<ContactPayload, ContactDTO>() {
            @Override
            public ContactDTO apply(ContactPayload payload) {
                return payload.profile;
            }
        });
    }

    /**
     * Profile and vCard of a contact and, when withAvatar, its avatar (left out when it cannot be
     * loaded).
     */
    public Observable<ContactPayload> loadPayload(final String contactId, final boolean withAvatar) {
        return Observable.fromCallable(new Callable<ContactPayload>() {
            @Override
            public ContactPayload call() throws Exception {
                HttpResponse response = HttpClient.getInstance().get(contactUri(contactId).toString());
                if (response.getStatusCode() != 200) {
                    throw new IOException("contact " + contactId + ": " + response.getStatusCode() + " " + response.getStatusMessage());
                }
                JSONObject json = new JSONObject(response.getBody());
                JSONObject contact = json.optJSONObject("contact");
                JSONObject vcard = json.optJSONObject("vcard");
                return new ContactPayload(new Gson().fromJson((contact != null ? contact : json).toString(), ContactDTO.class),
                        vcard != null ? vcard.toString() : null, null);
            }
        }).flatMap(new Function<ContactPayload, ObservableSource<ContactPayload>>() {
            @Override
            public ObservableSource<ContactPayload> apply(final ContactPayload payload) {
                if (!withAvatar) {
                    return Observable.just(payload);
                }
                return fetchAvatar(contactId, null).map(new Function<Bitmap, ContactPayload>() {
                    @Override
                    public ContactPayload apply(Bitmap avatar) {
                        return new ContactPayload(payload.profile, payload.vcard, avatar);
                    }
                }).onErrorReturnItem(payload);
            }
        });
    }

    private static Uri contactUri(String contactId) throws IOException {
        Uri base = ApiUris.contactsInfoUri();
        if (base == null) {
            throw new IOException("no server configured");
        }
        return base.buildUpon().appendPath(Uri.decode(contactId)).build();
    }
}
