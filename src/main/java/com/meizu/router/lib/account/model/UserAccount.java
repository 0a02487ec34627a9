/*
 * Holds one account's numeric id, access and refresh tokens, profile details and expiry, and lets
 * Android pass it between components as a Parcelable. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order, because a Parcel carries no field names.
 * mergeFrom applies a partial update from another instance and overwrites only the fields that
 * instance actually has set.
 */
package com.meizu.router.lib.account.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserAccount implements Parcelable {

    /**
     * mergeFrom treats an id of zero or below as not set.
     */
    private int id;

    private String accessToken;
    private String refreshToken;

    private String openId;

    private String nickname;
    private String avatar;
    private String email;
    private String phone;

    /**
     * mergeFrom treats zero or below as not set, so it can never move the expiry back to zero.
     */
    private long expiresAt;

    // Set by AccountManager at sign-in: the account kind ("com.meizu.account", ...) and login name.
    private String accountType;
    private String userName;

    public UserAccount() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: one int, seven strings, one long, then two
     * strings. Adding a field on only one side misaligns every read after it.
     */
    public UserAccount(Parcel in) {
        id = in.readInt();

        accessToken = in.readString();
        refreshToken = in.readString();

        openId = in.readString();

        nickname = in.readString();
        avatar = in.readString();
        email = in.readString();
        phone = in.readString();

        expiresAt = in.readLong();

        accountType = in.readString();
        userName = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Copies only the fields the other account has set: a string must be non-empty, and an id or
     * expiry must be above zero. A null argument does nothing. Because empty values are skipped,
     * this method cannot clear a field, so use the setters for that. accountType and userName are
     * never touched here.
     */
    public void mergeFrom(UserAccount account) {
        if (account != null) {
            // Example: with a current id of 7, an incoming 0 keeps 7, while an incoming 9 replaces
            // it with 9.
            if (account.id > 0 && id != account.id) {
                id = account.id;
            }
            // TextUtils.isEmpty counts null and "" alike, so an incoming null or empty token
            // leaves the stored one in place; TextUtils.equals treats two nulls as equal.
            if (!TextUtils.isEmpty(account.accessToken)
                    && !TextUtils.equals(accessToken, account.accessToken)) {
                accessToken = account.accessToken;
            }
            if (!TextUtils.isEmpty(account.refreshToken)
                    && !TextUtils.equals(refreshToken, account.refreshToken)) {
                refreshToken = account.refreshToken;
            }
            if (!TextUtils.isEmpty(account.openId)
                    && !TextUtils.equals(openId, account.openId)) {
                openId = account.openId;
            }
            if (!TextUtils.isEmpty(account.nickname)
                    && !TextUtils.equals(nickname, account.nickname)) {
                nickname = account.nickname;
            }
            if (!TextUtils.isEmpty(account.avatar)
                    && !TextUtils.equals(avatar, account.avatar)) {
                avatar = account.avatar;
            }
            if (!TextUtils.isEmpty(account.email)
                    && !TextUtils.equals(email, account.email)) {
                email = account.email;
            }
            if (!TextUtils.isEmpty(account.phone)
                    && !TextUtils.equals(phone, account.phone)) {
                phone = account.phone;
            }
            if (account.expiresAt > 0 && expiresAt != account.expiresAt) {
                expiresAt = account.expiresAt;
            }
        }
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Zero tells Android the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getNickname() {
        return nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * flags is ignored. Null strings survive the round trip because Parcel's writeString and
     * readString carry null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);

        dest.writeString(accessToken);
        dest.writeString(refreshToken);

        dest.writeString(openId);

        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(email);
        dest.writeString(phone);

        dest.writeLong(expiresAt);

        dest.writeString(accountType);
        dest.writeString(userName);
    }

    /**
     * Android rebuilds instances through this public static CREATOR; both overrides delegate to
     * the helper methods declared just above them.
     */
    public static final Parcelable.Creator<UserAccount> CREATOR
            = new Parcelable.Creator<UserAccount>() {
        public UserAccount createUser(Parcel in) {
            return new UserAccount(in);
        }

        public UserAccount[] createUsers(int size) {
            return new UserAccount[size];
        }

        @Override
        public UserAccount createFromParcel(Parcel source) {
            return createUser(source);
        }

        @Override
        public UserAccount[] newArray(int size) {
            return createUsers(size);
        }
    };
}
