package unnamed;

/**
 * The rows and variables that GoalSolver walks: variables live in cache.slots, from index 1 up to
 * variableCount, and a variable's rowIndex points into rows.
 */
final class LinearSystem {
    int variableCount = 1;
    final ConferenceSlots cache = new ConferenceSlots();
    final EquationRow[] rows = new EquationRow[32];

    EquationRow getRow(int index) {
        return rows[index];
    }
}
