// Stand-in for the MoPub SDK's Networking: the stand-ins reach no ad network, so there is no connection to switch.
package com.mopub.network;

public class Networking {
    public static void useHttps(boolean useHttps) {
    }
}
