// Stand-in for the Baidu location SDK: the address of a location result.
package com.baidu.location;

public class Address {

    public final String address;

    Address(String address) {
        this.address = address;
    }
}
