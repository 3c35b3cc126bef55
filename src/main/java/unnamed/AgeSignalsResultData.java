/*
 * Immutable value class holding the five age-signal fields, exposed through AgeSignalsResult
 * getters. equals and hashCode use all five fields, and a null field counts as equal only to null.
 * toString prints every field with the label AgeSignalsResult.
 */
package unnamed;

import java.util.Date;

public final class AgeSignalsResultData extends AgeSignalsResult {
    public final Integer userStatus;
    public final Integer ageLower;
    public final Integer ageUpper;
    public final Date mostRecentApprovalDate;
    public final String installId;

    /**
     * Only the five data fields are stored; all of them may be null.
     */
    public AgeSignalsResultData(Integer userStatus, Integer ageLower, Integer ageUpper, Date mostRecentApprovalDate, String installId, AgeSignalsResultTag tag) {
        this.userStatus = userStatus;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.mostRecentApprovalDate = mostRecentApprovalDate;
        this.installId = installId;
    }

    @Override
    public final Integer getAgeLower() {
        return this.ageLower;
    }

    @Override
    public final Integer getAgeUpper() {
        return this.ageUpper;
    }

    @Override
    public final String getInstallId() {
        return this.installId;
    }

    @Override
    public final Date getMostRecentApprovalDate() {
        return this.mostRecentApprovalDate;
    }

    /**
     * Compares against any AgeSignalsResult through its getters, not just this class, so another
     * implementation with the same five values is equal. Fields are checked in order: userStatus,
     * ageLower, ageUpper, mostRecentApprovalDate, installId. The first mismatch falls through to
     * false.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj instanceof AgeSignalsResult) {
            AgeSignalsResult ageSignalsResult = (AgeSignalsResult) obj;

            Integer i1 = this.userStatus;
            if (i1 == null ? ageSignalsResult.getUserStatus() == null : i1.equals(ageSignalsResult.getUserStatus())) {
                Integer i2 = this.ageLower;
                if (i2 == null ? ageSignalsResult.getAgeLower() == null : i2.equals(ageSignalsResult.getAgeLower())) {
                    Integer i3 = this.ageUpper;
                    if (i3 == null ? ageSignalsResult.getAgeUpper() == null : i3.equals(ageSignalsResult.getAgeUpper())) {
                        Date date = this.mostRecentApprovalDate;
                        if (date == null ? ageSignalsResult.getMostRecentApprovalDate() == null : date.equals(ageSignalsResult.getMostRecentApprovalDate())) {
                            String str = this.installId;
                            if (str == null ? ageSignalsResult.getInstallId() == null : str.equals(ageSignalsResult.getInstallId())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public final Integer getUserStatus() {
        return this.userStatus;
    }

    @Override
    public final int hashCode() {
        Integer i1 = this.userStatus;
        // Each null field adds 0, matching equals, where null matches only null.
        int hashCode = i1 == null ? 0 : i1.hashCode();
        Integer i2 = this.ageLower;
        int hashCode2 = i2 == null ? 0 : i2.hashCode();
        Integer i3 = this.ageUpper;
        int hashCode3 = i3 == null ? 0 : i3.hashCode();
        Date date = this.mostRecentApprovalDate;
        int hashCode4 = date == null ? 0 : date.hashCode();
        String str = this.installId;
        // Folds the five hashes in the same order equals compares them. Each step XORs in the
        // running value and then multiplies by 1000003, with int overflow wrapping. Objects equal
        // under equals therefore get equal hashes. Swapping the values of ageLower and ageUpper
        // usually changes the hash, because position matters.
        return ((((((((hashCode ^ 1000003) * 1000003) ^ hashCode2) * 1000003) ^ hashCode3) * 1000003) ^ hashCode4) * 1000003) ^ (str != null ? str.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // String.valueOf turns null fields into the text "null" rather than throwing.
        String strValueOf = String.valueOf(this.mostRecentApprovalDate);
        return "AgeSignalsResult{userStatus=" + String.valueOf(this.userStatus) + ", ageLower=" + String.valueOf(this.ageLower) + ", ageUpper=" + String.valueOf(this.ageUpper) + ", mostRecentApprovalDate=" + strValueOf + ", installId=" + String.valueOf(this.installId) + "}";
    }
}
