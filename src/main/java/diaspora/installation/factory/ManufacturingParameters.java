/*
 * Recipe for one manufactured freight type: its complexity, the number of units one batch
 * produces, and the items one batch consumes. equals and compareTo look only at the freight type,
 * so two recipes for the same type match whatever their numbers are.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightType;
import diaspora.freight.ManifestItem;

import java.util.LinkedList;
import java.util.List;

public class ManufacturingParameters implements Comparable<ManufacturingParameters> {

    private final FreightType type;

    private final int complexity;

    private final long batchOutput;

    private final List<ManifestItem> batchConstituents;

    public ManufacturingParameters(FreightType type) {
        // Defaults to complexity 1, one unit per batch and no constituents.
        this(type, 1, 1);
    }

    public ManufacturingParameters(FreightType type, int complexity, long batchOutput, ManifestItem... items) {
        this.type = type;
        this.complexity = complexity;
        this.batchOutput = batchOutput;
        this.batchConstituents = new LinkedList<ManifestItem>();
        // The varargs items are copied in their given order into a list that this instance owns,
        // and the getter returns that same list.
        for (ManifestItem item : items) {
            batchConstituents.add(item);
        }
    }

    public FreightType getType() {
        return type;
    }

    public List<ManifestItem> getBatchConstituents() {
        return batchConstituents;
    }

    public long getBatchOutput() {
        return batchOutput;
    }

    public int getComplexity() {
        return complexity;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof ManufacturingParameters) {
            // Freight types are enum constants, so comparing them with == is enough.
            return ((ManufacturingParameters) obj).type == type;
        }
        return false;
    }

    @Override
    public int compareTo(ManufacturingParameters other) {
        // A null argument sorts before any instance, and otherwise the order follows the freight
        // type's declaration order.
        if (other == null) {
            return 1;
        }
        return type.compareTo(other.type);
    }
}
