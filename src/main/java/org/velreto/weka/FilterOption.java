package org.velreto.weka;

/**
 * Option set for a weka.filter.Filter instance.
 */
interface FilterOption {

}
