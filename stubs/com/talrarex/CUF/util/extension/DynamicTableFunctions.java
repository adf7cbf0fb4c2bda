package com.talrarex.CUF.util.extension;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Zastępca biblioteki tabel dynamicznych platformy (stubs/). Tabela dynamiczna to zmienne procesu,
// jedna na kolumnę, każda z komórkami wierszy połączonymi przez ';' ("" - tabela bez wierszy).
public class DynamicTableFunctions
{
    // Zwraca nową mapę kolumn tabeli obecnych w kontekście, bez wierszy, w których każdy warunek
    // (zmienna kolumny -> wartość) jest spełniony.
    public static Map<String, Object> deleteRecordsAllConditions(Map<String, Object> context, String[] columnIds,
            Map<String, String> conditions)
    {
        Map<String, String[]> kolumny = new HashMap<>();
        int wiersze = 0;
        for(String id : columnIds)
        {
            if(context.get(id) != null)
            {
                String wartosc = context.get(id).toString();
                String[] komorki = wartosc.isEmpty() ? new String[0] : wartosc.split(";", -1);
                kolumny.put(id, komorki);
                wiersze = Math.max(wiersze, komorki.length);
            }
        }

        Map<String, List<String>> pozostale = new HashMap<>();
        for(String id : kolumny.keySet())
        {
            pozostale.put(id, new ArrayList<>());
        }
        for(int i = 0; i < wiersze; ++i)
        {
            boolean usun = true;
            for(Map.Entry<String, String> warunek : conditions.entrySet())
            {
                usun = usun && warunek.getValue().equals(komorka(kolumny.get(warunek.getKey()), i));
            }
            if(!usun)
            {
                for(String id : kolumny.keySet())
                {
                    pozostale.get(id).add(komorka(kolumny.get(id), i));
                }
            }
        }

        Map<String, Object> tabela = new HashMap<>();
        for(String id : pozostale.keySet())
        {
            tabela.put(id, String.join(";", pozostale.get(id)));
        }
        return tabela;
    }

    private static String komorka(String[] komorki, int i)
    {
        return komorki != null && i < komorki.length ? komorki[i] : "";
    }
}
