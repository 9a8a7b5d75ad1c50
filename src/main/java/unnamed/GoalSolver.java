/*
 * Collects the error variables of a linear system as goals and spreads each goal's six-slot weight
 * vector onto the variables of the row that defines it.
 */
package unnamed;

import java.util.ArrayList;

public final class GoalSolver {
	ArrayList<SolverVariable> goals;
	
	public GoalSolver() {
		goals = new ArrayList<>();
	}
	
	final void updateGoals(LinearSystem linearSystem) {
		goals.clear();
		
		// Slot 0 is skipped. Every other variable is reset to a unit vector at its valueIndex,
		// which must lie in 0..5.
		for (int i = 1; i < linearSystem.variableCount; i++) {
			SolverVariable var = linearSystem.cache.slots[i];
			
			for (int j = 0; j < 6; j++) {
				var.values[j] = 0.0F;
			}
			
			var.values[var.valueIndex] = 1.0F;
			
			if (var.type == SolverVariable.Type.ERROR) {
				goals.add(var);
			}
		}
		
		int size = goals.size();
		
		// size is taken before expansion, so variables appended below receive values but are not
		// expanded in this pass. After spreading, a goal that has a row gets its own vector
		// zeroed.
		for (int i = 0; i < size; i++) {
			SolverVariable goal = goals.get(i);

			if (goal.rowIndex != -1) {
				EquationRow arrayRow = linearSystem.getRow(goal.rowIndex);
				VariableTable variableTable = arrayRow.variables;
				int variableQuant = variableTable.size;

				for (int m = 0; m < variableQuant; m++) {
					SolverVariable var = variableTable.getVariable(m);
					if (var == null) {
						continue;
					}
					float weight = variableTable.getVariableValue(m);
					for (int t = 0; t < 6; t++) {
						var.values[t] += goal.values[t] * weight;
					}

					if (!goals.contains(var)) {
						goals.add(var);
					}
				}

				for (int j = 0; j < 6; j++) {
					goal.values[j] = 0.0F;
				}
			}
		}

	}
	
	@Override
	public final String toString() {
		int size = goals.size();
		String s = "Goal: ";

		for (int i = 0; i < size; i++) {
			s += goals.get(i).getName();
		}

		return s;
	}
}
