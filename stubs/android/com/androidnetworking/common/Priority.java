/*
 * Stand-in for Fast Android Networking's com.androidnetworking.common.Priority (the library is served
 * by no registry). Written from the app's calls; requests run in the order OkHttp's dispatcher takes them.
 */
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
