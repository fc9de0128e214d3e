/*
 * Holds the user's full name and session token, both set once in the constructor with no setters.
 */
package com.ralnetia.android.data;

/**
 * A signed-in user as the login and sign-up answers give it.
 */
public class UserData {

    private String fullName;
    private String token;

    public UserData(String fullName, String token) {
        this.fullName = fullName;
        this.token = token;
    }

    public String getFullName() {
        return fullName;
    }

    public String getToken() {
        return token;
    }
}
