/*
 * Controls map content: it highlights items by id and ContentGroup, manages custom lines, reads
 * line colours and the two filter objects, switches live status, and adds or removes mock icons.
 * Callers hold the abstract Content, and CppProxy forwards each call with its native handle, so
 * all content state lives natively. Custom lines use a handle: addCustomLine returns a long that
 * later identifies the line to addPointToCustomLine and removeCustomLine. The native object is
 * released once, by _djinni_private_destroy or by finalize.
 */
package com.renvavan.sdk.api;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Controls the content loaded in the current map.
 */
public abstract class Content {

    /**
     * Items are addressed by an id together with a ContentGroup. highlight and dehighlight take
     * the same pair, while dehighlightAll takes neither.
     */
    public abstract void dehighlight(long id, ContentGroup group);

    public abstract void dehighlightAll();

    public abstract void highlight(long id, ContentGroup group);

    /**
     * Returns the long handle for the new line; keep it, because addPointToCustomLine and
     * removeCustomLine take only that handle. The colour goes in as a String, whereas getLineColor
     * returns a Color object.
     */
    public abstract long addCustomLine(WorldLine2 line, CustomLineStyle style, boolean zeroAltitude, String color);

    /**
     * Returns the native result unchanged, as a boolean.
     */
    public abstract boolean removeCustomLine(long handle);

    public abstract void addPointToCustomLine(long handle, WorldPoint2 point);

    public abstract Color getLineColor(String viewType, String lineColor);

    /**
     * Both filter getters return objects built on the native side; the implementation of
     * CuratedContentFilter is itself a native-backed proxy.
     */
    public abstract CuratedContentFilter getCuratedContentFilter();

    public abstract OsmFilter getOsmFilter();

    public abstract void setEnableLiveStatus(boolean enabled);

    public abstract void addMockIcon(WorldPoint2 coordinates, String name, String imageResourceLocalUri);

    public abstract void removeMockIcon(long id);

    /**
     * Native-backed Content with the same lifecycle as Camera's proxy: a non-zero handle checked
     * at construction, a one-time destroy behind an atomic flag, and finalize as the fallback.
     */
    private static final class CppProxy extends Content {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            // Rejecting zero here means every native call below receives a non-zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Only the first call sees false from getAndSet, so an explicit destroy followed by
         * finalize frees the native object once.
         */
        public void _djinni_private_destroy() {
            if (!this.destroyed.getAndSet(true))
                nativeDestroy(this.nativeRef);
        }

        /**
         * Fallback release for proxies that were never destroyed explicitly.
         */
        protected void finalize() throws java.lang.Throwable {
            _djinni_private_destroy();
            super.finalize();
        }

        @Override
        public void dehighlight(long id, ContentGroup group) {
            native_dehighlight(this.nativeRef, id, group);
        }

        private native void native_dehighlight(long _nativeRef, long id, ContentGroup group);

        @Override
        public void dehighlightAll() {
            native_dehighlightAll(this.nativeRef);
        }

        private native void native_dehighlightAll(long _nativeRef);

        @Override
        public void highlight(long id, ContentGroup group) {
            native_highlight(this.nativeRef, id, group);
        }

        private native void native_highlight(long _nativeRef, long id, ContentGroup group);

        @Override
        public long addCustomLine(WorldLine2 line, CustomLineStyle style, boolean zeroAltitude, String color) {
            // Returns the native handle directly; Java keeps no record of the lines that have been
            // added.
            return native_addCustomLine(this.nativeRef, line, style, zeroAltitude, color);
        }

        private native long native_addCustomLine(long _nativeRef, WorldLine2 line, CustomLineStyle style, boolean zeroAltitude, String color);

        @Override
        public boolean removeCustomLine(long handle) {
            return native_removeCustomLine(this.nativeRef, handle);
        }

        private native boolean native_removeCustomLine(long _nativeRef, long handle);

        @Override
        public void addPointToCustomLine(long handle, WorldPoint2 point) {
            native_addPointToCustomLine(this.nativeRef, handle, point);
        }

        private native void native_addPointToCustomLine(long _nativeRef, long handle, WorldPoint2 point);

        @Override
        public Color getLineColor(String viewType, String lineColor) {
            return native_getLineColor(this.nativeRef, viewType, lineColor);
        }

        private native Color native_getLineColor(long _nativeRef, String viewType, String lineColor);

        @Override
        public CuratedContentFilter getCuratedContentFilter() {
            return native_getCuratedContentFilter(this.nativeRef);
        }

        private native CuratedContentFilter native_getCuratedContentFilter(long _nativeRef);

        @Override
        public OsmFilter getOsmFilter() {
            return native_getOsmFilter(this.nativeRef);
        }

        private native OsmFilter native_getOsmFilter(long _nativeRef);

        @Override
        public void setEnableLiveStatus(boolean enabled) {
            native_setEnableLiveStatus(this.nativeRef, enabled);
        }

        private native void native_setEnableLiveStatus(long _nativeRef, boolean enabled);

        @Override
        public void addMockIcon(WorldPoint2 coordinates, String name, String imageResourceLocalUri) {
            native_addMockIcon(this.nativeRef, coordinates, name, imageResourceLocalUri);
        }

        private native void native_addMockIcon(long _nativeRef, WorldPoint2 coordinates, String name, String imageResourceLocalUri);

        @Override
        public void removeMockIcon(long id) {
            native_removeMockIcon(this.nativeRef, id);
        }

        private native void native_removeMockIcon(long _nativeRef, long id);

        /**
         * Frees the native Content; it is reached only through the destroyed flag.
         */
        private native void nativeDestroy(long nativeRef);
    }
}
