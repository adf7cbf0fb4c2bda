package com.valdador.pwfl.workflow.activity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

// Zastępca platformy workflow (stubs/): aktywność widzi zmienne swojego procesu
// z pliku <pwfl.procesy>/<proc_id>.json.
public class ActivityService
{
    public Map<String, Object> getActivityContext(String proc_id, String act_id) throws IOException
    {
        String json = FileUtils.readFileToString(ProcessService.plikProcesu(proc_id), "UTF-8");
        return new Gson().fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());
    }

    public void setActivityContext(String proc_id, String act_id, Map<String, Object> mapa) throws IOException
    {
        new ProcessService().setProcessContext(proc_id, mapa);
    }
}
