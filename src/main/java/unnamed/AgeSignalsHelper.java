/*
 * Queries the Play age-signals service once and keeps the outcome in static fields that the
 * boolean query methods read. initialize calls fetchAgeSignals, which starts the request and polls
 * a ResultHolder filled by the task listeners. getResultAgeCategory then turns the result into one
 * of the buckets 12, 13, 16 or 18, recording userStatusCode and verified along the way. The listed
 * API error codes are retried with a doubling delay; any other failure, or running out of retries,
 * stores errorCode and falls back to bucket 13 with no approval date.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

import java.util.Date;

public abstract class AgeSignalsHelper {
    /**
     * Integer.MIN_VALUE means no run of initialize has completed. Until one does, isNotUnder13 and
     * isNotAdult both return true, because the value is neither 12 nor 18.
     */
    public static int ageCategory = Integer.MIN_VALUE;
    public static Date approvalDate;
    public static int userStatusCode = Integer.MIN_VALUE;
    public static int errorCode = Integer.MIN_VALUE;
    public static boolean verified = false;
    /**
     * Neither retryCount nor retryDelay is ever reset, so the retry budget and the grown delay
     * carry over to every later initialize call in the process.
     */
    public static int retryCount;
    public static int retryDelay = 2000;

    public static void initialize(Context context) {
        if (ageCategory != Integer.MIN_VALUE) {
            return;
        }
        try {
            AgeSignalsResult result = fetchAgeSignals(context);
            ageCategory = getResultAgeCategory(result);
            approvalDate = result != null ? result.mostRecentApprovalDate() : null;
            return;
        } catch (ApiException e) {
            int code = e.getStatusCode();
            // These error codes are retried a few times with a doubling delay
            if ((code == -8 || code == -100 || code == -3 || code == -5 || code == -1
                    || code == -2 || code == -4 || code == -6 || code == -7) && ++retryCount < 5) {
                // With retryCount starting at 0, the pre-increment allows four retries, sleeping
                // 2000, 4000, 8000 and 16000 ms (about 30 s) before the fifth failure is recorded.
                // The recursive call sets the fields itself, so this frame just returns.
                int delay = retryDelay;
                retryDelay = delay * 2;
                ThreadUtils.sleep(delay);
                initialize(context);
                return;
            }
            errorCode = code;
        } catch (RuntimeException e) {
            // Runtime failures land here with a fixed marker code instead of a status code,
            // including the errors that fetchAgeSignals wraps.
            errorCode = -98765;
        }
        ageCategory = 13;
        approvalDate = null;
    }

    public static boolean isNotUnder13() {
        return ageCategory != 12;
    }

    public static boolean isNotUnder13Ready() {
        return isNotUnder13();
    }

    public static boolean isSupervised() {
        return verified && userStatusCode == 4;
    }

    public static boolean isNotAdult() {
        return ageCategory != 18;
    }

    public static boolean isAvailable() {
        return true;
    }

    public static boolean isNotUnder13Status() {
        return ageCategory != 12;
    }

    public static boolean isNotAdultAge() {
        return ageCategory != 18;
    }

    public static boolean isSupported() {
        return true;
    }

    public static boolean isEnabled() {
        return true;
    }

    /** Same as isEnabled. */
    public static boolean isActivated() {
        return isEnabled();
    }

    /** Same as initialize. */
    public static void init(Context context) {
        initialize(context);
    }

    public static boolean isUnder13() {
        return !isNotUnder13();
    }

    public static boolean isNotAdultCheck() {
        return ageCategory != 18;
    }

    public static AgeSignalsManager getClient(Context context) {
        return AgeSignalsManagerFactory.create(context);
    }

    /**
     * A null result gives 13 without touching userStatusCode or verified. Status 0 gives 18,
     * statuses 1 to 3 defer to the age range, and status 4 gives 12. Any other value, including a
     * missing status read as Integer.MIN_VALUE, gives 13 with verified cleared.
     */
    public static int getResultAgeCategory(AgeSignalsResult result) {
        if (result == null) {
            return 13;
        }
        int status = unboxOrMin(result.userStatus());
        userStatusCode = status;
        if (status != 0) {
            if (status != 1 && status != 2 && status != 3) {
                if (status != 4) {
                    verified = false;
                    return 13;
                }
                verified = true;
                return 12;
            }
            verified = true;
            return mapAgeCategory(unboxOrMin(result.ageLower()), unboxOrMin(result.ageUpper()));
        }
        verified = true;
        return 18;
    }

    /**
     * When the lower bound is present (non-negative) it decides: 18 and up gives 18, 16 to 17
     * gives 16, 13 to 15 gives 13, and below that gives 12. Otherwise the upper bound decides: a
     * missing lower bound with upper 17 gives 16, and both missing gives 13.
     */
    public static int mapAgeCategory(int ageLower, int ageUpper) {
        if (ageLower >= 0) {
            if (ageLower >= 18) {
                return 18;
            }
            if (ageLower >= 16) {
                return 16;
            }
            if (ageLower >= 13) {
                return 13;
            }
            return 12;
        }
        if (ageUpper == Integer.MIN_VALUE) {
            return 13;
        }
        if (ageUpper <= 12) {
            return 12;
        }
        if (ageUpper <= 15) {
            return 13;
        }
        if (ageUpper <= 17) {
            return 16;
        }
        return 18;
    }

    public static int unboxOrMin(Integer value) {
        if (value != null) {
            return value;
        }
        return Integer.MIN_VALUE;
    }

    public static void refresh() {
    }

    /**
     * Blocks the calling thread, and the Tasks listeners are delivered on the main thread, so this
     * must run off it or the poll can only end by timing out. ApiException from the failure
     * listener passes through unchanged. Any RuntimeException raised inside, including those
     * thrown below, is rethrown wrapped with a generic message.
     */
    public static AgeSignalsResult fetchAgeSignals(Context context) throws ApiException {
        ResultHolder holder = new ResultHolder();
        try {
            getClient(context).checkAgeSignals(AgeSignalsRequest.builder().build()).addOnSuccessListener(new OnSuccessListener() {
                public void handleResult(AgeSignalsResult result) {
                    ResultHolder target = holder;
                    if (result == null) {
                        target.result = AgeSignalsResult.builder().build();
                        return;
                    }
                    target.result = result;
                }

                @Override
                public void onSuccess(Object o) {
                    handleResult((AgeSignalsResult) o);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    holder.error = e;
                }
            });
            // Poll for the outcome, giving up after 5 seconds
            int waited = 0;
            AgeSignalsResult result;
            // Checks every 100 ms and gives up on the 50th empty check, 5000 ms in.
            while (true) {
                result = holder.result;
                if (result != null || holder.error != null) {
                    break;
                }
                ThreadUtils.sleep(100L);
                waited += 100;
                if (waited >= 5000) {
                    throw new AgeSignalsException(-3);
                }
            }
            Exception error = holder.error;
            if (error != null) {
                if (error instanceof ApiException) {
                    throw (ApiException) error;
                }
                throw new RuntimeException(error);
            }
            if (result == null) {
                throw new RuntimeException("ERROR: Age verification is null or it took too long");
            }
            return result;
        } catch (RuntimeException e) {
            throw new RuntimeException("ERROR: Unknown error during age verification", e);
        }
    }

    public static class ResultHolder {
        public AgeSignalsResult result = null;
        public Exception error = null;
    }
}
