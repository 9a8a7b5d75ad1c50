/*
 * Queues pending video window changes, either a local preview area or a remote decoder window for
 * one label, and applies them first in, first out when execDecoder() is given a call and a screen
 * budget. Items built between beginTransaction() and endTransaction() carry that transaction's
 * number and are held back while it stays open. Adding a remote item may first replace or cancel a
 * queued one. Executed remote items record in currentWindows which labels are applied on the
 * current call, and that record in turn blocks replacing or cancelling those labels.
 */
package org.linphone.core;

import android.graphics.Rect;
import android.util.SparseArray;

import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import unnamed.Logger;

public abstract class TvDecoderParams
{
    /**
     * Guards inTransaction and currentTransaction; code holding the queue lock takes it first and
     * this lock second.
     */
    private static final Object transactionLock = new Object();
    private static boolean inTransaction = false;
    private static int currentTransaction = 0;

    /**
     * Maps each label to the rectangle last applied on currentCall, with null meaning the label
     * was unset.
     */
    private static final SparseArray<Rect> currentWindows = new SparseArray<>();
    private static final LinkedBlockingQueue<TvDecoderParams> tvDecoderParamsQueue = new LinkedBlockingQueue<>();
    private int transaction = -1;
    private static LinphoneCall currentCall;

    /**
     * Private, so only the nested subclasses extend it; an item built inside an open transaction
     * is stamped with its number, otherwise transaction stays -1.
     */
    private TvDecoderParams()
    {
        synchronized (transactionLock) {
            if(inTransaction)
                transaction = currentTransaction;
        }
    }

    /**
     * Each transaction gets a new number, so items stamped by earlier ones are no longer held
     * back.
     */
    public static void beginTransaction()
    {
        synchronized (transactionLock) {
            Logger.verbose();
            inTransaction = true;
            currentTransaction++;
        }
    }
    /**
     * The counter is kept, but with inTransaction false no item is held, whatever its stamp.
     */
    public static void endTransaction()
    {
        synchronized (transactionLock) {
            Logger.verbose();
            inTransaction = false;
        }
    }

    boolean isReplacement(TvDecoderParams newItem)
    {
        return false;
    }

    boolean isUndo(TvDecoderParams newItem)
    {
        return false;
    }

    public static void execDecoder(LinphoneCore lc, LinphoneCall call, int screenNumbers)
    {
        // Takes at most screenNumbers items from the head and stops at the first item of the open
        // transaction, so the items behind it wait too. E.g. queue [A(-1), B(3), C(-1)] in
        // transaction 3 with 5 screens runs only A. exec runs after the queue lock is released.
        if(tvDecoderParamsQueue.size() == 0)
            return;
        LinkedList<TvDecoderParams> list = new LinkedList<>();
        synchronized (tvDecoderParamsQueue) {
            TvDecoderParams tmp;
            while (screenNumbers > 0 && (tmp = tvDecoderParamsQueue.peek()) != null) {
                synchronized (transactionLock) {
                    if (inTransaction &&
                        tmp.transaction == currentTransaction) {
                        Logger.verbose("inTransaction");
                        break;
                    }
                }
                list.add(tvDecoderParamsQueue.poll());
                screenNumbers--;
            }
        }
        for (TvDecoderParams item : list)
            item.exec(lc, call);
    }
    abstract void exec(LinphoneCore lc, LinphoneCall call);

    static void addRemoteDecoderParams(boolean isP2P,
                                       int label,
                                       int wincap,
                                       Rect rect,
                                       int memberid)
    {
        // Scans oldest first and acts on the first match only. A replaced item is removed and the
        // new one appended at the tail; an undone item is removed and the new one dropped. E.g. a
        // queued set for label 2, member 7, then an unset for label 2 with member -1 before label
        // 2 is applied: both vanish.
        synchronized (tvDecoderParamsQueue) {
            RemoteDecoderParams item = new RemoteDecoderParams(isP2P, label, wincap, rect, memberid);
            boolean add = true;
            for (TvDecoderParams i : tvDecoderParamsQueue) {
                if (i.isReplacement(item)) {
                    tvDecoderParamsQueue.remove(i);
                    Logger.debug("replace", i);
                    break;
                } else if(i.isUndo(item))
                {
                    tvDecoderParamsQueue.remove(i);
                    Logger.debug("undo", i);
                    add = false;
                    break;
                }
            }
            if(add)
                tvDecoderParamsQueue.add(item);
        }
    }
    static void addLocalDecoderParams(Rect rect)
    {
        synchronized (tvDecoderParamsQueue) {
            // Local items skip the replace and undo checks and are always appended.
            tvDecoderParamsQueue.add(new LocalDecoderParams(rect));
        }
    }

    private static class LocalDecoderParams extends TvDecoderParams
    {
        final Rect rect;

        LocalDecoderParams(Rect t)
        {
            // Copies the rectangle, so later changes by the caller do not reach the queued item; a
            // null rect applies a zero area.
            rect = (t != null) ?  new Rect(t) : null;
        }

        @Override
        public void exec(LinphoneCore lc, LinphoneCall call)
        {
            if(lc != null) {
                if(rect != null)
                    lc.setLocalWinArea(rect.left, rect.top, rect.width(), rect.height());
                else
                    lc.setLocalWinArea(0, 0, 0, 0);
            }
        }
    }

    private static class RemoteDecoderParams extends TvDecoderParams
    {
        final boolean isP2P;
        final int label;
        final int wincap;
        final Rect rect;
        final int memberid;

        RemoteDecoderParams(boolean isP2P, int label, int wincap, Rect rect, int memberid)
        {
            this.isP2P = isP2P;
            this.label = label;
            this.wincap = wincap;
            this.rect = (rect != null) ? new Rect(rect) : null;
            this.memberid = memberid;
        }

        @Override
        public String toString()
        {
            return String.format(Locale.getDefault(), "label=%d, cap=%d, rect=%s, mid=%d", label, wincap, rect, memberid);
        }

        @Override
        public void exec(LinphoneCore lc, LinphoneCall call) {
            // A different call, null included, clears the recorded labels before anything is
            // applied.
            synchronized (currentWindows) {
                if(call != currentCall)
                {
                    currentWindows.clear();
                    currentCall = call;
                }
            }
            if(call != null) {
                if (rect != null) {
                    call.setDecoderWindow(isP2P, label, wincap, rect.left, rect.top, rect.width(), rect.height(), memberid);
                } else {
                    call.unSetDecoderWin(isP2P, label);
                }
                synchronized (currentWindows) {
                    // Records the label on unset too, storing null, so hasSetCurrentLabel() turns
                    // false again.
                    currentWindows.put(label, rect);
                }
            }
        }

        private boolean isSet()
        {
            return rect != null;
        }

        private boolean hasSetCurrentLabel() //已经设置了这一路
        {
            synchronized (currentWindows) {
                return currentWindows.get(label) != null;
            }
        }

        // 同一label路的同类操作被新操作替换
        @Override
        boolean isReplacement(TvDecoderParams newItem)
        {
            // Needs the same set or unset kind, member and label, and the label not yet applied on
            // the current call.
            if(newItem instanceof RemoteDecoderParams)
            {
                RemoteDecoderParams item = (RemoteDecoderParams)newItem;
                return this.isSet() == item.isSet() &&
                        this.memberid == item.memberid &&
                        this.label == item.label &&
                        !hasSetCurrentLabel();
            }
            return false;
        }

        @Override
        //undo其他路回
        boolean isUndo(TvDecoderParams newItem)
        {
            if(newItem instanceof RemoteDecoderParams)
            {
                RemoteDecoderParams item = (RemoteDecoderParams)newItem;
                // Cancels a queued set by a later unset of the same label; a negative memberid in
                // the unset matches any member, and an applied label is left alone.
                return this.isSet() && !item.isSet() &&
                        (this.memberid == item.memberid ||
                        (item.memberid < 0)) &&
                        this.label == item.label &&
                        !hasSetCurrentLabel();
            }
            return false;
        }
    }
}
