package org.velreto.weka;

/**
 * Container class metadata of weka.filter.Filter instance.
 */
class FilterInfo {
	/**
	 * Create new FilterInfo instance.
	 * <p>
	 * There are two primary ways of describing a Filter: what type it is and
	 * what type it operates upon <i>Note</i> that the constructor does not
	 * check for logical consistency.
	 * 
	 * @param options
	 */
	FilterInfo(FilterOption... options) {
		// When called with no options, the array is empty and the loop does nothing.
		for (FilterOption option : options) {

		}
	}
}
