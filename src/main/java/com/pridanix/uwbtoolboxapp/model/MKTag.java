/*
 * Holds a name and mac string, both set once in the constructor and only read afterwards through
 * getters.
 */
package com.pridanix.uwbtoolboxapp.model;

public class MKTag {

    private String name;
    private String mac;

    public MKTag(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName(){
        return name;
    }

    public String getMac(){
        return mac;
    }


}
