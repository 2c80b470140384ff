package com.brivato.CustomWebView;

import android.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The pending URL-loading decisions, one lock per navigation that waits for one. */
public class UrlLoadingGate {
    public static final LockTable locks = new LockTable();

    public static class LockTable {
        public enum Decision { UNDECIDED, SHOULD_OVERRIDE, DO_NOT_OVERRIDE }

        private final AtomicInteger nextId = new AtomicInteger();
        private final Map<Integer, AtomicReference<Decision>> table = new ConcurrentHashMap<>();

        /** A new id and its decision, undecided until one is recorded. */
        public Pair<Integer, AtomicReference<Decision>> newLock() {
            int id = nextId.incrementAndGet();
            AtomicReference<Decision> decision = new AtomicReference<>(Decision.UNDECIDED);
            table.put(id, decision);
            return new Pair<>(id, decision);
        }

        public void removeLock(int id) {
            table.remove(id);
        }
    }
}
