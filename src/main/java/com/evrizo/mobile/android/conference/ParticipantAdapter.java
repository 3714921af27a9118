/*
 * Backs a filterable dropdown of conference participants that merges a remote contacts directory
 * with device contacts. Android runs performFiltering on a worker thread, and it fills the result
 * list in two steps: searchDirectory fetches the directory over HTTP and turns the JSON into
 * participants through parseParticipants, then searchLocalContacts adds device contacts found by
 * display name, unless collaborationOnly is set. publishResults then swaps the new list into
 * participants on the UI thread, and getView draws each entry as a name plus one contact detail.
 * collaborationOnly is read during each filter run, not when the adapter is built, so changing it
 * takes effect on the next search.
 */
package com.evrizo.mobile.android.conference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.remote.services.contacts.ContactIdUtils;
import com.evrizo.mobile.android.contacts.ContactApi;
import com.evrizo.mobile.android.contacts.json.ContactCallback;
import com.evrizo.mobile.android.contacts.json.JsonContactParser;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * The list the dropdown shows. It starts empty and is only ever replaced as a whole by
     * publishResults, never edited in place.
     */
    private List<Participant> participants = new ArrayList<Participant>();
    /**
     * When true, device contacts are skipped and only directory entries that pass
     * isCollaborationUser are kept.
     */
    private boolean collaborationOnly;


    public ParticipantAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Participant getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id points at a different participant after each new
        // result list is published.
        return position;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // An empty or null constraint leaves FilterResults at count 0, which
                // publishResults handles as "no match".
                if (!TextUtils.isEmpty(constraint)) {
                    // searchDirectory can return null when there is no contacts URI or the JSON
                    // fails to parse, and that null is replaced by an empty list.
                    List<Participant> ownDirectorySearchContacts = searchDirectory(context, constraint.toString());
                    if (ownDirectorySearchContacts == null)
                        ownDirectorySearchContacts = new ArrayList<Participant>();
                    // Directory entries come first and device entries are appended after them.
                    // Both sources are kept as they are, with nothing merged between them.
                    if(!collaborationOnly)
                        ownDirectorySearchContacts.addAll(searchLocalContacts(constraint.toString()));
                    filterResults.values = ownDirectorySearchContacts;
                    filterResults.count = ownDirectorySearchContacts.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only a non-empty result replaces participants. With zero matches the previous
                // list stays in the field while the view is told its data is invalid.
                if (results != null && results.count > 0) {
                    participants = (List<Participant>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        return filter;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Rows are recycled, and a row is inflated only when the list has no view to reuse.
        if (v == null)
            v = LayoutInflater.from(context).inflate(R.layout.participant_dropdown_view2, null);
        Participant p = getItem(position);
        // A missing first or last name is left out of the displayed name.
        String displayName = ((p.getFirstName() != null ? p.getFirstName() : "") + " " + (p.getLastName() != null ? p.getLastName() : "")).trim();
        ((TextView) v.findViewById(android.R.id.text1)).setText(displayName);
        // Only one detail is shown. Business phone wins, then mobile phone, then email, and notes
        // come last. A directory entry gets only notes (its company), so it shows that, while a
        // device entry holding just an email shows the email.
        String text = p.getNotes();
        if (!TextUtils.isEmpty(this.getItem(position).getBusinessPhone()))
            text = getItem(position).getBusinessPhone();
        else if (!TextUtils.isEmpty(this.getItem(position).getMobilePhone()))
            text = getItem(position).getMobilePhone();
        else if (!TextUtils.isEmpty(this.getItem(position).getEmail()))
            text = getItem(position).getEmail();

        // A recycled row may still show an old second line, so both cases set visibility. When
        // there is no text, GONE collapses the row down to the name.
        if (!TextUtils.isEmpty(text)) {
            ((TextView) v.findViewById(android.R.id.text2)).setVisibility(View.VISIBLE);
            ((TextView) v.findViewById(android.R.id.text2)).setText(text);
        } else {
            ((TextView) v.findViewById(android.R.id.text2)).setVisibility(View.GONE);
        }
        return v;
    }


    /**
     * Builds one participant per phone number of each matching contact, then one per email of that
     * contact.
     */
    private List<Participant> searchLocalContacts(String query) {
        final List<Participant> localContacts = new ArrayList<Participant>();
        // The shared ContactApi instance runs its name and phone queries through this resolver, so
        // it is set before each search.
        ContactApi.getInstance().setResolver(context.getContentResolver());


        Cursor contactCursor = ContactApi.getInstance().queryPhoneContacts(query);
        // Every cursor here is closed in a finally block, so an exception in the loop does not
        // leave it open.
        try {
        while (contactCursor.moveToNext()) {
            // queryPhoneNumbers returns a MatrixCursor with columns _id, data1 and data2.
            // Phone.DATA1 and Phone.DATA2 name these same generic columns, so the lookups below
            // resolve. In that cursor data1 holds the number and data2 holds a text label, not the
            // numeric type.
            Cursor phonesCursor = ContactApi.getInstance().queryPhoneNumbers(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID)));
            try {
            while (phonesCursor.moveToNext()) {
                Participant participant = new Participant();
                // Only the first two words are kept: "Ana Maria Lopez" gives first name Ana and
                // last name Maria. A single word becomes the first name with no last name.
                String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();
                if (name.contains(" ")) {
                    String[] parts = name.split(" ");
                    participant.setFirstName(parts[0]);
                    participant.setLastName(parts[1]);
                } else {
                    participant.setFirstName(name);
                }

                // Mobile types carry the labels "[home,cell]" or "[work,cell]" and become the
                // mobile phone. Every other label, including the empty one for unlisted types,
                // becomes the business phone.
                if (phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA2)).contains("cell")) {
                    if (phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)) != null)
                        participant.setMobilePhone(AppUtils.stripPhoneFormatting(phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1))));
                } else {
                    if (phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1)) != null)
                        participant.setBusinessPhone(AppUtils.stripPhoneFormatting(phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1))));
                }
                // Every device-contact entry is marked selected. Directory entries built in
                // parseParticipants do not set this flag.
                participant.setSelected(true);


                localContacts.add(participant);
            }
            } finally {
                phonesCursor.close();
            }


            // This projection is for the per-contact email query below. Each email row becomes its
            // own participant.
            String[] projection = {
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA1
            };
            Cursor emailCursor = null;
            try {
            // the emails of this contact, under its name
            String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Emails are looked up by this contact's id. A contact with two numbers and one email
            // therefore yields three participants: two phone entries, then one email entry.
            if (id != null) {
                emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

                while (emailCursor != null && emailCursor.moveToNext()) {
                    Participant participant = new Participant();
                    String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).trim();
                    if (name.contains(" ")) {
                        String[] parts = name.split(" ");
                        participant.setFirstName(parts[0]);
                        participant.setLastName(parts[1]);
                    } else {
                        participant.setFirstName(name);
                    }
                    participant.setEmail(emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1)));
                    participant.setSelected(true);
                    localContacts.add(participant);
                }
            }
            } finally {
                if (emailCursor != null)
                    emailCursor.close();
            }

        }
        } finally {
            contactCursor.close();
        }
        return localContacts;
    }

    /**
     * Returns null when ApiUris gives no contacts URI, or when parseParticipants throws a
     * JSONException. Otherwise it returns a possibly empty list.
     */
    private List<Participant> searchDirectory(Context context, String query) {
        String contactUriStr = null;
        Uri contactUri = ApiUris.contactsListUri();
        String result = null;

        if (contactUri != null) {
            if (!TextUtils.isEmpty(query)) {
                // The search text goes in the "query" parameter next to dontIncludeFnrs=true. An
                // empty query sends only the latter.
                contactUriStr = contactUri.buildUpon().appendQueryParameter("query", query).appendQueryParameter("dontIncludeFnrs", "true").build().toString();
            } else {
                contactUriStr = contactUri.buildUpon().appendQueryParameter("dontIncludeFnrs", "true").build().toString();
            }

            try {
                // Only a 200 response supplies a body. Any other status, or an IOException, leaves
                // result null, which parseParticipants turns into an empty list.
                HttpResponse response = HttpClient.getInstance().get(contactUriStr);
                int status = response.getStatusCode();
                if (status == 200) {
                    result = response.getBody();
                } else if (status == 400) {
                    // the error body is read but not used
                    response.getBody();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                return parseParticipants(result);
            } catch (JSONException e) {
                return null;
            }
        }

        return null;
    }

    /**
     * Returns an empty list when json is null or does not parse as a JSON object. The pre-parsed
     * root is used only for that check, and JsonContactParser parses the string again and reports
     * each contact through the callback. Parser errors passed to onError are dropped.
     */
    public List<Participant> parseParticipants(String json) throws JSONException {
        final List<Participant> result = new ArrayList<Participant>();
        JSONObject root = null;
        try {
            if (json != null)
                root = new JSONObject(json);
        } catch (JSONException e) {
        }
        if (root != null) {
            JsonContactParser.parse(json, new ContactCallback() {
                @Override
                public void onError(JSONException e) {

                }

                @Override
                public void onContact(ContentValues contactValues) {
                    try {
                        Participant participant = new Participant();
                        // Maps id, fname and lname directly, and stores the company field as
                        // notes, which getView shows as the fallback detail line.
                        participant.setId(contactValues.getAsString("id"));
                        participant.setFirstName(contactValues.getAsString("fname"));
                        participant.setLastName(contactValues.getAsString("lname"));
                        participant.setNotes(contactValues.getAsString("company"));
                        // A NullPointerException thrown while building or checking a contact drops
                        // only that contact. The rest of the parse goes on.
                        if (collaborationOnly) {
                            if (isCollaborationUser(contactValues))
                                result.add(participant);
                        } else {
                            result.add(participant);
                        }
                    } catch (NullPointerException e) {

                    }
                }
            });
        }
        return result;
    }

    /**
     * Reads the "collaboration" flag as false when it is absent. For a contact in the user's own
     * domain, the flag counts only if "caps" also contains COLLABORATION. Example: same domain
     * with collaboration=true and caps="VOICE" gives false. Another domain with collaboration=true
     * gives true whatever caps holds.
     */
    private boolean isCollaborationUser(ContentValues values) throws NullPointerException {
        boolean result = false;
        String contactId = values.getAsString("id");

        // The domain comes from the user's stored preferences and is compared against the contact
        // id by ContactIdUtils.
        String domain = AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserDomain, "");

        final boolean isSameDomain = ContactIdUtils.isInDomain(contactId, domain);
        boolean collaborationFeature = values.getAsBoolean("collaboration") != null ? values.getAsBoolean("collaboration") : false;
        if (isSameDomain) {
            String callCapabailities = values.getAsString("caps");
            collaborationFeature = callCapabailities != null && callCapabailities.contains("COLLABORATION") && collaborationFeature;
            result = collaborationFeature;
        } else {
            result = collaborationFeature;
        }
        return result;
    }

    /**
     * Same as the one-argument constructor, but also fixes the collaborationOnly mode that
     * filtering reads.
     */
    public ParticipantAdapter(Context context, boolean collaborationOnly) {
        this.context = context;
        this.collaborationOnly = collaborationOnly;
    }

    /**
     * Takes effect at the next filter run. The list already published is left unchanged.
     */
    public void setCollaborationOnly(boolean collaborationOnly) {
        this.collaborationOnly = collaborationOnly;
    }
}
