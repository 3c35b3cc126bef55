/*
 * Chooses audio settings from three inputs: the static performanceTier, DeviceUtils' performance
 * score and AppTheme's display density. The tier predicates test performanceTier alone and feed
 * the sample rate, buffer count and capability checks. The score picks base values through
 * descending thresholds, and clampSampleRate caps a rate by density. resetState sets the tier to
 * -1, which every tier predicate here rejects, so all of them return false until a tier is
 * assigned.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

public abstract class AudioDeviceState {
   /**
    * Edition tier, tested as 0 to 3 by the predicates below, or -1 after resetState; it is static,
    * so every caller shares one value.
    */
   public static int performanceTier;
   public static boolean enabledFlag = false;
   public static boolean resetRequested = false;

   public static boolean isTier0() {
      boolean result;
      if (performanceTier == 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isTier1() {
      boolean result;
      if (performanceTier == 1) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isTier2() {
      boolean result;
      if (performanceTier == 2) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isTier3() {
      boolean result;
      if (performanceTier == 3) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * True for tiers 0, 2 and 3; false for tier 1 and for any other value, such as -1.
    */
   public static boolean isNotTier1() {
      boolean result;
      if (performanceTier != 0 && performanceTier != 2 && performanceTier != 3) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * True for tiers 0 and 2 only.
    */
   public static boolean isTier02() {
      boolean result;
      if (performanceTier != 0 && performanceTier != 2) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static boolean isTier0Only() {
      boolean result;
      if (performanceTier == 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isTier3Only() {
      boolean result;
      if (performanceTier == 3) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * True for tiers 0, 1 and 3; tier 2 and -1 give false.
    */
   public static boolean isNotTier2() {
      boolean result;
      if (performanceTier == 0 || performanceTier == 1 || performanceTier == 3) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * True for tiers 0 to 2, the same test as isNotTier3.
    */
   public static boolean isTier012() {
      boolean result;
      if (performanceTier == 0 || performanceTier == 1 || performanceTier == 2) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isTier3Alt() {
      boolean result;
      if (performanceTier == 3) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * True for tiers 0 and 3 only.
    */
   public static boolean isTier03() {
      boolean result;
      if (performanceTier == 0 || performanceTier == 3) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isNotTier3() {
      boolean result;
      if (performanceTier == 0 || performanceTier == 1 || performanceTier == 2) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isFlagSet() {
      return enabledFlag;
   }

   /**
    * Picks a base rate from the score bands, clamps it by density, then raises tier 3 to at least
    * 32000. Example: score 5.0 with tier 1 takes 32000 from the 4.0 band, and density 100 clamps
    * it to 22050. With tier 3, score 1.5 skips clamping and gives 18000, which the final step
    * lifts to 32000. A result of -1 survives only when density is 170 or more.
    */
   public static int getSampleRate() {
      int rate;
      float score = DeviceUtils.getPerformanceScore();
      if (score >= 12.0F) {
         rate = clampSampleRate(-1);
      } else if (score >= 7.1F) {
         rate = clampSampleRate(-1);
      } else if (score >= 6.3F) {
         // In this band tiers 0, 1 and 3 ask for 44100, and any other tier asks for no limit (-1)
         // before clamping.
         if (isNotTier2()) {
            rate = 44100;
         } else {
            rate = -1;
         }

         rate = clampSampleRate(rate);
      } else if (score >= 5.4F) {
         if (isNotTier2()) {
            rate = 32000;
         } else {
            rate = -1;
         }

         rate = clampSampleRate(rate);
      } else if (score >= 4.0F) {
         // Here the choice flips: tiers 0, 1 and 3 get the lower 32000, and other tiers get 44100.
         if (isNotTier2()) {
            rate = 32000;
         } else {
            rate = 44100;
         }

         rate = clampSampleRate(rate);
      } else if (score >= 2.0F) {
         if (isNotTier2()) {
            rate = 22050;
         } else {
            rate = 32000;
         }

         rate = clampSampleRate(rate);
      } else {
         rate = 18000;
      }

      // This runs after clamping, so tier 3 can end above the density cap; a rate of -1 is left as
      // it is.
      if (isTier3() && rate != -1 && rate < 32000) {
         rate = 32000;
      }

      return rate;
   }

   /**
    * The density bands below 80, 110, 140 and 170 cap the rate at 18000, 22050, 32000 and 44100.
    * At 170 or more, any rate passes unchanged, including -1. Example: density 120 turns 44100
    * into 32000 but leaves 22050 alone.
    */
   public static int clampSampleRate(int rate) {
      // -1 means unlimited; it is capped like any too-high rate
      if (AppTheme.displayDensity < 80) {
         if (rate > 18000 || rate == -1) {
            rate = 18000;
         }
      } else if (AppTheme.displayDensity < 110) {
         if (rate > 22050 || rate == -1) {
            rate = 22050;
         }
      } else if (AppTheme.displayDensity < 140) {
         if (rate > 32000 || rate == -1) {
            rate = 32000;
         }
      } else if (AppTheme.displayDensity < 170 && (rate > 44100 || rate == -1)) {
         rate = 44100;
      }

      return rate;
   }

   /**
    * A score of 5.4 or more gives 5, 2.0 up to 5.4 gives 4, and below 2.0 gives 2.
    */
   public static int getThreadCount() {
      float score = DeviceUtils.getPerformanceScore();
      byte count;
      if (score >= 12.0F) {
         count = 5;
      } else if (score >= 6.3F) {
         count = 5;
      } else if (score >= 5.4F) {
         count = 5;
      } else if (score >= 4.0F) {
         count = 4;
      } else if (score >= 2.0F) {
         count = 4;
      } else {
         count = 2;
      }

      return count;
   }

   /**
    * A score of 6.3 or more gives 4, 4.0 up to 6.3 gives 3, and below 4.0 gives 2.
    */
   public static int getWorkerCount() {
      float score = DeviceUtils.getPerformanceScore();
      byte count;
      if (score >= 12.0F) {
         count = 4;
      } else if (score >= 6.3F) {
         count = 4;
      } else if (score >= 5.4F) {
         count = 3;
      } else if (score >= 4.0F) {
         count = 3;
      } else {
         count = 2;
      }

      return count;
   }

   public static int getBufferCount() {
      // Tiers other than 0 and 3 always get 1. Those two scale with density: under 140 gives 16,
      // under 170 gives 32, under 200 gives 48, and otherwise 64.
      return !isTier0Only() && !isTier3Only() ? 1 : (AppTheme.displayDensity < 140 ? 16 : (AppTheme.displayDensity < 170 ? 32 : (AppTheme.displayDensity < 200 ? 48 : 64)));
   }

   public static int getLatencyMs() {
      DeviceUtils.getPerformanceScore();
      return 12;
   }

   public static boolean supportsFastPath() {
      boolean result;
      // Needs both API level 27 or later and a score of at least 3.95.
      if (Build.VERSION.SDK_INT >= 27 && DeviceUtils.getPerformanceScore() >= 3.95F) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isHighPerformance() {
      boolean result;
      if (DeviceUtils.getPerformanceScore() >= 2.0F) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isVeryHighPerformance() {
      boolean result;
      if (DeviceUtils.getPerformanceScore() >= 4.0F) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Same 2.0 threshold as isHighPerformance.
    */
   public static boolean isModerate() {
      boolean result;
      if (DeviceUtils.getPerformanceScore() >= 2.0F) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isExtendedTier() {
      boolean result;
      // Needs a score of 2.0 or more and tier 0, 2 or 3, which is the set isNotTier1 accepts.
      if (DeviceUtils.getPerformanceScore() >= 2.0F && isNotTier1()) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static boolean isCompatible() {
      return true;
   }

   public static boolean hasFastAudio(Context context) {
      boolean result;
      // Either the low-latency feature or a score of 3.95 or more is enough; the result is false
      // only when both fail.
      if (!FeatureChecks.hasLowLatencyAudio(context) && !(DeviceUtils.getPerformanceScore() >= 3.95F)) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static boolean supportsHighEnd() {
      boolean result;
      // Needs a score of 2.0 or more and tier 0, 1 or 3.
      if (DeviceUtils.getPerformanceScore() >= 2.0F && isNotTier2()) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   public static int getLowEndLevel() {
      byte level;
      // Gives 1 for scores under 3.0, otherwise 0.
      if (DeviceUtils.getPerformanceScore() < 3.0F) {
         level = 1;
      } else {
         level = 0;
      }

      return level;
   }

   public static int getPlatformTier() {
      byte tier;
      // isCompatible always returns true, so this always returns 2.
      if (isCompatible()) {
         tier = 2;
      } else {
         tier = 1;
      }

      return tier;
   }

   public static void resetState() {
      resetRequested = false;
      // -1 matches none of the tier predicates, so every tier test reads false until a tier is set
      // again.
      performanceTier = -1;
      enabledFlag = false;
   }

   public static void setTier1() {
      performanceTier = 1;
   }

   public static final boolean isAudioException(Exception exception) {
      boolean result;
      // Looks at the exception and its direct cause only; a MemoryException or LoadException
      // nested two causes deep is not found.
      if (!(exception instanceof MemoryException) && !(exception.getCause() instanceof MemoryException) && !(exception instanceof LoadException) && !(exception.getCause() instanceof LoadException)) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   /**
    * The audio system a first start uses: AAudio (3) where the fast path is supported, otherwise
    * the dynamic thread (2), the value a failed AAudio check is stored as.
    */
   public static int getDefaultAudioSystem() {
      return supportsFastPath() ? 3 : 2;
   }

   /**
    * The screen is wide enough for the five-section layouts.
    */
   public static boolean isWideLayout() {
      return !ScreenLayout.isCompactLayout();
   }

   /**
    * Tier 0, the basic edition without the load group and track slots.
    */
   public static boolean isBasicTier() {
      return isTier0Only();
   }

   public static boolean isSupported() {
      return true;
   }
}
