// Stand-in for Google+ in Google Play services: the account and person of a connected client; the
// person's id follows from the account name.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.util.UUID;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static class Account {
        public void clearDefaultAccount(GoogleApiClient client) {
            client.accountName = null;
        }

        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? client.accountName : null;
        }
    }

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            final String account = AccountApi.getAccountName(client);
            if (account == null) {
                return null;
            }
            // The id is a hash of the account name, the same one GoogleAuthUtil puts at the end of
            // its token, not a profile id fetched from Google+.
            final long id = UUID.nameUUIDFromBytes(account.getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
            return () -> String.valueOf(id);
        }
    }
}
