// Stand-in for Fabric's Core kit inside Crashlytics: it collects and sends nothing anywhere.
package unnamed;

public class CoreKit extends Kit {
}
