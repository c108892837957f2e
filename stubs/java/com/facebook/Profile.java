// Stand-in for the Facebook Android SDK's Profile: id and first name of the signed-in account.
package com.facebook;

public final class Profile {
    private final String id;
    private final String firstName;

    public Profile(String id, String firstName) {
        this.id = id;
        this.firstName = firstName;
    }

    public static Profile getCurrentProfile() {
        String id = FacebookSdk.store().getString("profile_id", null);
        return id == null ? null : new Profile(id, FacebookSdk.store().getString("first_name", null));
    }

    /** Stores the signed-in account's profile, or with null clears it. */
    public static void setCurrentProfile(Profile profile) {
        FacebookSdk.store().edit()
                .putString("profile_id", profile == null ? null : profile.id)
                .putString("first_name", profile == null ? null : profile.firstName)
                .commit();
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }
}
