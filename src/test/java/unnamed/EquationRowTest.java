package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class EquationRowTest {

    @Test
    public void pivotingTakesTheNewOwnerOutOfTheTableAndPutsTheOldOneBack() {
        SolverVariable x = variable("x");
        SolverVariable y = variable("y");
        // 0 = 6 + x - 2y
        EquationRow row = new EquationRow(new ConferenceSlots()).initDifference(x, y);
        row.variables.addVariable(y, -1F);
        row.constant = 6;

        row.setVariable(y);
        // y = 3 + 0.5x
        assertSame(y, row.variable);
        assertEquals(0F, row.variables.getCoefficient(y), 0F);
        assertEquals(0.5F, row.variables.getCoefficient(x), 0.0001F);
        assertEquals(3F, row.constant, 0.0001F);

        row.setVariable(x);
        // x = -6 + 2y
        assertSame(x, row.variable);
        assertEquals(0F, row.variables.getCoefficient(x), 0F);
        assertEquals(2F, row.variables.getCoefficient(y), 0.0001F);
        assertEquals(-6F, row.constant, 0.0001F);
    }

    private static SolverVariable variable(String name) {
        SolverVariable v = new SolverVariable();
        v.name = name;
        return v;
    }
}
