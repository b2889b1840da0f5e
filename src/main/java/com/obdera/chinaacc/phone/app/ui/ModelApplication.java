package com.obdera.chinaacc.phone.app.ui;

import com.obdera.frame.activity.BaseApplication;

/**
 * The manifest's Application.
 */
public class ModelApplication extends BaseApplication {
}
