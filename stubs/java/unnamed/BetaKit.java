// Stand-in for Fabric's Beta kit inside Crashlytics: it collects and sends nothing anywhere.
package unnamed;

public class BetaKit extends Kit {
}
