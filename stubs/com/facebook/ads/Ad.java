// Stand-in for the Facebook Audience Network ad service (see README): an ad that was requested.
package com.facebook.ads;

public interface Ad {
}
