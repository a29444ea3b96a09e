package dev.ralvirex.frames.ui.activities

/** Compares map entries by string key for A-Z library ordering. */
class LibraryKeyComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val entryA = o1 as MutableMap.MutableEntry<*, *>
        val entryB = o2 as MutableMap.MutableEntry<*, *>
        // Keys are cast to nullable String, so compareValues sorts a null key first.
        return compareValues(entryA.key as String?, entryB.key as String?)
    }
}
