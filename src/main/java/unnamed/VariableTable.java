package unnamed;

import java.util.ArrayList;

/**
 * The terms of one EquationRow: each variable once, with its coefficient, in the order added. A
 * coefficient that reaches zero drops its term.
 */
final class VariableTable {
    private static final float EPSILON = 0.001F;

    private final ArrayList<SolverVariable> keys = new ArrayList<>();
    private final ArrayList<Float> amounts = new ArrayList<>();
    int size = 0;

    VariableTable(EquationRow row, ConferenceSlots cache) {
    }

    SolverVariable getVariable(int index) {
        return index < size ? keys.get(index) : null;
    }

    float getVariableValue(int index) {
        return index < size ? amounts.get(index) : 0F;
    }

    float getCoefficient(SolverVariable variable) {
        int index = keys.indexOf(variable);
        return index < 0 ? 0F : amounts.get(index);
    }

    /** Adds amount to the variable's coefficient; a coefficient that reaches zero drops its term. */
    void addVariable(SolverVariable variable, float amount) {
        int index = keys.indexOf(variable);
        if (index < 0) {
            index = keys.size();
            keys.add(variable);
            amounts.add(0F);
        }
        amounts.set(index, amounts.get(index) + amount);
        if (Math.abs(amounts.get(index)) < EPSILON) {
            keys.remove(index);
            amounts.remove(index);
        }
        size = keys.size();
    }

    /** Divides every coefficient by amount. */
    void normalize(float amount) {
        for (int i = 0; i < size; i++) {
            amounts.set(i, amounts.get(i) / amount);
        }
    }

    /** Drops the terms whose coefficient is (close to) zero, and the row's own variable. */
    void syncRow(EquationRow owner) {
        for (int i = keys.size() - 1; i >= 0; i--) {
            if (Math.abs(amounts.get(i)) < EPSILON || keys.get(i) == owner.variable) {
                keys.remove(i);
                amounts.remove(i);
            }
        }
        size = keys.size();
    }

    /** Replaces definition.variable in self's terms by the terms that define it. */
    void updateFromRow(EquationRow self, EquationRow definition) {
        float amount = getCoefficient(definition.variable);
        if (amount == 0F) {
            return;
        }
        int index = keys.indexOf(definition.variable);
        keys.remove(index);
        amounts.remove(index);
        size = keys.size();
        for (int i = 0; i < definition.variables.size; i++) {
            addVariable(definition.variables.getVariable(i), definition.variables.getVariableValue(i) * amount);
        }
        self.constant += definition.constant * amount;
    }
}
