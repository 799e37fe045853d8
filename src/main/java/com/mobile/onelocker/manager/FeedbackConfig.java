/*
 * Holds the feedback URL. It is built once, at class load, by appending the app's feedback-name
 * string resource to a fixed base.
 */
package com.mobile.onelocker.manager;

import com.mobile.context.AppContext;
import com.mobile.onelocker.R;

public final class FeedbackConfig {
    public static final String feedbackUrl =
            "http://service.example/feedback/" +
                    AppContext.getInstance().getString(R.string.app_name_for_feedback);
}
