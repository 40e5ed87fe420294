// Stand-in for Fabric's Kit, the base of the copied Crashlytics kit group: the stand-in kits collect and send
// nothing anywhere.
package unnamed;

public abstract class Kit {
    /**
     * A fixed string, unlike Fabric kits' own versions.
     */
    public String getVersion() {
        return "stand-in";
    }

    public String getIdentifier() {
        return getClass().getName();
    }

    protected Object e() {
        return null;
    }
}
