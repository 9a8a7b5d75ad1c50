package unnamed;

import java.util.ArrayList;

/**
 * Pools of reusable objects, as ConferenceSlots keeps for rows and variables.
 */
final class ObjectPools {

    interface Pool<T> {
        /** A pooled object, or null when the pool is empty. */
        T acquire();

        /** False when the object is already in the pool. */
        boolean release(T instance);
    }

    static final class BasicPool<T> implements Pool<T> {
        private final ArrayList<T> free = new ArrayList<>();

        @Override
        public T acquire() {
            return free.isEmpty() ? null : free.remove(free.size() - 1);
        }

        @Override
        public boolean release(T instance) {
            if (free.contains(instance)) {
                return false;
            }
            return free.add(instance);
        }
    }
}
