/*
 * Helpers around empty iteration. isEmpty treats a null iterable the same as one with no elements.
 * emptyIterator uses the platform's Collections.emptyIterator from API 19 (KitKat) and otherwise
 * falls back to a shared stateless iterator whose next always throws. The empty collection builds
 * on that same helper.
 */
package word.search.lexicon.sanity.fund.gutils;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IterUtil {
    private static final Iterator<?> EMPTY_ITERATOR = new Iterator<Object>() {
        public Object next() {
            throw new NoSuchElementException();
        }

        public boolean hasNext() {
            return false;
        }

        public void remove() {
            // next never returns an element, so there is never one to remove.
            throw new IllegalStateException();
        }
    };
    /**
     * Read-only empty collection; add is unsupported, as AbstractCollection defines it.
     */
    private static final Collection<?> EMPTY_COLLECTION = new AbstractCollection<Object>() {
        public Iterator<Object> iterator() {
            return emptyIterator();
        }

        public int size() {
            return 0;
        }
    };

    public static boolean isEmpty(Iterable<?> iterable) {
        // null short-circuits before iterator() is called; otherwise a single iterator is created
        // and checked once.
        return iterable == null || !iterable.iterator()
                                            .hasNext();
    }

    private static <T> Iterator<T> emptyIterator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return emptyIteratorApi19();
        }
        return emptyIteratorFallback();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static <T> Iterator<T> emptyIteratorApi19() {
        return Collections.emptyIterator();
    }

    private static <T> Iterator<T> emptyIteratorFallback() {
        // The unchecked cast holds for any T because this iterator never yields an element.
        return (Iterator<T>) EMPTY_ITERATOR;
    }
}
