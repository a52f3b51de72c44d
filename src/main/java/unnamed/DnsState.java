package unnamed;

/** The steps an mDNS host or task goes through: probing, announcing, then announced. */
public enum DnsState {
    PROBING_1(Phase.probing), PROBING_2(Phase.probing), PROBING_3(Phase.probing),
    ANNOUNCING_1(Phase.announcing), ANNOUNCING_2(Phase.announcing), ANNOUNCED(Phase.announced);

    public enum Phase {
        probing, announcing, announced
    }

    public final Phase phase;

    DnsState(Phase phase) {
        this.phase = phase;
    }

    /** The next step; announced stays announced. */
    public DnsState advance() {
        return this == ANNOUNCED ? ANNOUNCED : values()[ordinal() + 1];
    }
}
