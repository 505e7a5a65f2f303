/*
 * A process-wide holder for one FeedbackInfo. getInstance builds the single instance lazily under
 * the class lock, and getFeedbackInfo returns null until setFeedbackInfo has been called.
 */
package com.oblalio.core.manager;

import com.oblalio.core.common.bean.FeedbackInfo;

/**
 * Holds the customer-service contacts that activation returned.
 */
public class SdkServiceInfoManager {

    private static SdkServiceInfoManager sInstance;

    private FeedbackInfo mFeedbackInfo;

    public static synchronized SdkServiceInfoManager getInstance() {
        if (sInstance == null) {
            sInstance = new SdkServiceInfoManager();
        }
        return sInstance;
    }

    public FeedbackInfo getFeedbackInfo() {
        return mFeedbackInfo;
    }

    public void setFeedbackInfo(FeedbackInfo feedbackInfo) {
        mFeedbackInfo = feedbackInfo;
    }
}
