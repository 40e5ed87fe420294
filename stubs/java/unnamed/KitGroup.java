// Stand-in for Fabric's KitGroup (a kit made of other kits), which the copied Crashlytics implements.
package unnamed;

import java.util.Collection;

public interface KitGroup {
    Collection<? extends Kit> c();
}
