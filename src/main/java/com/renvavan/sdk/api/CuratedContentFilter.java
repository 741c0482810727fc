/*
 * Setters that narrow which curated content is drawn, using activity names, difficulty levels, a
 * select flag, and id lists for line adventures, point adventures, pistes and lifts. Callers get
 * an instance from Content.getCuratedContentFilter. The nested CppProxy forwards each list or flag
 * with its native handle and caches nothing in Java, so filter state is held natively.
 */
package com.renvavan.sdk.api;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Used to filter curated content being rendered.
 */
public abstract class CuratedContentFilter {

    public abstract void setActivityFilter(ArrayList<String> activities);

    /**
     * Difficulties travel as lists of boxed Integer and ids as lists of boxed Long; the generic
     * types make mixing them up a compile-time error.
     */
    public abstract void setAdventureFilterByDifficulty(ArrayList<Integer> difficulties);

    /**
     * Takes a boxed Boolean rather than a primitive, so null can be passed as well as true and
     * false.
     */
    public abstract void setAdventureFilterByRenvavanSelect(Boolean renvavanSelect);

    public abstract void setLineAdventureFilter(ArrayList<Long> ids);

    public abstract void setPointAdventureFilter(ArrayList<Long> ids);

    public abstract void setPisteFilter(ArrayList<Long> ids);

    public abstract void setLiftFilter(ArrayList<Long> ids);

    public abstract void setPisteFilterByDifficulty(ArrayList<Integer> difficulties);

    /**
     * Native-backed filter with the same lifecycle as the other proxies: zero handle rejected,
     * one-shot destroy behind an atomic flag, finalize as the fallback.
     */
    private static final class CppProxy extends CuratedContentFilter {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Guarantees that every native_ call below receives a non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * getAndSet lets the first call win; a second explicit call or a later finalize finds true
         * and skips nativeDestroy.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Releases the native filter if the proxy is collected before an explicit destroy.
         */
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void setActivityFilter(ArrayList<String> activities) {
            // Each setter forwards the list object itself to native code and keeps no reference to
            // it afterwards.
            native_setActivityFilter(this.nativeRef, activities);
        }

        private native void native_setActivityFilter(long _nativeRef, ArrayList<String> activities);

        @Override
        public void setAdventureFilterByDifficulty(ArrayList<Integer> difficulties) {
            native_setAdventureFilterByDifficulty(this.nativeRef, difficulties);
        }

        private native void native_setAdventureFilterByDifficulty(long _nativeRef, ArrayList<Integer> difficulties);

        @Override
        public void setAdventureFilterByRenvavanSelect(Boolean renvavanSelect) {
            native_setAdventureFilterByRenvavanSelect(this.nativeRef, renvavanSelect);
        }

        private native void native_setAdventureFilterByRenvavanSelect(long _nativeRef, Boolean renvavanSelect);

        @Override
        public void setLineAdventureFilter(ArrayList<Long> ids) {
            native_setLineAdventureFilter(this.nativeRef, ids);
        }

        private native void native_setLineAdventureFilter(long _nativeRef, ArrayList<Long> ids);

        @Override
        public void setPointAdventureFilter(ArrayList<Long> ids) {
            native_setPointAdventureFilter(this.nativeRef, ids);
        }

        private native void native_setPointAdventureFilter(long _nativeRef, ArrayList<Long> ids);

        @Override
        public void setPisteFilter(ArrayList<Long> ids) {
            native_setPisteFilter(this.nativeRef, ids);
        }

        private native void native_setPisteFilter(long _nativeRef, ArrayList<Long> ids);

        @Override
        public void setLiftFilter(ArrayList<Long> ids) {
            native_setLiftFilter(this.nativeRef, ids);
        }

        private native void native_setLiftFilter(long _nativeRef, ArrayList<Long> ids);

        @Override
        public void setPisteFilterByDifficulty(ArrayList<Integer> difficulties) {
            native_setPisteFilterByDifficulty(this.nativeRef, difficulties);
        }

        private native void native_setPisteFilterByDifficulty(long _nativeRef, ArrayList<Integer> difficulties);

        private native void nativeDestroy(long nativeRef);
    }
}
