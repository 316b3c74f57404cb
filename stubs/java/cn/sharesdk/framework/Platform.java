/*
 * Stand-in for ShareSDK's Platform, a sign-in and share service that can't be had here: a named
 * platform, nothing more.
 */
package cn.sharesdk.framework;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
