/*
 * Fetches a store details page over HTTP and pulls out the version text that follows a fixed
 * softwareVersion marker. One static method does the whole job: it builds the address from the
 * system property or the default, reads the page as UTF-8 lines, finds the marker and cuts at the
 * next tag. Every failure, from a bad status code to a network error, ends as null, and the
 * finally block disconnects the connection on every path.
 */
package com.pridalix.andlekim.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MarketVersionChecker {

    /**
     * The store's details address, to which the package id is appended. The system property lets
     * runs and tests point it at another store.
     */
    public static final String MARKET_URL_PROPERTY = "andlekim.market.url";
    public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=";

    private static final String VERSION_MARK = "itemprop=\"softwareVersion\">";

    /**
     * Reads the store's details page for the package and returns the version it lists, or null
     * when the page can't be read or lists none. Blocks: call it off the main thread.
     */
    public static String getMarketVersionFast(String packageName) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(System.getProperty(MARKET_URL_PROPERTY, MARKET_URL) + packageName);
            connection = (HttpURLConnection) url.openConnection();
            // Five-second connect and read limits stop a dead store from holding the calling
            // thread; a timeout is caught below and returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                page.append(line).append('\n');
            }
            reader.close();
            int start = page.indexOf(VERSION_MARK);
            if (start < 0) {
                return null;
            }
            start += VERSION_MARK.length();
            // The version runs from just after the marker to the next '<', or to the end of the
            // page if no '<' follows; for a page holding '>1.4.2 </span>' that gives '1.4.2' after
            // trim, and a blank result counts as no version.
            int end = page.indexOf("<", start);
            String version = page.substring(start, end < 0 ? page.length() : end).trim();
            return version.isEmpty() ? null : version;
        } catch (Exception e) {
            Logger.e("market version = " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
