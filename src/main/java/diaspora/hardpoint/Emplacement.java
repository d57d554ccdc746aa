/*
 * Records one weapon emplacement as immutable values. It derives its volume and base impact from
 * the count and points per weapon.
 */
package diaspora.hardpoint;

/**
 * count weapons of one type, each of individualPoints. Volume and base impact are both
 * count × individualPoints: 4 × 30 gives 120.
 */
public class Emplacement {

    private final EmplacementType type;

    private final int count;

    private final int individualPoints;

    public Emplacement(EmplacementType type, int count, int individualPoints) {
        this.type = type;
        this.count = count;
        this.individualPoints = individualPoints;
    }

    public EmplacementType getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public int getIndividualPoints() {
        return individualPoints;
    }

    public long getVolume() {
        // Widened to long before multiplying, so large values do not overflow int: 100000 × 30000
        // is 3000000000, beyond the int range.
        return (long) count * individualPoints;
    }

    public long getBaseImpact() {
        return (long) count * individualPoints;
    }

    @Override
    public String toString() {
        // For example "4 x Anti-matter (30)", using the type's description.
        return count + " x " + type + " (" + individualPoints + ")";
    }
}
