package com.valdador.pwfl.util;

import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

// Zastępca platformy workflow (stubs/): usługi procesów i aktywności.
public class ServiceFactory
{
    public static ProcessService getProcessService()
    {
        return new ProcessService();
    }

    public static ActivityService getActivityService()
    {
        return new ActivityService();
    }
}
