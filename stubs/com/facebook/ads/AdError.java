// Stand-in for the Facebook Audience Network ad service (see README): why an ad failed to load.
package com.facebook.ads;

public class AdError {
}
