// Stand-in for the crash-reporting kit (not rebuilt here): a plain object that reports nothing.
package com.crashlytics.android;

/**
 * No members here, while the real class offers static logging calls.
 */
public class Crashlytics {
}
