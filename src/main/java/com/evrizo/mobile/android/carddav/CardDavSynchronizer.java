package com.evrizo.mobile.android.carddav;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.carddav.storage.CardDavContactsStorage;
import com.evrizo.mobile.android.logging.Logger2;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One-way CardDAV sync (RFC 6352): one addressbook-query REPORT on the account's server URL
 * fetches every vCard, and the account's raw contacts are replaced by them.
 */
public class CardDavSynchronizer {
    private static final String TAG = "CardDavSynchronizer";
    private static final String ADDRESSBOOK_QUERY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<C:addressbook-query xmlns:D=\"DAV:\" xmlns:C=\"urn:ietf:params:xml:ns:carddav\">"
            + "<D:prop><D:getetag/><C:address-data/></D:prop></C:addressbook-query>";

    private final Account account;
    private final ContentProviderClient provider;
    private final SyncResult syncResult;

    /** The arguments of onPerformSync; every sync is a full one, so extras and authority are not read. */
    public CardDavSynchronizer(Context context, Account account, Bundle extras, String authority,
            ContentProviderClient provider, SyncResult syncResult) {
        this.account = account;
        this.provider = provider;
        this.syncResult = syncResult;
    }

    public void synchronize() {
        CardDavContactsStorage storage = new CardDavContactsStorage(account, provider);
        try {
            String url = storage.getServerUrl();
            if (TextUtils.isEmpty(url)) {
                url = AppPreferences.getInstance().getString(AppPreferences.PrefKey.CardDavURL, null);
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Map<String, String> cards = fetchCards(url);
            syncResult.stats.numDeletes += storage.deleteContacts();
            for (Map.Entry<String, String> card : cards.entrySet()) {
                VCard vcard = Ezvcard.parse(card.getValue()).first();
                if (vcard == null) {
                    syncResult.stats.numParseExceptions++;
                } else {
                    storage.addContact(card.getKey(), vcard);
                    syncResult.stats.numInserts++;
                }
            }
        } catch (IOException e) {
            syncResult.stats.numIoExceptions++;
            Logger2.error(TAG, "CardDAV request failed: {}", e.getMessage());
        } catch (XmlPullParserException e) {
            syncResult.stats.numParseExceptions++;
            Logger2.error(TAG, "CardDAV answer unreadable: {}", e.getMessage());
        } catch (ContactsStorageException e) {
            syncResult.databaseError = true;
            Logger2.error(TAG, "storing CardDAV contacts failed: {}", e.getMessage());
        }
    }

    /** The href and vCard text of every card of the address book. */
    private Map<String, String> fetchCards(String url) throws IOException, XmlPullParserException {
        Request request = new Request.Builder().url(url).header("Depth", "1")
                .method("REPORT", RequestBody.create(MediaType.parse("application/xml; charset=utf-8"), ADDRESSBOOK_QUERY))
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        try {
            if (response.code() != 207) {
                throw new IOException("REPORT " + url + ": " + response.code() + " " + response.message());
            }
            return parseMultistatus(response.body().string());
        } finally {
            response.close();
        }
    }

    static Map<String, String> parseMultistatus(String xml) throws IOException, XmlPullParserException {
        Map<String, String> cards = new LinkedHashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        String href = null;
        String data = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("response".equals(parser.getName())) {
                    href = null;
                    data = null;
                } else if ("href".equals(parser.getName())) {
                    href = parser.nextText().trim();
                } else if ("address-data".equals(parser.getName())) {
                    data = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "response".equals(parser.getName())) {
                if (href != null && !TextUtils.isEmpty(data)) {
                    cards.put(href, data);
                }
            }
        }
        return cards;
    }
}
