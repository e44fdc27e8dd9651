/*
 * String keys for passing values between screens, such as mUserChat, which ChatActivity reads from
 * its intent. Each constant's value equals its name, which keeps the keys distinct. The value
 * "mUser" is the same as AppSharedPrefs.mUser, so the two can be used in place of each other.
 */
package com.obrelia.hatla2eedawak.Model.Utilities;

public class AppParameters {
    public static final String mUser = "mUser";
    public static final String mToken = "mToken";
    public static final String mGovernments = "mGovernments";
    public static final String mGovernmentCenters = "mGovernmentCenters";
    public static final String mPinCode = "mPinCode";
    public static final String mPinCodeMethod = "mPinCodeMethod";
    public static final String mNewAccount = "mNewAccount";
    public static final String mNewAccountDoneDest = "mNewAccountDoneDest";
    public static final String mDone = "mDone";
    public static final String mAccountAction = "mAccountAction";
    public static final String mDest = "mDest";
    public static final String mSearchType = "mSearchType";
    public static final String mTotalCount = "mTotalCount";
    public static final String mTotalPrice = "mTotalPrice";
    public static final String mVendor = "mVendor";
    public static final String mUserChat = "mUserChat";
    public static final String MedicineRequest = "MedicineRequest";
    public static final String ConsultsRequest = "ConsultsRequest";
}
