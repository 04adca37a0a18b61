// Stand-in for the Facebook Android SDK's com.facebook.login.DefaultAudience.
package com.facebook.login;

public enum DefaultAudience { NONE, ONLY_ME, FRIENDS, EVERYONE }
