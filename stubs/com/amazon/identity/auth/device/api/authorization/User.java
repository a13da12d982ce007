// Stand-in for Login with Amazon's User: the signed-in customer's profile.
package com.amazon.identity.auth.device.api.authorization;

public class User {
    private final String userName;
    private final String userId;

    public User(String userName, String userId) {
        this.userName = userName;
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }
}
