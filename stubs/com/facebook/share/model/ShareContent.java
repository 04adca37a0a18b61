// Stand-in for the Facebook Android SDK's com.facebook.share.model.ShareContent (value holder).
package com.facebook.share.model;

public abstract class ShareContent {
}
