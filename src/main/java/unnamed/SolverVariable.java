package unnamed;

/**
 * A variable of the linear system: the row that defines it (-1 for none) and six goal values with
 * one of them, valueIndex, set by GoalSolver.
 */
final class SolverVariable {
    enum Type { ERROR }

    String name;
    Type type;
    int rowIndex = -1;
    int valueIndex;
    final float[] values = new float[6];

    String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
