/*
 * Holds the user's three contact strings, each set separately; the constructor starts them all
 * empty, so a read before any setter gives "" rather than null.
 */
package com.dorravex.data;

/**
 * The registered user of the discussion: name, mobile number and e-mail.
 */
public class User {

    private String name;
    private String mobileNo;
    private String email;

    public User() {
        name = "";
        mobileNo = "";
        email = "";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
