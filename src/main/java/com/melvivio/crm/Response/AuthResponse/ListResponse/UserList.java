package com.melvivio.crm.Response.AuthResponse.ListResponse;

/**
 * One row of a choice list (landing page, participants). Java, so that Kotlin callers reach the
 * one check flag both as check (getCheck) and as isCheck (isCheck).
 */
public class UserList {
    private String uid = "";
    private String name = "";
    private Boolean check = false;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getCheck() {
        return check;
    }

    public Boolean isCheck() {
        return check;
    }

    public void setCheck(Boolean check) {
        this.check = check;
    }
}
