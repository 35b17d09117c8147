/*
 * Holds the two fixed strings that the home screen's Share and Rate us buttons use.
 */
package com.quabelio.kidsabclearning;

/**
 * Texts of the home screen's Share and Rate us buttons. Share sends share_string followed by
 * package_name, and Rate us opens package_name, the app's store page.
 */
public class Helper {
    public static String share_string = "Turn your photos into pencil sketches with Sketch Photo: ";
    public static String package_name = "https://play.google.com/store/apps/details?id=com.quabelio.kidsabclearning";
}
