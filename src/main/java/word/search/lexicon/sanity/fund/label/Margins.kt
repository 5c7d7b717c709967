/*
 * Holds a fixed size plus start and end offsets, which change only through the chaining setters.
 */
package word.search.lexicon.sanity.fund.label

class Margins(val size: Int) {
    var start: Int = 0
        private set
    var end: Int = 0
        private set

    fun setStart(start: Int): Margins = this.apply { this.start = start }
    fun setEnd(end: Int): Margins = this.apply { this.end = end }
}
