/*
 * Passes MainActivity7, UrlConstant.IP, an array of five site addresses and one further address to
 * the constructor of the inherited MainActivity7Tests.
 */
package com.obnelia.hgy;

import com.obnelia.stubs.MainActivity7Tests;

public class MainActivity7Test extends MainActivity7Tests {

    public MainActivity7Test() {
        super(MainActivity7.class, UrlConstant.IP, new String[]{"https://portal.example/index", "https://portal.example/activity",
                "http://second-site.example:8080/", "https://portal.example/login", "http://third-site.example"},
                "https://external-site.example/");
    }
}
