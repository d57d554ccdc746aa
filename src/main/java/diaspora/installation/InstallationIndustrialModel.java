/*
 * Keeps the industrial section's factories in a copy-on-write list. setFactories replaces its
 * contents, and getFactories exposes a read-only view of that same live list.
 */
package diaspora.installation;

import diaspora.installation.factory.Factory;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The industrial section. Its built modules are shared out among the factories.
 */
public class InstallationIndustrialModel extends InstallationModuleModel {

    private final List<Factory> factories = new CopyOnWriteArrayList<Factory>();

    public List<Factory> getFactories() {
        return Collections.unmodifiableList(factories);
    }

    public void setFactories(List<Factory> factories) {
        this.factories.clear();
        // Unlike setEquipment, this copies null entries in as well.
        this.factories.addAll(factories);
    }
}
