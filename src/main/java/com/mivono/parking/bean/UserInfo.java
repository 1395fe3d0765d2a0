/*
 * Locally stored user profile, including a token and an identity number, that xUtils maps to the
 * userinfo table with one column per field. Every column has a getter and a setter, so the mapping
 * can both read and fill it, and toString gives a summary for logging.
 */
package com.mivono.parking.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "userinfo")
public class UserInfo {
    /**
     * isId makes this the key column of the table; it is separate from userId, which holds the
     * account id.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "userId")
    private Long userId;
    @Column(name = "phone")
    private String phone;
    @Column(name = "nickName")
    private String nickName;
    @Column(name = "imgUrl")
    private String imgUrl;
    @Column(name = "token")
    private String token;
    @Column(name = "isAuth")
    private String isAuth;
    @Column(name = "userName")
    private String userName;
    @Column(name = "idNumber")
    private String idNumber;

    /**
     * A public no-argument constructor lets the table mapping create an instance before it sets
     * the columns.
     */
    public UserInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    @Override
    public String toString() {
        // Leaves out token and idNumber, so logging this string does not print those two values.
        return "UserInfo{id=" + id + ", userId=" + userId + ", phone=" + phone + ", nickName=" + nickName
                + ", imgUrl=" + imgUrl + ", isAuth=" + isAuth + ", userName=" + userName + "}";
    }
}
