// Stand-in for the Google AdMob SDK (ads): an ad.
package com.google.ads;

public interface Ad {
}
