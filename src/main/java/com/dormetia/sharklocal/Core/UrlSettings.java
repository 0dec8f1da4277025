package com.dormetia.sharklocal.Core;

/**
 * Paths on the local hub. Each is appended to the "intranet" preference, the hub's base address.
 */
public class UrlSettings {
    public static String login = "/login";
    public static String board3 = "/board3";
    public static String board4 = "/board4";
    public static String board5 = "/board5";
    public static String board6 = "/board6";
    public static String board7 = "/board7";
}
