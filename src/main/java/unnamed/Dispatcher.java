/*
 * Collects property and set changes from an owning registrar, keeps them per receiver and per
 * sender, and hands them to each receiver on its chosen thread mode. Changes enter through
 * propertyChanged, added or removed. These record the change for every subscription whose event
 * types match the sender, deliver POSTING receivers at once and register this dispatcher with
 * DispatchScheduler for ASYNC and MAIN delivery. The same change then goes to every child
 * dispatcher with the original sender. All state is guarded by DispatchScheduler.lock; receivers
 * and children are held weakly.
 */
package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Manages an owner's subscribers, collects changes reported by the owner and
 * its children, and delivers them to the subscribers on their thread mode.
 */
public final class Dispatcher {

    /**
     * Pending changes for one receiver from one sender. Both parts are stamped when the record is
     * made and keep that stamp until flushPending removes the record once both are empty.
     */
    private static final class Registration {

        final MapChangeInfo mapChanges = new MapChangeInfo();
        final SetChangeInfo setChanges = new SetChangeInfo();

    }

    /**
     * Delivery settings of one receiver: its thread mode, the minimum age in milliseconds before a
     * non-POSTING delivery, and the sender classes it listens to.
     */
    private static final class Subscription {

        ThreadMode2 mode;
        long delayMillis;
        final Set<Class> eventTypes = new HashSet<>();

        /**
         * True when the sender is an instance of any listened type; an empty type set matches
         * nothing.
         */
        final boolean matches(Object o) {
            for (Class type : eventTypes) {
                if (type.isInstance(o)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * One snapshot queued under the lock and delivered after the collection pass.
     */
    private static final class PendingDelivery {

        ConferenceListener receiver;
        Registrar registrar;
        ChangeInfo changes;
    }

    /**
     * The owning registrar, used as the sender of every change this dispatcher reports itself.
     */
    private final Registrar subscriber;

    /**
     * Weak keys let a receiver that is no longer referenced disappear without an unsubscribe call.
     */
    private WeakHashMap<ConferenceListener, Subscription> subscriptions;
    /**
     * receiver to sender to pending changes; set to null when nothing is pending or the last
     * subscription goes.
     */
    private WeakHashMap<ConferenceListener, HashMap<Registrar, Registration>> registrations;

    /**
     * Children that receive every change reported here; weak keys, values unused.
     */
    private WeakHashMap<Dispatcher, Object> children;

    public Dispatcher(Registrar subscriber) {
        super();
        this.subscriber = subscriber;
    }

    /**
     * Both maps are created lazily and reset to null by unsubscribe and flushPending, so every
     * writer calls this first.
     */
    private void ensureMaps() {
        if (subscriptions == null) {
            subscriptions = new WeakHashMap<>();
        }
        if (registrations == null) {
            registrations = new WeakHashMap<>();
        }
    }

    /**
     * Finds or creates the record for a receiver and sender pair, creating maps on the way; it
     * never returns null.
     */
    private Registration getRegistration(ConferenceListener receiver, Registrar registrar) {
        ensureMaps();
        Registration result;
        HashMap<Registrar, Registration> byHandle = registrations.get(receiver);
        if (byHandle == null) {
            byHandle = new HashMap<>();
            registrations.put(receiver, byHandle);
        }
        result = byHandle.get(registrar);
        if (result == null) {
            result = new Registration();
            byHandle.put(registrar, result);
        }
        return result;
    }

    private SetChangeInfo getSetChanges(ConferenceListener receiver,
                                        Registrar registrar) {
        return getRegistration(receiver, registrar).setChanges;
    }

    private boolean isRegistered(ConferenceListener receiver) {
        synchronized (DispatchScheduler.lock) {
            return subscriptions != null
                    && subscriptions.containsKey(receiver);
        }
    }

    /**
     * A null registration counts as having no changes.
     */
    private static boolean hasChanges(Registration changes) {
        synchronized (DispatchScheduler.lock) {
            return changes != null
                    && (changes.mapChanges.hasChanges() || changes.setChanges
                    .hasChanges());
        }
    }

    private boolean hasPendingChangesFor(ConferenceListener receiver) {
        synchronized (DispatchScheduler.lock) {
            if (registrations == null) {
                return false;
            }
            HashMap<Registrar, Registration> byHandle = registrations
                    .get(receiver);
            if (byHandle != null) {
                for (Registration registration : byHandle.values()) {
                    if (hasChanges(registration)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Polled by DispatchScheduler to decide whether to keep this dispatcher; true if any receiver
     * holds a non-empty record from any sender.
     */
    final boolean hasPendingChanges() {
        synchronized (DispatchScheduler.lock) {
            if (registrations == null || registrations.isEmpty()) {
                return false;
            }
            for (ConferenceListener receiver : new HashSet<>(
                    registrations.keySet())) {
                if (hasPendingChangesFor(receiver)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The receiver listens to the generic type arguments of each of its supertypes that is
     * assignable to ConferenceListener, as reported by TypeHierarchy.
     */
    public final void subscribe(ConferenceListener receiver, ThreadMode2 threadMode,
                                long notifyDelayMs) {
        if (receiver != null) {
            synchronized (DispatchScheduler.lock) {
                // A second subscribe for the same receiver is ignored, so its mode and delay
                // change only after unsubscribing first.
                if (!isRegistered(receiver)) {
                    ensureMaps();
                    Subscription subscription = subscriptions.get(receiver);
                    if (subscription == null) {
                        subscription = new Subscription();
                        subscriptions.put(receiver, subscription);
                    }
                    subscription.mode = threadMode;
                    subscription.delayMillis = notifyDelayMs;
                    for (TypeHierarchy.TypeArguments type : TypeHierarchy
                            .getSupertypes(receiver.getClass())) {
                        if (ConferenceListener.class.isAssignableFrom(type.raw)) {
                            subscription.eventTypes.addAll(type.typeArgs);
                        }
                    }
                }   // else: cannot register twice
            }
        }
        // else: invalid parameter - no registration performed
    }

    /**
     * Drops the receiver's subscription and pending changes; once no subscription is left, both
     * maps are discarded entirely.
     */
    public final void unsubscribe(ConferenceListener receiver) {
        synchronized (DispatchScheduler.lock) {
            if (subscriptions != null) {
                subscriptions.remove(receiver);
            }
            if (registrations != null) {
                registrations.remove(receiver);
            }
            if (subscriptions != null && subscriptions.isEmpty()) {
                subscriptions = null;
                registrations = null;
            }
        }
    }

    /**
     * Runs with DispatchScheduler.lock held by the public entry points. With both maps null there
     * is no subscriber, so recording is skipped but children are still reached.
     */
    private void dispatchChange(Registrar sender, PropertyKey key, Object _old,
                                Object _new) {
        if (subscriptions != null || registrations != null) {
            ensureMaps();
            boolean changed = false;
            if (subscriptions.size() > 0) {
                // we need to examine the list of subscriptions to see if we should
                // register the change:
                for (ConferenceListener receiver : new HashSet<>(
                        subscriptions.keySet())) {
                    Subscription subscription = subscriptions.get(receiver);
                    if (subscription != null && subscription.matches(sender)) {
                        changed = true;
                        // Repeated changes of one key merge into a single entry that keeps the
                        // first old value and the latest new one.
                        MapChangeInfo changes = getRegistration(receiver, sender).mapChanges;
                        changes.putChange(key, _old, _new);
                    }
                }
            }
            // This POSTING delivery happens while the caller still holds DispatchScheduler.lock,
            // so POSTING receivers run under it.
            if (changed) {
                // deliver right away to POSTING subscribers
                flushPending(ThreadMode2.POSTING, 0L);
                // leave the rest to the DispatchScheduler
                DispatchScheduler.register(this);
            }   // else: these changes are not of interest
        }
        // Children record the change as coming from the original sender, so their own
        // subscriptions match against it, and the recursion reaches deeper descendants.
        if (children != null && !children.isEmpty()) {
            for (Dispatcher child : new HashSet<>(children.keySet())) {
                if (child != null) {
                    child.dispatchChange(sender, key, _old, _new);
                }
            }
        }
    }

    public final void propertyChanged(PropertyKey key, Object _old, Object _new) {
        synchronized (DispatchScheduler.lock) {
            dispatchChange(subscriber, key, _old, _new);
        }
    }

    /**
     * Reported as a change from UNSET to UNSET, so receivers learn that the key changed without
     * getting values.
     */
    public final void resetProperty(PropertyKey key) {
        synchronized (DispatchScheduler.lock) {
            propertyChanged(key, Properties.UNSET, Properties.UNSET);
        }
    }

    /**
     * Reports one change under the null key, which the HashMap in MapChangeInfo stores like any
     * other key.
     */
    public final void resetAll() {
        synchronized (DispatchScheduler.lock) {
            resetProperty(null);
        }
    }

    private void dispatchAdded(Registrar sender, Object item) {
        if (subscriptions != null || registrations != null) {
            ensureMaps();
            boolean changed = false;
            if (subscriptions.size() > 0) {
                // we need to examine the list of subscriptions to see if we should
                // register the change:
                for (ConferenceListener receiver : new HashSet<>(
                        subscriptions.keySet())) {
                    Subscription subscription = subscriptions.get(receiver);
                    if (subscription != null && subscription.matches(sender)) {
                        changed = true;
                        SetChangeInfo changes = getSetChanges(receiver, sender);
                        // Adding cancels a pending removal of the same item for this receiver and
                        // sender.
                        changes.markAdded(item);
                    }
                }
            }
            if (changed) {
                // deliver right away to POSTING subscribers
                flushPending(ThreadMode2.POSTING, 0L);
                // leave the rest to the DispatchScheduler
                DispatchScheduler.register(this);
            }   // else: these changes are not of interest
        }
        if (children != null && !children.isEmpty()) {
            for (Dispatcher child : new HashSet<>(children.keySet())) {
                if (child != null) {
                    child.dispatchAdded(sender, item);
                }
            }
        }
    }

    public final void added(Object item) {
        synchronized (DispatchScheduler.lock) {
            dispatchAdded(subscriber, item);
        }
    }

    private void dispatchRemoved(Registrar sender, Object item) {
        if (subscriptions != null || registrations != null) {
            ensureMaps();
            boolean changed = false;
            if (subscriptions.size() > 0) {
                // we need to examine the list of subscriptions to see if we should
                // register the change:
                for (ConferenceListener receiver : new HashSet<>(
                        subscriptions.keySet())) {
                    Subscription subscription = subscriptions.get(receiver);
                    if (subscription != null && subscription.matches(sender)) {
                        changed = true;
                        SetChangeInfo changes = getSetChanges(receiver, sender);
                        // Removal cancels a pending add of the same item.
                        changes.markRemoved(item);
                    }
                }
            }
            if (changed) {
                // deliver right away to POSTING subscribers
                flushPending(ThreadMode2.POSTING, 0L);
                // leave the rest to the DispatchScheduler
                DispatchScheduler.register(this);
            }   // else: these changes are not of interest
        }
        if (children != null && !children.isEmpty()) {
            for (Dispatcher child : new HashSet<>(children.keySet())) {
                if (child != null) {
                    child.dispatchRemoved(sender, item);
                }
            }
        }
    }

    public final void removed(Object item) {
        synchronized (DispatchScheduler.lock) {
            dispatchRemoved(subscriber, item);
        }
    }

    /**
     * Used for KeyedReceiver: one onPropertyChanged per changed key, with no values passed. Then
     * comes onRemoved for each removed item, before onAdded for each added item. Order within each
     * set follows HashSet iteration.
     */
    @SuppressWarnings("unchecked")
    private static void deliverChanges(ConferenceListener receiver,
                                       Registrar sender, ChangeInfo changes) {
        if (changes.hasChanges()) {
            if (changes instanceof MapChangeInfo) {
                for (Map.Entry<PropertyKey, MapChangeInfo.Change> change : ((MapChangeInfo) changes)
                        .entries()) {
                    PropertyKey key = change.getKey();
                    MapChangeInfo.Change value = change.getValue();
                    ((KeyedReceiver) receiver)
                            .onPropertyChanged(sender, key);
                }
            } else if (changes instanceof SetChangeInfo) {
                SetChangeInfo setChange = (SetChangeInfo) changes;
                Set<Object> removedListeners = setChange.getRemoved();
                for (Object o : removedListeners) {
                    ((KeyedReceiver) receiver).onRemoved(sender, o);
                }
                Set<Object> addedListeners = setChange.getAdded();
                for (Object o : addedListeners) {
                    ((KeyedReceiver) receiver).onAdded(sender, o);
                }
                Set<Object> changedListeners = setChange.getChanged();
                for (Object o : changedListeners) {

                }
            } else {
                throw new AssertionError("internal error");
            }
        }
    }

    /**
     * Queues a copy and clears the live record, so the receiver gets a stable snapshot and later
     * changes start from empty.
     */
    private void collectChange(List<PendingDelivery> queue,
                               ConferenceListener receiver, Registrar sender, ChangeInfo changes,
                               ThreadMode2 threadMode, long currentMillis) {
        if (subscriptions != null) {
            Subscription subscription = subscriptions.get(receiver);
            if (subscription != null) {
                // non-POSTING subscribers only get changes older than their delay
                if (threadMode != ThreadMode2.POSTING
                        && currentMillis < (changes.createdAt + subscription.delayMillis)) {
                    return;
                }
                PendingDelivery delivery = new PendingDelivery();
                delivery.receiver = receiver;
                delivery.registrar = sender;
                delivery.changes = changes.copy();
                queue.add(delivery);
                changes.clear();
            }
        }
    }

    /**
     * Works in two phases. Under the lock it gathers the due changes of receivers in this thread
     * mode and prunes empty records; afterwards it calls receivers from the queue.
     * DispatchScheduler reaches it without the lock, while the dispatch methods reach it with the
     * lock already held.
     */
    final void flushPending(ThreadMode2 threadMode, long currentTimeMillis) {
        // gather pending changes of the subscribers with the given thread mode:
        LinkedList<PendingDelivery> queue = new LinkedList<>();
        synchronized (DispatchScheduler.lock) {
            if (registrations == null || subscriptions == null) {
                return;
            }
            for (ConferenceListener receiver : new HashSet<>(
                    registrations.keySet())) {
                HashMap<Registrar, Registration> byHandle = registrations
                        .get(receiver);
                if (byHandle == null) {
                    continue;
                }
                Subscription subscription = subscriptions.get(receiver);
                // Receivers of other modes are left untouched for their own flush.
                if (subscription != null && subscription.mode == threadMode) {
                    for (Iterator<Map.Entry<Registrar, Registration>> itMap = byHandle
                            .entrySet().iterator(); itMap.hasNext(); ) {
                        Map.Entry<Registrar, Registration> registration = itMap
                                .next();
                        Registrar sender = registration.getKey();
                        Registration registeredChanges = registration
                                .getValue();
                        collectChange(queue, receiver, sender,
                                registeredChanges.mapChanges, threadMode,
                                currentTimeMillis);
                        collectChange(queue, receiver, sender,
                                registeredChanges.setChanges, threadMode,
                                currentTimeMillis);
                        // Records still holding changes that are not yet due stay for a later
                        // pass.
                        if (!hasChanges(registeredChanges)) {
                            itMap.remove();
                        }
                    }
                    if (byHandle.isEmpty()) {
                        registrations.remove(receiver);
                    }
                }
            }
            // With nothing pending for any receiver, the map is dropped and recreated by the next
            // recorded change.
            if (!hasPendingChanges()) {
                registrations = null;
            }
        }
        // after the synchronized block - deliver everything queued
        for (PendingDelivery delivery : queue) {
            ConferenceListener receiver = delivery.receiver;
            Registrar registrar = delivery.registrar;
            ChangeInfo changes = delivery.changes;
            // A BatchReceiver gets each map snapshot in one onMapChanged call and an onCleared
            // call for any set snapshot with changes. This check comes first, so a class
            // implementing both interfaces is treated as a BatchReceiver.
            if (BatchReceiver.class.isAssignableFrom(receiver.getClass())) {
                if (changes.hasChanges()) {
                    if (changes instanceof MapChangeInfo) {
                        ((BatchReceiver) receiver).onMapChanged(registrar, (MapChangeInfo) changes);
                    } else if (changes instanceof SetChangeInfo) {
                        ((BatchReceiver) receiver).onCleared();
                    } else {
                        throw new AssertionError("internal error");
                    }
                }
            } else if (KeyedReceiver.class.isAssignableFrom(receiver.getClass())) {
                deliverChanges(receiver, registrar, changes);
            } else {
                // Throws after earlier queued deliveries have run; later ones in the queue are not
                // delivered, and their live records were already cleared.
                throw new UnsupportedOperationException();
            }
        }
    }

    /**
     * Hands the collected changes to delivery now: POSTING receivers at once, the others through
     * the DispatchScheduler.
     */
    public final void flush() {
        // Registering even with nothing pending is harmless: the scheduler drops this dispatcher
        // on its next pass.
        flushPending(ThreadMode2.POSTING, 0L);
        DispatchScheduler.register(this);
    }

    /**
     * Held weakly, so a child must be referenced elsewhere to keep receiving changes.
     */
    public final void addChild(Dispatcher child) {
        synchronized (DispatchScheduler.lock) {
            if (children == null) {
                children = new WeakHashMap<>();
            }
            children.put(child, null);
        }
    }

    public final void removeChild(Dispatcher child) {
        synchronized (DispatchScheduler.lock) {
            if (children != null) {
                children.remove(child);
                if (children.isEmpty()) {
                    children = null;
                }
            }
        }
    }

    /**
     * Checks direct children by identity first, then searches each child's descendants depth
     * first.
     */
    public final boolean hasChildSubscriber(Registrar subscriber) {
        synchronized (DispatchScheduler.lock) {
            if (children == null || children.isEmpty()) {
                return false;
            }
            HashSet<Dispatcher> cchildren = new HashSet<>(children.keySet());
            for (Dispatcher d : cchildren) {
                if (d == null) {
                    continue;
                }
                if (d.subscriber == subscriber) {
                    return true;
                }
            }
            for (Dispatcher d : cchildren) {
                if (d == null) {
                    continue;
                }
                if (d.hasChildSubscriber(subscriber)) {
                    return true;
                }
            }
            return false;
        }
    }
}
