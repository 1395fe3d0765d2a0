/*
 * Serializable counterpart user with an id, a nick name and a phone; the class has no accessors.
 */
package com.mivono.parking.bean;

import java.io.Serializable;

public class Seller implements Serializable {
    private Long id;
    private String nickName;
    private String phone;
}
