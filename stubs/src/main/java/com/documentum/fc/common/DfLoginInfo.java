/* Stand-in for the repository client API: written from this library's calls, not the real product. */
package com.documentum.fc.common;

public class DfLoginInfo implements IDfLoginInfo {
    private String user;
    private String password;

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUser() {
        return user;
    }
}
