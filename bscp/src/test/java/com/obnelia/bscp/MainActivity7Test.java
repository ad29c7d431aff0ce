/*
 * Runs the shared MainActivity7Tests suite on MainActivity7, with UrlConstant.IP, five URLs and
 * one further URL.
 */
package com.obnelia.bscp;

import com.obnelia.stubs.MainActivity7Tests;

public class MainActivity7Test extends MainActivity7Tests {

    public MainActivity7Test() {
        super(MainActivity7.class, UrlConstant.IP, new String[]{"https://site-a.example/index", "https://site-a.example/activity",
                "http://site-b.example:8080/", "https://site-a.example/login", "http://site-c.example"}, "https://site-d.example/");
    }
}
