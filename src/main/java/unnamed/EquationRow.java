/*
 * Holds one linear equation, variable = constant + sum of coefficient × var, with its terms kept
 * in a VariableTable. Each init method sets the constant and adds coefficients for one kind of
 * relation and returns this so calls can be chained. Terms are added, not replaced, so an init on
 * a row that already has terms adds to them. setVariable later picks the variable the row is
 * solved for and rescales the rest; updateFromRow and syncWithTable pass the work to the table.
 */
package unnamed;

public final class EquationRow {
    /**
     * Variable the row is solved for; when null, toString prints 0 on the left side.
     */
    SolverVariable variable = null;
    float constant = 0;
    boolean isSlack = false;
    boolean isUnrestricted = false;
    /**
     * Created with this row as owner and the shared cache passed in by the constructor.
     */
    final VariableTable variables;

    public EquationRow(ConferenceSlots forCache) {
        this.variables = new VariableTable(this, forCache);
    }

    final void syncWithTable() {
        this.variables.syncRow(this);
    }

    @Override
    public final String toString() {
        String s = "";
        if (this.variable == null) {
            s = s + "0";
        } else {
            s = s + this.variable;
        }

        s = s + " = ";
        boolean addedVariable = false;
        if (this.constant != 0.0F) {
            s = s + this.constant;
            addedVariable = true;
        }

        int length = this.variables.size;

        for (int i = 0; i < length; ++i) {
            SolverVariable variable = this.variables.getVariable(i);
            // Empty slots in the table hold null and are skipped.
            if (variable != null) {
                float amount = this.variables.getVariableValue(i);
                String name = variable.toString();
                if (!addedVariable) {
                    if (amount < 0.0F) {
                        s = s + "- ";
                        amount *= -1.0F;
                    }
                } else if (amount > 0.0F) {
                    s = s + " + ";
                } else {
                    s = s + " - ";
                    amount *= -1.0F;
                }

                if (amount == 1.0F) {
                    s = s + name;
                } else {
                    s = s + amount + " " + name;
                }

                addedVariable = true;
            }
        }

        // A row with neither a constant nor any term prints "= 0.0" on the right.
        if (!addedVariable) {
            s = s + "0.0";
        }

        return s;
    }

    /**
     * The sign is moved onto the coefficient so the constant stays non-negative: value 7 gives
     * constant 7 and coefficient -1, value -7 gives constant 7 and coefficient +1.
     */
    public final EquationRow initWithConstant(SolverVariable variable, int value) {
        if (value < 0) {
            this.constant = (float)(value * -1);
            this.variables.addVariable(variable, 1.0F);
        } else {
            this.constant = (float)value;
            this.variables.addVariable(variable, -1.0F);
        }

        return this;
    }

    public final EquationRow initEquality(SolverVariable var1, SolverVariable var2, int margin) {
        boolean reverse = false;
        // A negative margin is made positive and every coefficient is flipped; e.g. margin -4
        // gives constant 4, var1 +1 and var2 -1. A zero margin leaves the constant as it was.
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                reverse = true;
            }

            this.constant = (float)margin;
        }

        if (!reverse) {
            this.variables.addVariable(var1, -1.0F);
            this.variables.addVariable(var2, 1.0F);
        } else {
            this.variables.addVariable(var1, 1.0F);
            this.variables.addVariable(var2, -1.0F);
        }

        return this;
    }

    /**
     * Same sign rule as initEquality, with var3 taking the same sign as var2.
     */
    public final EquationRow initThreeVariables(SolverVariable var1, SolverVariable var2, SolverVariable var3, int margin) {
        boolean reverse = false;
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                reverse = true;
            }

            this.constant = margin;
        }

        if (!reverse) {
            this.variables.addVariable(var1, -1.0F);
            this.variables.addVariable(var2, 1.0F);
            this.variables.addVariable(var3, 1.0F);
        } else {
            this.variables.addVariable(var1, 1.0F);
            this.variables.addVariable(var2, -1.0F);
            this.variables.addVariable(var3, -1.0F);
        }

        return this;
    }

    /**
     * Same sign rule as initEquality, but var3 takes the sign opposite to var2.
     */
    public final EquationRow initThreeVariablesAlt(SolverVariable var1, SolverVariable var2, SolverVariable var3, int margin) {
        boolean reverse = false;
        if (margin != 0) {
            if (margin < 0) {
                margin *= -1;
                reverse = true;
            }

            this.constant = margin;
        }

        if (!reverse) {
            this.variables.addVariable(var1, -1.0F);
            this.variables.addVariable(var2, 1.0F);
            this.variables.addVariable(var3, -1.0F);
        } else {
            this.variables.addVariable(var1, 1.0F);
            this.variables.addVariable(var2, -1.0F);
            this.variables.addVariable(var3, 1.0F);
        }

        return this;
    }

    public final EquationRow initRatio(float ratio, float t1, float t2, SolverVariable var1, int m1, SolverVariable var2, int m2, SolverVariable var3, int m3, SolverVariable var4, int m4) {
        // The unit-coefficient branch also keeps the division below from running with t1 = 0.
        if (t1 == 0.0F || ratio == t2) {
            this.constant = (float)(-m1 - m2 + m3 + m4);
            this.variables.addVariable(var1, 1.0F);
            this.variables.addVariable(var2, -1.0F);
            this.variables.addVariable(var4, 1.0F);
            this.variables.addVariable(var3, -1.0F);
        } else {
            float p = ratio / t1;
            float q = t2 / t1;
            // q works out to ratio / t2: ratio 2, t1 4, t2 1 give p = 0.5 and t2/t1 = 0.25, so q =
            // 2, and the constant is -m1 - m2 + 2·m3 + 2·m4.
            q = p / q;
            this.constant = (float)(-m1 - m2) + (float) m3 * q + (float) m4 * q;
            this.variables.addVariable(var1, 1.0F);
            this.variables.addVariable(var2, -1.0F);
            this.variables.addVariable(var4, q);
            this.variables.addVariable(var3, -q);
        }

        return this;
    }

    final EquationRow initSplit(SolverVariable var1, SolverVariable var2, int m1, float bias, SolverVariable var3, SolverVariable var4, int m2) {
        // When both pairs share a middle variable, the row becomes var1 + var4 - 2·var2 with no
        // constant.
        if (var2 == var3) {
            this.variables.addVariable(var1, 1.0F);
            this.variables.addVariable(var4, 1.0F);
            this.variables.addVariable(var2, -2.0F);
        } else if (bias == 0.5F) {
            this.variables.addVariable(var1, 1.0F);
            this.variables.addVariable(var2, -1.0F);
            this.variables.addVariable(var3, -1.0F);
            this.variables.addVariable(var4, 1.0F);
            // The constant is set only when a margin is positive, so two zero margins leave it
            // unchanged.
            if (m1 > 0 || m2 > 0) {
                this.constant = (float)(-m1 + m2);
            }
        } else if (bias <= 0.0F) {
            this.variables.addVariable(var1, -1.0F);
            this.variables.addVariable(var2, 1.0F);
            this.constant = (float)m1;
        } else if (bias >= 1.0F) {
            this.variables.addVariable(var3, -1.0F);
            this.variables.addVariable(var4, 1.0F);
            this.constant = (float)m2;
        } else {
            // Pairs are weighted by 1 - bias and bias; e.g. bias 0.25, m1 8, m2 4 gives constant
            // -8·0.75 + 4·0.25 = -5.
            this.variables.addVariable(var1, 1.0F * (1.0F - bias));
            this.variables.addVariable(var2, -1.0F * (1.0F - bias));
            this.variables.addVariable(var3, -1.0F * bias);
            this.variables.addVariable(var4, 1.0F * bias);
            if (m1 > 0 || m2 > 0) {
                this.constant = (float)(-m1) * (1.0F - bias) + (float)m2 * bias;
            }
        }

        return this;
    }

    public final EquationRow initDifference(SolverVariable var1, SolverVariable var2) {
        this.variables.addVariable(var1, 1.0F);
        this.variables.addVariable(var2, -1.0F);
        return this;
    }

    public final EquationRow initWeightedDifference(SolverVariable a, SolverVariable b, SolverVariable diff1, SolverVariable diff2, float weight) {
        this.variables.addVariable(a, -1.0F);
        this.variables.addVariable(b, 1.0F);
        this.variables.addVariable(diff1, weight);
        this.variables.addVariable(diff2, -weight);
        return this;
    }

    /**
     * Returns true whatever the table does.
     */
    final boolean updateFromRow(EquationRow row) {
        this.variables.updateFromRow(this, row);
        return true;
    }

    final void setVariable(SolverVariable v) {
        if (this.variable != null) {
            // The old variable goes back into the table as a -1 term before v takes its place.
            this.variables.addVariable(this.variable, -1.0F);
            this.variable = null;
        }

        // Example: with v's coefficient at -2 and constant 6, amount is 2, so the constant becomes
        // 3 and the table is normalised by 2; a coefficient of -1 needs no rescaling.
        float amount = this.variables.getCoefficient(v) * -1.0F;
        this.variable = v;
        // v now owns the row, so its term leaves the table.
        this.syncWithTable();
        if (amount != 1.0F) {
            this.constant /= amount;
            this.variables.normalize(amount);
        }

    }
}
