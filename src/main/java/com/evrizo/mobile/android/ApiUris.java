/*
 * Builds the URIs for the server's API from values held in the app preferences. The four getters
 * at the end supply those values. The server address is the base, then comes a fixed path, usually
 * the user domain and user name as path segments, and last the ticket as t plus jsonver=2 as query
 * parameters. Most builders return null unless the domain, server address and ticket are all
 * non-empty, while userConfigUri and mobileConfigUri check fewer values. Nothing is cached: each
 * call reads the preferences again, so a URI reflects the settings at the moment it is built.
 */
package com.evrizo.mobile.android;

import android.net.Uri;
import android.text.TextUtils;

public class ApiUris {

    /** The api parameter name for passing the ticket */
    private static String tokenParam = "t";

    /** The api parameter name for passing json version */
    private static String jsonVersionParam = "jsonver";

    /** Builds a buddy-list api uri */
    public static Uri buddyListUri() {
        // Null tells the caller the user is not set up or signed in yet, so it can skip the
        // request. The user name is not checked, so an empty name still reaches appendPath.
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Uri.Builder.appendPath adds no extra slash after the trailing one in the base path and
        // percent-encodes each segment. For example, server S, domain D, user U and ticket T give
        // S/api/buddy_list/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/buddy_list/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a call recording api uri */
    public static Uri callRecordingUri() {
        // Domain, server and ticket must all be set, otherwise null is returned.
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Same shape as buddyListUri: S/api/call/recording/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/call/recording/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a calls api uri for the current calls */
    public static Uri currentCallsUri() {
        // Same guard as the other user-scoped builders, returning null when the domain, server
        // address or ticket is empty.
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // The literal segment current comes before the domain, giving
        // S/api/calls/current/D/U?t=T&jsonver=2. Compare callsUri, which has the same base without
        // it.
        return Uri.parse(getServerAddress() + "/api/calls/").buildUpon()
                .appendPath("current")
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a calls api uri */
    public static Uri callsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Without the current segment this is S/api/calls/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/calls/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a collaboration api uri */
    public static Uri collaborationUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Gives S/api/collaboration/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/collaboration/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a communication log api uri */
    public static Uri communicationLogUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Gives S/api/communicationlog/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/communicationlog/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a conference api uri */
    public static Uri conferenceUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Gives S/api/conference/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/conference/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a config api uri fetching the user-configuration information */
    public static Uri userConfigUri() {
        // Only the domain and server address are required here. The ticket may be empty and is
        // still appended, so the query can end up as t=&jsonver=2.
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/config/user/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a contacts api uri */
    public static Uri contactsInfoUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Only the domain is added as a segment, with no user name:
        // S/api/contacts/info/D?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/contacts/info/").buildUpon()
                .appendPath(getUserDomain())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a contacts list api uri */
    public static Uri contactsListUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Gives S/api/contacts/list/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/contacts/list/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a contacts update api uri */
    public static Uri contactsUpdateUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Gives S/api/contacts/update/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/contacts/update/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a contacts API v1 info uri */
    public static Uri contactsV1InfoUri() {
        // The domain is required even though this URI carries no domain segment.
        // contactsV1InfoForUserUri relies on this check before it appends the domain.
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // There are no path segments after the fixed path: S/api/contacts/v1/info/?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/contacts/v1/info/").buildUpon()
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** Builds a contacts API v1 info uri for the current user's domain */
    public static Uri contactsV1InfoForUserUri() {
        // Reuses the base builder so the same null rule applies.
        Uri uri = contactsV1InfoUri();
        if (uri == null) {
            return null;
        }
        // buildUpon keeps the existing query and appends the segment to the path, giving
        // S/api/contacts/v1/info/D?t=T&jsonver=2.
        return uri.buildUpon().appendPath(ApiUris.getUserDomain()).build();
    }

    /** The event api uri */
    public static Uri eventUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Only query parameters follow the fixed path: S/api/event/v1/?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/event/v1/").buildUpon()
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** The mobile configuration uri */
    public static Uri mobileConfigUri() {
        // Only the server address is needed, so this URI can be built before sign-in. The ticket
        // parameter is then still added, possibly empty.
        if (TextUtils.isEmpty(getServerAddress())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/mobile/config/").buildUpon()
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** The voip settings uri */
    public static Uri voipSettingsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // The path has no trailing slash and no segments are appended:
        // S/api/mobile/voip/settings?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/mobile/voip/settings").buildUpon()
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** The personal contacts api uri for the current user */
    public static Uri personalContactsUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Gives S/api/personal_contacts/user/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/personal_contacts/user/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** The presence shortcut api uri for the current user */
    public static Uri presenceShortcutUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Gives S/api/presence/shortcut/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/presence/shortcut/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** The ACD attendant group api uri for the current user */
    public static Uri acdAttendantGroupUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Gives S/api/user/acd-attendant-group/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/user/acd-attendant-group/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** The distribution group api uri for the current user's domain */
    public static Uri distGroupUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Domain-scoped, with no user segment: S/api/user/distgroup/D?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/user/distgroup/").buildUpon()
                .appendPath(getUserDomain())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** The user info api uri for the current user */
    public static Uri userInfoUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        // Gives S/api/user/info/D/U?t=T&jsonver=2.
        return Uri.parse(getServerAddress() + "/api/user/info/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /**
     * Builds the user line API URI for the current user, under the same null rule as the other
     * user-scoped builders: S/api/user/line/D/U?t=T&jsonver=2.
     */
    public static Uri userLineUri() {
        if (TextUtils.isEmpty(getUserDomain()) || TextUtils.isEmpty(getServerAddress()) || TextUtils.isEmpty(getTicket())) {
            return null;
        }
        return Uri.parse(getServerAddress() + "/api/user/line/").buildUpon()
                .appendPath(getUserDomain())
                .appendPath(getUserName())
                .appendQueryParameter(tokenParam, getTicket())
                .appendQueryParameter(jsonVersionParam, "2")
                .build();
    }

    /** The methods to fetch the values from the application preferences */

    public static String getUserDomain() {
        // Passes an empty string as the default, so the TextUtils.isEmpty checks above cover an
        // unset key.
        return AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserDomain, "");
    }

    public static String getServerAddress() {
        // The base for every builder. It is concatenated as is, so it should not end with a slash,
        // or the path would start with a double slash.
        return AppPreferences.getInstance().getString(AppPreferences.PrefKey.ServerAddress, "");
    }

    public static String getTicket() {
        // The token sent as the t query parameter on every URI.
        return AppPreferences.getInstance().getString(AppPreferences.PrefKey.Ticket, "");
    }

    public static String getUserName() {
        // Used only as a path segment and never checked for emptiness by the builders.
        return AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserName, "");
    }
}
