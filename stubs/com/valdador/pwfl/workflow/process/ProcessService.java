package com.valdador.pwfl.workflow.process;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.io.FileUtils;

// Zastępca platformy workflow (stubs/): zmienne procesu to obiekt JSON w pliku
// <pwfl.procesy>/<proc_id>.json; nieznany proces to błąd.
public class ProcessService
{
    public static File plikProcesu(String proc_id) throws IOException
    {
        File plik = new File(System.getProperty("pwfl.procesy"), proc_id + ".json");
        if(!plik.exists())
        {
            throw new IOException("Nieznany proces " + proc_id);
        }
        return plik;
    }

    public void setProcessContext(String proc_id, Map<String, Object> mapa) throws IOException
    {
        FileUtils.writeStringToFile(plikProcesu(proc_id), new Gson().toJson(mapa), "UTF-8");
    }
}
