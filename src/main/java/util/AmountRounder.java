package util;

/** Amount rounding and the few values that screens share in memory. */
public final class AmountRounder {

    private AmountRounder() {
    }

    // ---- G2: payment ----

    // ---- end G2 ----

    // ---- G4: notifications ----

    // ---- end G4 ----

    // ---- G5: account ----

    // ---- end G5 ----
}
