/*
 * Groups an EquationRow pool, a SolverVariable pool and a fixed array of 32 SolverVariable slots.
 */
package unnamed;

public final class ConferenceSlots extends Object
{
  ObjectPools.Pool<EquationRow> pendingCalls = new ObjectPools.BasicPool<EquationRow>();
  ObjectPools.Pool<SolverVariable> lockedCalls = new ObjectPools.BasicPool<SolverVariable>();
  SolverVariable[] slots = new SolverVariable[32];
}
