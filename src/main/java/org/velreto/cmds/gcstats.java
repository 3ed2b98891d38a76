/*
 * Prints the running totals kept in VerboseGCTailLogFilter's static fields as four labelled lines
 * between banner lines. The values are read once when main runs, so they reflect only what that
 * class has accumulated in the same JVM by then. The freed-bytes total, the byte extremes and the
 * interval maximum pass through Math.abs, so a negative stored value prints as its magnitude.
 */
package org.velreto.cmds;

import org.velreto.VerboseGCTailLogFilter;

public class gcstats {

    /**
     * verbose gc tail filter stats
     *
     * @param args
     */
    public static void main(String[] args)
    {
        System.out.println("VerboseGCTailLogFilter: GCStatsDaemon *****************************");

        System.out.println(new StringBuilder("tot# ").append(
                VerboseGCTailLogFilter.num_of_gcs).append(" total freed ").append(
                        Math.abs(VerboseGCTailLogFilter.tot_freed)).append(" total elapsed ").append(
                                VerboseGCTailLogFilter.tot_elapsed).toString());
        System.out.println(new StringBuilder("max gap dur ").append(
                VerboseGCTailLogFilter.gc_max).append(" min gap dur ").append(
                        VerboseGCTailLogFilter.gc_min).toString());
        System.out.println(new StringBuilder("gc max bytes ").append(
                Math.abs(VerboseGCTailLogFilter.gap_max)).append(" gc min bytes ").append(
                        Math.abs(VerboseGCTailLogFilter.gap_min)).toString());
        System.out.println(new StringBuilder("max interval ").append(
                Math.abs(VerboseGCTailLogFilter.interval_max)).append(" max interval num ").append(
                        VerboseGCTailLogFilter.interval_max_num).toString());

        System.out.println("*******************************************************************");
    }

}
