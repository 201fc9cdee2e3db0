/*
 * Registers each experiment with ExperimentUtil, giving its id, default variant, other variants,
 * end time and participation share, and holds the variant name strings those definitions use.
 * Registration happens once, on the first call to init, which ExperimentUtil makes before it reads
 * the registry.
 */
package com.ixneren.common.android.experiments;

import com.ixneren.common.Proguard;

/**
 * Defines experiments. Do not modify, except for adding new enums.
 */
public class ExperimentList {
    private static boolean loaded = false;

    /**
     * Add experiments here.
     */
    synchronized static void init() {
        // The flag is checked and set under the class lock, so repeated or concurrent calls
        // register each experiment only once.
        if (!loaded) {
            loaded = true;
            ExperimentUtil.addExperiment(new ExperimentUtil.ExperimentInfo(
                    ExperimentId.DUMMY, "0",
                    0, new String[]{"1"}));
            // The plain constructor rounds a share below one down to a multiple of the total
            // variant count: DUMMY2 has three variants in all, so 0.5 becomes (50 / 3) * 3 / 100 =
            // 0.48, while the Builder entries below keep their share as given.
            ExperimentUtil.addExperiment(new ExperimentUtil.ExperimentInfo(
                    ExperimentId.DUMMY2, "0",
                    0, new String[]{"1", "2"}, 0.5f));
            ExperimentUtil.addExperiment(new ExperimentUtil.ExperimentInfo.Builder(
            ).experiment(
                    ExperimentId.DONT_SHOW_INTERSTITIAL_ON_LAUNCH
            ).defaultVariantIs(
                    DontShowInterstitialOnLoadExperimentVariants.VARIANT_SHOWN_ON_LOAD
            ).additionalVariants(
                    DontShowInterstitialOnLoadExperimentVariants.VARIANT_NOT_SHOWN_ON_LOAD
            ).withPopulationPercentage(
                    0.2f
            ).build());
            ExperimentUtil.addExperiment(new ExperimentUtil.ExperimentInfo.Builder(
            ).experiment(
                    ExperimentId.RESTRICTION_DIALOG_FUNNEL_CLEAR_TEXTS
            ).defaultVariantIs(
                    RestrictionDialogFunnelExperimentVariants.VARIANT_SIMPLE_DIALOG_RESTRICTION_DIALOG
            ).additionalVariants(
                    RestrictionDialogFunnelExperimentVariants.VARIANT_ONE_CLICK_BUY_RESTRICTION_DIALOG
            ).withPopulationPercentage(
                    1.0f
            ).build());
        }
    }

    /**
     * Constant names are the keys in the stored prefs and the remote override map and appear in
     * analytics labels, so renaming one loses any variant already stored under it.
     */
    public enum ExperimentId implements Proguard.Keep {
        DUMMY,
        DUMMY2,
        DONT_SHOW_INTERSTITIAL_ON_LAUNCH,
        RESTRICTION_DIALOG_FUNNEL_CLEAR_TEXTS,
    }

    /**
     * These strings are what gets stored and reported as id_variant, so changing one separates
     * users already assigned to it.
     */
    public static class DontShowInterstitialOnLoadExperimentVariants {
        public final static String VARIANT_NOT_SHOWN_ON_LOAD = "not_shown_on_load";
        public final static String VARIANT_SHOWN_ON_LOAD = "shown_on_load";
    }

    public static class RestrictionDialogFunnelExperimentVariants {
        public final static String VARIANT_SIMPLE_DIALOG_RESTRICTION_DIALOG = "simple_dialog";
        public final static String VARIANT_ONE_CLICK_BUY_RESTRICTION_DIALOG = "one_click_buy";
    }
}
