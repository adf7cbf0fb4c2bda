/*
 * Rebuilds one business-trip settlement's rows inside a workflow activity's context map, then
 * saves that map to both the process and the activity. doPost loads the settlement by its number
 * and handles each configured table in turn: summary, costs and, when enabled, expenses. For each
 * it deletes the settlement's existing rows, normalises the returned columns with
 * sprawdzWyczyszczonaTabele, appends fresh rows through the dodaj* helpers and merges the columns
 * back into the map. Each table is held as one map entry per column id, whose value is a
 * semicolon-separated string, so row i is the i-th segment of every column. The helpers keep that
 * alignment by adding a separator before each new row. An optional configured static method may
 * replace the map before it is stored, and a finally block always answers with a JSON object
 * carrying success and message.
 */
package com.talrarex.servlet.extension.Delegacje;

import com.google.gson.Gson;
import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del;
import com.talrarex.DelegacjeModule.util.DbMap.DB_roz_del_ilosci;
import com.talrarex.DelegacjeModule.util.Tools;
import com.talrarex.DelegacjeModule.util.exception.DMException;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Holds no instance state: each request works only on its own locals, the static logger and the
 * static configuration read through Configuration.
 */
public class ZapisNaMapieProcesu extends HttpServlet 
{
	public static Logger log = Logger.getLogger(ZapisNaMapieProcesu.class);
	private static final long serialVersionUID = 1L;
    
    public ZapisNaMapieProcesu() 
    {
        super();
    }

	public void destroy() 
	{
		super.destroy();
	}

	/**
	 * GET is handled exactly like POST, so the parameters may come from the query string or from a
	 * form body.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException 
	{
		this.doPost(request, response);
	}

	/**
	 * Expects proc_id and act_id to name the activity whose context is rewritten, nr_delegacji to
	 * name the settlement and typ_del to choose the expense variant. Both contexts are written
	 * only after every table is built, so an exception thrown earlier leaves the stored contexts
	 * as they were and only changes the JSON reply.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException 
	{
	    log.trace("************************* ZapisNaMapieProcesu Servlet ****************************");
	    // Filled in either by the try block or by the catch block, and printed in the finally
	    // block, so exactly one reply body is sent.
	    String jsonResponse = "";
	    Map<String, Object> response_object = new HashMap<String, Object>();
	    
	    // getParameter gives null for an absent parameter; nothing here checks for that before the
	    // values are used further down.
	    String proc_id = request.getParameter("proc_id");
	    String act_id = request.getParameter("act_id");
	    String typ_delegacji = request.getParameter("typ_del");
	    String nr_delegacji = request.getParameter("nr_delegacji");
	    log.debug("Odczytanie danych rozliczenia delegacji dla process_id" + proc_id + " activity_id " + act_id + " typ delegacji " + typ_delegacji + " nr_delegacji " + nr_delegacji);

	    try
	    {	        	        
	        // Loads the general configuration lazily on the first request that finds it missing;
	        // later requests reuse the static copy.
	        if(Configuration.getOgolnyConf() == null)
	        {
	            OdczytKonfiguracji.odczytajConfig();
	        }
	        
	        OgolnyConf conf = Configuration.getOgolnyConf();
	        // Name of the Polish currency, used as the currency of every domestic or aggregated
	        // cost row, which always gets the exchange rate 1.0.
	        String waluta_pl = Configuration.getOgolnyConf().getNazwaPolskiejWaluty();
	        // When true, foreign flat-rate allowances are written one row per country in that
	        // country's currency; when false, they are written as single rows in the Polish
	        // currency.
	        boolean bSplitCountries = Configuration.getOgolnyConf().getZagranica().isRozdziel_ryczalty();
	        
	        // odczyt danych delegacji i ustawienie typu delegacji krajowa/zagraniczna
	        DB_roz_del delegacja = Tools.readDelegation(nr_delegacji);
	        // A settlement that cannot be read ends the request with this message in the JSON
	        // error reply.
	        if(delegacja == null)
	        {
	            throw new Exception("Nie udało się odczytać delegacji z bazy danych.");
	        }
	        
	        ProcessService processService = ServiceFactory.getProcessService();
	        ActivityService activityService = ServiceFactory.getActivityService();
	        
	        // This context map is the object that is edited throughout the method and finally
	        // stored as both process and activity context.
	        Map<String, Object> mapa = activityService.getActivityContext(proc_id, act_id);
	        Tools.logTraceContextMap(mapa);
	                    
	        // Czyszczenie poniższej tabeli rozliczeń
	        //      table_id_tabeli_podsumowan
	        // Stworzenie nowego wiersza (pustego - uzupełnijmy?) z danymi na temat delegacji - tj.:
	        //  Okres (data_od - dia_do)
	        //  Miejsce wyjazdu
	        //  Cel wyjazdu
	        //  Numer pojazdu rejestracyjnego
	        //  Kraj delegacji
	        //  Numer delegacji
	        //  Środek transportu
	        //  Liczba dni
	        //  Liczba godzin w delegacji
	        //	Liczba niezapewnionych dob komunikacji miejskiej
	        //	Liczba niezapewnionych noclegów
	        //	Liczba niezapewnionych śniadań
	        //	Liczba niezapewnionych obiadów
	        //	Liczba niezapewnionych kolacji
	        //	Liczba niezapewnionych przejazdów (dni) do/z dworca
	        //	Liczba diet w kraju i za granicą
	        //	Suma wydatków
	        
            String ids_tabeli_podsumowan[] = conf.getIdTabeliPodsumowan();
            // Maps logical field names (such as "nr_delegacji") to column ids in the context map.
            // The "nr_delegacji" entry is required because it drives row deletion and the
            // empty-table test.
            Map<String, String> mapping_podsumowan = conf.getMappingPodsumowan();
            // Holds a single column-to-value pair, so the rows removed by
            // deleteRecordsAllConditions are selected only by the settlement number taken from the
            // request.
            Map<String, String> warunek = new HashMap<>();
            String map_podsumowan_nr_delegacji =  mapping_podsumowan.get("nr_delegacji");
            // Without a configured settlement-number column the old rows could not be found, so
            // the request stops with a DMException.
            if(map_podsumowan_nr_delegacji == null || map_podsumowan_nr_delegacji.equals(""))
            {
                throw new DMException("Brak kolumny nr_delegacji w tabeli podsumowań.");
            }
            
            // The settlement-number column must already exist as a key in the context map;
            // otherwise the request stops before anything is deleted.
            if(!mapa.containsKey(map_podsumowan_nr_delegacji))
            {
                throw new DMException("Brak " + map_podsumowan_nr_delegacji + " zmiennej w mapie procesu.");
            }
            // nr_delegacji wartość przekazana z formularza
            warunek.put(map_podsumowan_nr_delegacji, nr_delegacji);
	        
	        // Order matters: delete, then normalise, then append, then merge. Appending first
	        // would let the delete remove the new row as well.
	        log.debug("Usuwa podsumowanie rozliczenia dla nr delegacji " + nr_delegacji);
            // Wyczysc istniejacy wpis i od razu przypisz do mapy procesu
            Map<String, Object> wyczyszczona_tabela_podsumowan = DynamicTableFunctions.deleteRecordsAllConditions(mapa, ids_tabeli_podsumowan, warunek);
            // Guarantees that every summary column holds a String before dodajPodsumowanie
            // concatenates onto it.
            sprawdzWyczyszczonaTabele(wyczyszczona_tabela_podsumowan, ids_tabeli_podsumowan, mapping_podsumowan);            
            // Appends exactly one summary row for this settlement to the cleared columns.
            dodajPodsumowanie(wyczyszczona_tabela_podsumowan, ids_tabeli_podsumowan, mapping_podsumowan, delegacja);	        
            // Merging the rebuilt columns over the same keys in the context map is what makes the
            // new row part of the context that is saved below.
            mapa.putAll(wyczyszczona_tabela_podsumowan);
            Tools.logTraceContextMap(mapa);
	        
          
            // Czyszczenie poniższej tabeli rozliczeń
            //      table_id_tabeli_kosztow
            // Utworzenie nowych wierszy kosztów (diety i ryczałty) z danymi:
            //      opis linii
            //      Kwota w walucie
            //      Waluta
            //      Kurs waluty
            //      Współczynnik waluty (zawsze 1)
            // ---- if(bSplitCountries)
            //          Ryczałty za noclegi, środki miejskie i przejazdy do/z dworca osobno dla każdego kraju
            //      else
            //          Ryczałty zbiorczo dla zagranicy
            
	        
            String ids_tabeli_kosztow[] = conf.getIdTabeliKosztow();
            // Same pattern as the summary table, using the cost table's own column ids and
            // mapping.
            Map<String, String> mapping_kosztow = conf.getMappingKosztow();
            HashMap<String, String> warunek_kosztow = new HashMap<>();
            // The cost table also needs its settlement-number column, both for deletion and for
            // the separator logic in dodajWierszKosztow.
            String map_kosztow_nr_delegacji =  mapping_kosztow.get("nr_delegacji");
            if(map_kosztow_nr_delegacji == null || map_kosztow_nr_delegacji.equals(""))
            {
                throw new DMException("Brak kolumny nr_delegacji w tabeli kosztów.");
            }
            
            if(!mapa.containsKey(map_kosztow_nr_delegacji))
            {
                throw new DMException("Brak " + map_kosztow_nr_delegacji + " zmiennej w mapie procesu.");
            }
            // Deletes the cost rows whose settlement number equals the request parameter.
            warunek_kosztow.put(map_kosztow_nr_delegacji, nr_delegacji);
            
            log.debug("Usuwa kosztow rozliczenia dla nr delegacji " + nr_delegacji);
            // Wyczysc istniejacy wpis in od razu przypisz do mapy procesu
            Map<String, Object> wyczyszczona_tabela_kosztow = DynamicTableFunctions.deleteRecordsAllConditions(mapa, ids_tabeli_kosztow, warunek_kosztow);
            // The cost columns must be Strings before the loops below append one row per cost
            // item.
            sprawdzWyczyszczonaTabele(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow); // dla pustych atrybutow dodaj relacje
            
            
            // dla kraju
            if(delegacja.getDieta_kraj() != null && delegacja.getDieta_kraj() >= 0)
            {
                // The domestic diet row is added even for a zero amount (the test is >= 0), unlike
                // the flat rates below, which need a positive amount.
                log.trace("Dodawanie diety krajowej do tabeli kosztów " + delegacja.getDieta_kraj());
                dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                        "dieta krajowa", delegacja.getDieta_kraj(), waluta_pl, 1.0);
            }
                        
            // Adds one foreign-diet row per non-Polish country entry, in that country's currency
            // and exchange rate. This also happens for a zero total.
            if(delegacja.getDieta_zagranica() != null && delegacja.getDieta_zagranica() >= 0)
            {
                for(DB_roz_del_ilosci kraj : delegacja.getIlosci())
                {
                    // Country entries named "polska" (any case) are skipped here because the
                    // domestic diet row above already covers them.
                    if(!kraj.getKraj().equalsIgnoreCase("polska"))
                    {
                        log.trace("Dodawanie diety zagranicznej do tabeli kosztów dla kraju " + kraj.getKraj() + " dieta " + kraj.getDieta_w_walucie_kraju() + " w walucie" + kraj.getWaluta());
                        dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                                "dieta zagraniczna - " + kraj.getKraj(), kraj.getDieta_w_walucie_kraju(), kraj.getWaluta(), kraj.getKurs_walutowy());                        
                    }
                }
            }
            
            // wspolne
            if(delegacja.getRyczalt_srodki_miejskie_kraj() != null && delegacja.getRyczalt_srodki_miejskie_kraj() > 0)
            {
                // The domestic urban-transport flat rate is always a single row in the Polish
                // currency, whatever bSplitCountries says.
                log.trace("Dodawanie ryczaltu za srodki miejskie (kraj) do tabeli kosztów " + delegacja.getRyczalt_srodki_miejskie_kraj());
                dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                        "ryczałt za środki miejskie - kraj", delegacja.getRyczalt_srodki_miejskie_kraj(), waluta_pl, 1.0);                        
            }
            
            // The aggregated foreign urban-transport flat rate is written only in non-split mode;
            // in split mode the per-country loop below writes it instead.
            if(!bSplitCountries && delegacja.getRyczalt_srodki_miejskie_zagranica() != null && delegacja.getRyczalt_srodki_miejskie_zagranica() > 0)
            {
                log.trace("Dodawanie ryczaltu za srodki miejskie (zagranica) do tabeli kosztów " + delegacja.getRyczalt_srodki_miejskie_zagranica());
                dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                        "ryczałt za środki miejskie - zagranica", delegacja.getRyczalt_srodki_miejskie_zagranica(), waluta_pl, 1.0);                        
            }
                        
            
            // Domestic accommodation flat rate, written as a single row in the Polish currency
            // when it is positive.
            if(delegacja.getRyczalt_noclegi_kraj() != null && delegacja.getRyczalt_noclegi_kraj() > 0)
            {
                log.trace("Dodawanie ryczaltu za noclegi (kraj) do tabeli kosztów " + delegacja.getRyczalt_noclegi_kraj());
                dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                        "ryczałt za noclegi - kraj", delegacja.getRyczalt_noclegi_kraj(), waluta_pl, 1.0);                        
            }
            
            // Aggregated foreign accommodation flat rate, written only when countries are not
            // split, so the same amount is not written twice.
            if(!bSplitCountries && delegacja.getRyczalt_noclegi_zagranica() != null && delegacja.getRyczalt_noclegi_zagranica() > 0)
            {
                log.trace("Dodawanie ryczaltu za noclegi (zagranica) do tabeli kosztów " + delegacja.getRyczalt_noclegi_zagranica());
                dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                        "ryczałt za noclegi - zagranica", delegacja.getRyczalt_noclegi_zagranica(), waluta_pl, 1.0);                        
            }
            
            // In split mode each country entry gets its own flat-rate rows, in that country's
            // currency and at its exchange rate.
            if(bSplitCountries)
            {
                for(DB_roz_del_ilosci kraj : delegacja.getIlosci())
                {
                    if(!kraj.getKraj().equalsIgnoreCase("polska"))
                    {
                        // Per-country accommodation flat rate, only for non-Polish entries with a
                        // positive amount.
                        if(kraj.getRyczalt_noclegi() != null && kraj.getRyczalt_noclegi() > 0)
                        {
                            dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                                    "ryczałt za noclegi - " + kraj.getKraj(), kraj.getRyczalt_noclegi(), kraj.getWaluta(), kraj.getKurs_walutowy());
                        }
                        
                        // Per-country urban-transport flat rate, again only for non-Polish
                        // entries.
                        if(kraj.getRyczalt_doby_kom_miejskiej() != null && kraj.getRyczalt_doby_kom_miejskiej() > 0)
                        {
                            dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                                    "ryczałt za środki miejskie - " + kraj.getKraj(), kraj.getRyczalt_doby_kom_miejskiej(), 
                                    kraj.getWaluta(), kraj.getKurs_walutowy());

                        }
                    }
                    
                    // Sits outside the "polska" test, so in split mode every entry, the Polish one
                    // included, gets a station-transfer row when its amount is positive.
                    if(kraj.getRyczalt_przejazdy_do_z_dworca() != null && kraj.getRyczalt_przejazdy_do_z_dworca() > 0)
                    {
                        dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                                "ryczałt za przejazdy do/z dworca - " + kraj.getKraj(), kraj.getRyczalt_przejazdy_do_z_dworca(), 
                                kraj.getWaluta(), kraj.getKurs_walutowy());
                    }
                }
            }
            
            // In non-split mode station transfers become one row in the Polish currency, using the
            // settlement-level total.
            if(!bSplitCountries && delegacja.getRyczalt_za_przejazdy_do_z_dworca() != null && delegacja.getRyczalt_za_przejazdy_do_z_dworca() > 0)
            {
                log.trace("Dodawanie ryczaltu za dojazdy z do dworca " + delegacja.getRyczalt_za_przejazdy_do_z_dworca());
                dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                        "ryczałt za przejazdy do/z dworca", delegacja.getRyczalt_za_przejazdy_do_z_dworca(), waluta_pl, 1.0);                        
            }
            
            // The mileage amount is written with the description "ryczałt za dojazdy", in the
            // Polish currency at rate 1.0.
            if(delegacja.getKilometrowka() != null && delegacja.getKilometrowka() > 0)
            {
                log.trace("Dodawanie kilometrowki do tabeli kosztów " + delegacja.getKilometrowka());
                dodajWierszKosztow(wyczyszczona_tabela_kosztow, ids_tabeli_kosztow, mapping_kosztow, delegacja, 
                        "ryczałt za dojazdy", delegacja.getKilometrowka(), waluta_pl, 1.0);                        
            }
            
            // Replaces the cost columns in the context map with the rebuilt ones.
            mapa.putAll(wyczyszczona_tabela_kosztow);
            Tools.logTraceContextMap(mapa);
            
            // Czyszczenie tabeli wydatków krajowych lub zagranicznych (zaleznie od typu delegacji)
            //      table_id_tabeli_wydatkow
            // Dodanie wiersza pod kolejne identyfikatory pol:
            //      nr delegacji
            //      Rodzaj wydatku
            //      nazwa wydatku
            //      data wydatku
            //      koszt
            
            Map<String, String> mapping_wydatkow = conf.getMappingWydatkow();
            // The expense table is rebuilt only when it is configured as visible and has a
            // non-blank settlement-number mapping; otherwise its columns in the map stay as they
            // were.
            if(Configuration.getOgolnyConf().isTabela_wydatkow_widoczna() == true && 
                    mapping_wydatkow.get("nr_delegacji") != null && !mapping_wydatkow.get("nr_delegacji").equals(""))
            {
                // charakter delegacji krajowa lub zagraniczna?
                if(typ_delegacji.equalsIgnoreCase("kraj"))
                {
                    // Reached when typ_del equals "kraj" ignoring case. Any other value takes the
                    // else branch, and an absent parameter makes the test throw a
                    // NullPointerException, which ends in the error reply.
                    log.trace("Mapowanie wydatków krajowych");
                    // dodanie lub nadpisanie tabeli wydatków krajowych
                    String ids_tabeli_wydatkow[] = conf.getIdTabeliWydatkow();
                    // Uses the same delete-by-settlement-number condition as the summary and cost
                    // tables, here for the expense table.
                    Map<String, String> warunek_wydatkow = new HashMap<>();
                    String map_wydatkow_nr_delegacji =  mapping_wydatkow.get("nr_delegacji");
                    if(map_wydatkow_nr_delegacji == null || map_wydatkow_nr_delegacji.equals(""))
                    {
                        throw new DMException("Brak kolumny nr_delegacji w tabeli wydatków krajowych.");
                    }
                    
                    if(!mapa.containsKey(map_wydatkow_nr_delegacji))
                    {
                        throw new DMException("Brak " + map_wydatkow_nr_delegacji + " zmiennej w mapie procesu.");
                    }
                    warunek_wydatkow.put(map_wydatkow_nr_delegacji, nr_delegacji);
                    
                    log.debug("Usuwanie wydatków krajowych dla nr delegacji " + nr_delegacji);
                    
                    // Wyczysc istniejacy wpis do tabeli wydatków krajowych i od razu przypisz do mapy procesu
                    Map<String, Object> wyczyszczona_tabela_wydatkow = DynamicTableFunctions.deleteRecordsAllConditions(mapa, ids_tabeli_wydatkow, warunek_wydatkow);
                    // Makes sure the expense columns are Strings before dodajWydatkiKrajowe
                    // appends one row per expense.
                    sprawdzWyczyszczonaTabele(wyczyszczona_tabela_wydatkow, ids_tabeli_wydatkow, mapping_wydatkow); // dla pustych atrybutow dodaj relacje
                    
                    // Appends one row for each expense recorded on the settlement.
                    dodajWydatkiKrajowe(wyczyszczona_tabela_wydatkow, ids_tabeli_wydatkow, mapping_wydatkow, delegacja);
                    
                    mapa.putAll(wyczyszczona_tabela_wydatkow);
                }
                else
                {   
                    // The foreign branch reads the same configured ids and mapping as the domestic
                    // branch; only the error texts and the helper it calls differ.
                    log.trace("Mapowanie wydatków zagranicznych");
                    // dodanie lub nadpisanie tabeli wydatków zagranicznych
                    String ids_tabeli_wydatkow[] = conf.getIdTabeliWydatkow();
                    Map<String, String> warunek_wydatkow = new HashMap<>();
                    String map_wydatkow_nr_delegacji =  mapping_wydatkow.get("nr_delegacji");
                    if(map_wydatkow_nr_delegacji == null || map_wydatkow_nr_delegacji.equals(""))
                    {
                        throw new DMException("Brak kolumny nr_delegacji w tabeli wydatków zagranicznych.");
                    }
                    
                    if(!mapa.containsKey(map_wydatkow_nr_delegacji))
                    {
                        throw new DMException("Brak " + map_wydatkow_nr_delegacji + " zmiennej w mapie procesu.");
                    }
                    warunek_wydatkow.put(map_wydatkow_nr_delegacji, nr_delegacji);

                    log.debug("Usuwanie wydatków zagranicznych dla nr delegacji " + nr_delegacji);
                    
                    // Wyczysc istniejacy wpis do tabeli wydatków zagranicznych i od razu przypisz do mapy procesu
                    Map<String, Object> wyczyszczona_tabela_wydatkow = DynamicTableFunctions.deleteRecordsAllConditions(mapa, ids_tabeli_wydatkow, warunek_wydatkow);
                    sprawdzWyczyszczonaTabele(wyczyszczona_tabela_wydatkow, ids_tabeli_wydatkow, mapping_wydatkow); // dla pustych atrybutow dodaj relacje

                    // Appends the foreign expense rows; the helper builds them exactly as
                    // dodajWydatkiKrajowe does.
                    dodajWydatkiZagraniczne(wyczyszczona_tabela_wydatkow, ids_tabeli_wydatkow, mapping_wydatkow, delegacja);
                    
                    mapa.putAll(wyczyszczona_tabela_wydatkow);
                }
            }
            
            Tools.logTraceContextMap(mapa);
            
            // An optional hook: the "run", "class" and "method" entries name a static method that
            // may rewrite the map before it is saved.
            Map<String, String> beforeSaveOnMap = conf.getBeforeSaveOnMap();
            // The hook runs only when "run" is exactly the string "true"; any other value, or a
            // missing entry, skips it.
            if(beforeSaveOnMap != null && beforeSaveOnMap.get("run") != null && beforeSaveOnMap.get("run").equals("true"))
            {
                // statyczna metoda z konfiguracji modyfikujaca mape przed zapisem
                Class klasa = Class.forName(beforeSaveOnMap.get("class"));
                // Class.forName throws when the class cannot be found, so a misconfigured class
                // name ends in the error reply.
                if(klasa != null)
                {
                    // The method must be declared on that class itself and take exactly (Map,
                    // DB_roz_del); getDeclaredMethod throws NoSuchMethodException when no such
                    // method exists.
                    Method metoda = klasa.getDeclaredMethod(beforeSaveOnMap.get("method"), Map.class, DB_roz_del.class);

                    if(metoda != null)
                    {
                        log.debug("Wywolywanie metody " + beforeSaveOnMap.get("method") + " z klasy " + beforeSaveOnMap.get("class"));
                        // Invoked with a null receiver, so the method must be static and
                        // accessible. Its return value replaces mapa for the saves below.
                        mapa = (Map<String, Object>) metoda.invoke(null, mapa, delegacja);
                    }
                }
            }
            Tools.logTraceContextMap(mapa);
            // The same map is written as the process context and then as the activity context, so
            // both hold identical values.
            processService.setProcessContext(proc_id, mapa);
            activityService.setActivityContext(proc_id, act_id, mapa);
            
            // The success reply serialises as {"success":true,"message":"OK"}.
            response_object.put("success", true);
            response_object.put("message", "OK");
            jsonResponse = new Gson().toJson(response_object);
	       
	    }
        catch (Exception e)
        {
            // Catches every exception, including DMException and reflection failures, and sends
            // its message with success set to false.
            log.error(e.getMessage(), e);
            response_object.put("success", false);
            response_object.put("message", e.getMessage());
            jsonResponse = new Gson().toJson(response_object);
        }
	    finally
	    {
	        // Runs on both success and failure, so the client always gets a UTF-8 JSON body.
	        response.setContentType("application/json");
	        response.setCharacterEncoding("UTF-8");
	        PrintWriter printWriter = response.getWriter();
	        
	        log.debug("Response: " + jsonResponse);
	        printWriter.print(jsonResponse);
	        printWriter.flush();
	        printWriter.close();
	    }
	}
	
	/**
	 * Normalises the columns returned by the delete so that the append helpers can concatenate
	 * safely. It assumes the settlement-number column is one of idsTabeli; otherwise the resets
	 * cannot set it and the cast in the last test fails.
	 */
	private void sprawdzWyczyszczonaTabele(Map<String, Object> tabela, String[] idsTabeli, Map<String, String> mapping)
	{
	    // An empty result means the table has no columns yet, so each id starts as an empty
	    // string, which the helpers read as "no rows".
	    if(tabela.isEmpty())
	    {
	        for(int i = 0; i < idsTabeli.length; ++i)
	        {
	           tabela.put(idsTabeli[i], "");
	        }
	    }
	    
	    // A missing settlement-number column is treated as a broken table, and every column is
	    // reset to empty.
	    if(tabela.get(mapping.get("nr_delegacji")) == null)
	    {
	        for(int i = 0; i < idsTabeli.length; ++i)
            {
               tabela.put(idsTabeli[i], "");
            }
	    }
	    
	    // Any column value containing "null" in any case, for example "D1;null", resets the whole
	    // table. All rows of every settlement are dropped, not only this one.
	    if(((String)tabela.get(mapping.get("nr_delegacji"))).toLowerCase().contains("null"))
	    {
	        for(int i = 0; i < idsTabeli.length; ++i)
            {
               tabela.put(idsTabeli[i], "");
            }
	    }
	}

	/**
	 * Appends one cost row. When the settlement-number column is non-empty, a ";" is first added
	 * to every id column, then each mapped field gets its value. Ids without a mapping get only
	 * the separator, which keeps them aligned with the others.
	 */
	private void dodajWierszKosztow(Map<String, Object> tabela, String[] identifykatoryKosztow, Map<String, String> mapping, 
	        DB_roz_del delegacja, String opis, Double kwota, String waluta, Double kurs_waluty) throws Exception
	{
	    
	    // Example: the number column "D1" becomes "D1;" and then "D1;D2" for a new row; an empty
	    // column gets no separator and becomes "D2". This relies on each mapped column also being
	    // in identifykatoryKosztow.
	    if(!((String)tabela.get(mapping.get("nr_delegacji"))).equals(""))
	    {
	        // Dodawanie kolejnego wiersza
	        for(int i = 0; i < identifykatoryKosztow.length; ++i)
	        {	            
	            String wartosc = (String)tabela.get(identifykatoryKosztow[i]);
	            tabela.put(identifykatoryKosztow[i], wartosc.concat(";"));
	        }
	    }
	    
        String t_nr_delegacji_key = mapping.get("nr_delegacji");
        if(t_nr_delegacji_key != null && !t_nr_delegacji_key.equals(""))
        {
            String t_nr_delegacji = (String)tabela.get(t_nr_delegacji_key);
            // The row's settlement number comes from the settlement that was read, not from the
            // request parameter used for deletion.
            tabela.put(t_nr_delegacji_key, t_nr_delegacji.concat(delegacja.getNr_delegacji()));
        }
        
        String t_opis_linii_key = mapping.get("opis_linii");        
        if(t_opis_linii_key != null && !t_opis_linii_key.equals(""))
        {
            String t_opis_linii = (String)tabela.get(t_opis_linii_key);
            tabela.put(t_opis_linii_key, t_opis_linii.concat(opis));
        }
        
        String t_kwota_w_walucie_key = mapping.get("kwota_w_walucie");
        if(t_kwota_w_walucie_key != null && !t_kwota_w_walucie_key.equals(""))
        {
            String t_kwota_w_walucie = (String)tabela.get(t_kwota_w_walucie_key);
            // Amounts are written through Tools.formatKwota, so their text form is decided there.
            tabela.put(t_kwota_w_walucie_key, t_kwota_w_walucie.concat(Tools.formatKwota(kwota)));
        }
        
        String t_waluta_key = mapping.get("waluta");
        if(t_waluta_key != null && !t_waluta_key.equals(""))
        {
            String t_waluta = (String)tabela.get(t_waluta_key);
            tabela.put(t_waluta_key, t_waluta.concat(waluta));
        }
        
        String t_kurs_waluty_key = mapping.get("kurs_waluty");
        if(t_kurs_waluty_key != null && !t_kurs_waluty_key.equals(""))
        {
            String t_kurs_waluty = (String)tabela.get(t_kurs_waluty_key);
            // Exchange rates use Tools.formatKurs, a separate formatter from the one used for
            // amounts.
            tabela.put(t_kurs_waluty_key, t_kurs_waluty.concat(Tools.formatKurs(kurs_waluty)));
        }
        
        String t_wspolczynnik_waluty_key = mapping.get("wspolczynnik_waluty");
        if(t_wspolczynnik_waluty_key != null && !t_wspolczynnik_waluty_key.equals(""))
        {
            String t_wspolczynnik_waluty = (String)tabela.get(t_wspolczynnik_waluty_key);
            // The currency coefficient column always receives 1.0 formatted as an amount, whatever
            // the currency.
            tabela.put(t_wspolczynnik_waluty_key, t_wspolczynnik_waluty.concat(Tools.formatKwota(1.0))); // zawsze 1
        }        
	}
	
    /**
     * Appends one expense row per entry in delegacja.getWydatki(). The separator goes only into
     * mapped columns, so ids that have no mapping are not touched here.
     */
    private void dodajWydatkiKrajowe(Map<String, Object> tabela, String[] idsWydatkow, 
            Map<String, String> mapping, DB_roz_del delegacja) throws Exception
    {
        for(int i = 0; i < delegacja.getWydatki().size(); ++i)
        {
            // Worked out again on every pass: the first row on an empty table gets no ";", but
            // every later row does, because the number column is then non-empty.
            String addString = !((String)tabela.get(mapping.get("nr_delegacji"))).equals("") ? ";" : "";
                        
            String t_nr_delegacji_key = mapping.get("nr_delegacji");
            if(t_nr_delegacji_key != null && !t_nr_delegacji_key.equals(""))
            {
                String t_nr_del = (String)tabela.get(t_nr_delegacji_key);
                // Example: two expenses on an empty table give the number column "D1;D1".
                tabela.put(t_nr_delegacji_key, t_nr_del.concat(addString.concat(delegacja.getNr_delegacji())));
            }
                        
            String t_nazwa_wydatku_key = mapping.get("nazwa_wydatku");           
            if(t_nazwa_wydatku_key != null && !t_nazwa_wydatku_key.equals(""))
            {
                String t_nazwa_wydatku = (String)tabela.get(t_nazwa_wydatku_key);
                tabela.put(t_nazwa_wydatku_key, t_nazwa_wydatku.concat(addString.concat(delegacja.getWydatki().get(i).getNazwa_wydatku())));
            }
            
            String t_rodzaj_wydatku_key = mapping.get("rodzaj_wydatku");
            if(t_rodzaj_wydatku_key != null && !t_rodzaj_wydatku_key.equals(""))
            {
                String t_rodzaj_wydatku = (String)tabela.get(t_rodzaj_wydatku_key);
                // A null expense type is written as an empty segment through
                // Tools.returnEmptyIfNull, so the row count stays aligned.
                tabela.put(t_rodzaj_wydatku_key, t_rodzaj_wydatku.concat(addString.concat(Tools.returnEmptyIfNull(delegacja.getWydatki().get(i).getRodzaj_wydatku()))));
            }
            
            String t_koszt_key = mapping.get("koszt");
            if(t_koszt_key != null && !t_koszt_key.equals(""))
            {
                String t_koszt = (String)tabela.get(t_koszt_key);

                // Each expense cost is formatted with Tools.formatKwota, like the cost-table
                // amounts.
                tabela.put(t_koszt_key, t_koszt.concat(addString.concat(Tools.formatKwota(delegacja.getWydatki().get(i).getKoszt()))));

            }         
            
            String t_waluta_key = mapping.get("waluta");            
            if(t_waluta_key != null && !t_waluta_key.equals(""))
            {
                String t_waluta = (String)tabela.get(t_waluta_key);
                tabela.put(t_waluta_key, t_waluta.concat(addString.concat(delegacja.getWydatki().get(i).getWaluta())));
            }
            
            String t_data_key = mapping.get("data");
            if(t_data_key != null && !t_data_key.equals(""))
            {
                String t_data = (String)tabela.get(t_data_key);
                tabela.put(t_data_key, t_data.concat(addString.concat(delegacja.getWydatki().get(i).getData())));
            }
            
        }
            
    }
    
    /**
     * Builds foreign expense rows with the same steps, separators and formatting as
     * dodajWydatkiKrajowe.
     */
    private void dodajWydatkiZagraniczne(Map<String, Object> tabela, String[] idsWydatkow, 
            Map<String, String> mapping, DB_roz_del delegacja) throws Exception
    {
        for(int i = 0; i < delegacja.getWydatki().size(); ++i)
        {
            // Same separator rule: ";" only when the settlement-number column already holds a row.
            String addString = !((String)tabela.get(mapping.get("nr_delegacji"))).equals("") ? ";" : "";
                        
            String t_nr_delegacji_key = mapping.get("nr_delegacji");
            if(t_nr_delegacji_key != null && !t_nr_delegacji_key.equals(""))
            {
                String t_nr_del = (String)tabela.get(t_nr_delegacji_key);
                tabela.put(t_nr_delegacji_key, t_nr_del.concat(addString.concat(delegacja.getNr_delegacji())));
            }
                        
            String t_nazwa_wydatku_key = mapping.get("nazwa_wydatku");           
            if(t_nazwa_wydatku_key != null && !t_nazwa_wydatku_key.equals(""))
            {
                String t_nazwa_wydatku = (String)tabela.get(t_nazwa_wydatku_key);
                tabela.put(t_nazwa_wydatku_key, t_nazwa_wydatku.concat(addString.concat(delegacja.getWydatki().get(i).getNazwa_wydatku())));
            }
            
            String t_rodzaj_wydatku_key = mapping.get("rodzaj_wydatku");
            if(t_rodzaj_wydatku_key != null && !t_rodzaj_wydatku_key.equals(""))
            {               
                String t_rodzaj_wydatku = (String)tabela.get(t_rodzaj_wydatku_key);
                tabela.put(t_rodzaj_wydatku_key, t_rodzaj_wydatku.concat(addString.concat(Tools.returnEmptyIfNull(delegacja.getWydatki().get(i).getRodzaj_wydatku()))));
            }
            
            String t_koszt_key = mapping.get("koszt");
            if(t_koszt_key != null && !t_koszt_key.equals(""))
            {
                String t_koszt = (String)tabela.get(t_koszt_key);
                tabela.put(t_koszt_key, t_koszt.concat(addString.concat(Tools.formatKwota(delegacja.getWydatki().get(i).getKoszt()))));
            }         
            
            String t_waluta_key = mapping.get("waluta");            
            if(t_waluta_key != null && !t_waluta_key.equals(""))
            {
                String t_waluta = (String)tabela.get(t_waluta_key);
                tabela.put(t_waluta_key, t_waluta.concat(addString.concat(delegacja.getWydatki().get(i).getWaluta())));
            }
            
            String t_data_key = mapping.get("data");
            if(t_data_key != null && !t_data_key.equals(""))
            {
                String t_data = (String)tabela.get(t_data_key);
                tabela.put(t_data_key, t_data.concat(addString.concat(delegacja.getWydatki().get(i).getData())));
            }
        }      
    }	

	/**
	 * Appends the single summary row: route endpoints, identifying data, durations,
	 * unprovided-item counts, diet counts and, when enabled, the expense total. Every id column
	 * first gets a ";" if rows already exist.
	 */
	private void dodajPodsumowanie(Map<String, Object> tabela, String[] idsPodsumowan, 
	        Map<String, String> mapping, DB_roz_del delegacja) throws Exception
	{
	    // A non-empty settlement-number column means earlier rows remain, so each column gets a
	    // separator before the new values.
	    if(!((String)tabela.get(mapping.get("nr_delegacji"))).equals(""))
	    {
	        log.debug("Dodawanie kolejnego wiersza");
			for(int i = 0; i < idsPodsumowan.length; ++i)
			{	            
	            String wartosc = (String)tabela.get(idsPodsumowan[i]);
	            tabela.put(idsPodsumowan[i], wartosc.concat(";"));
			}
	    }
		
		// With an empty route the departure and arrival columns receive no value for this row,
		// only the separator added above.
		if(!delegacja.getTrasa().isEmpty())
		{	
		    int trasa_size = delegacja.getTrasa().size();
		    
            String t_miejsce_wyjazdu_key = mapping.get("wyjazd_miejscowosc");       
            if(t_miejsce_wyjazdu_key != null && !t_miejsce_wyjazdu_key.equals(""))
            {
                String t_miejsce_wyjazdu = (String)tabela.get(t_miejsce_wyjazdu_key);
                // Departure place, date and hour come from the first route segment.
                tabela.put(t_miejsce_wyjazdu_key, t_miejsce_wyjazdu.concat(delegacja.getTrasa().get(0).getWyjazd_miejscowosc()));
            }
			
            String t_wyjazd_data_key = mapping.get("wyjazd_data"); 		    
            if(t_wyjazd_data_key != null && !t_wyjazd_data_key.equals(""))
            {
                String t_data_od = (String)tabela.get(t_wyjazd_data_key);
                tabela.put(t_wyjazd_data_key, t_data_od.concat(delegacja.getTrasa().get(0).getWyjazd_data()));
            }
			
		    String t_wyjazd_godzina_key = mapping.get("wyjazd_godzina");		    
            if(t_wyjazd_godzina_key != null && !t_wyjazd_godzina_key.equals(""))
            {
                String t_godz_od = (String)tabela.get(t_wyjazd_godzina_key);
                tabela.put(t_wyjazd_godzina_key, t_godz_od.concat(delegacja.getTrasa().get(0).getWyjazd_godzina()));
            }
			
		    String t_przyjazd_miejscowosc_key = mapping.get("przyjazd_miejscowosc");
            if(t_przyjazd_miejscowosc_key != null && !t_przyjazd_miejscowosc_key.equals(""))
            {
                String t_miejsce_przyjazdu = (String)tabela.get(t_przyjazd_miejscowosc_key);
                // Arrival place, date and hour come from the last route segment (index
                // trasa_size-1), so a single-segment route uses that segment for both ends.
                tabela.put(t_przyjazd_miejscowosc_key, t_miejsce_przyjazdu.concat(delegacja.getTrasa().get(trasa_size-1).getPrzyjazd_miejscowosc()));
            }
			
		    String t_przyjazd_data_key = mapping.get("przyjazd_data");
            if(t_przyjazd_data_key != null && !t_przyjazd_data_key.equals(""))
            {
                String t_data_do = (String)tabela.get(t_przyjazd_data_key);
                tabela.put(t_przyjazd_data_key, t_data_do.concat(delegacja.getTrasa().get(trasa_size-1).getPrzyjazd_data()));
            }
			
		    String t_przyjazd_godzina_key = mapping.get("przyjazd_godzina");
            if(t_przyjazd_godzina_key != null && !t_przyjazd_godzina_key.equals(""))
            {
                String t_godz_do = (String)tabela.get(t_przyjazd_godzina_key);
                tabela.put(t_przyjazd_godzina_key, t_godz_do.concat(delegacja.getTrasa().get(trasa_size-1).getPrzyjazd_godzina()));
            }
		}
        
        String t_nr_delegacji_key = mapping.get("nr_delegacji");
        if(t_nr_delegacji_key != null && !t_nr_delegacji_key.equals(""))
        {
            String t_nr_del = (String)tabela.get(t_nr_delegacji_key);
            tabela.put(t_nr_delegacji_key, t_nr_del.concat(delegacja.getNr_delegacji()));
        }
        
        String t_kraj_delegacji_key = mapping.get("kraj_delegacji");
        if(t_kraj_delegacji_key != null && !t_kraj_delegacji_key.equals(""))
        {
            String t_kraj = (String)tabela.get(t_kraj_delegacji_key);
            tabela.put(t_kraj_delegacji_key, t_kraj.concat(delegacja.getKraje_docelowe()));
        }
        
        String t_srodek_transportu_key = mapping.get("srodek_transportu");
        if(t_srodek_transportu_key != null && !t_srodek_transportu_key.equals(""))
        {
            String t_srodek_transportu = (String)tabela.get(t_srodek_transportu_key);
            tabela.put(t_srodek_transportu_key, t_srodek_transportu.concat(delegacja.getSr_lokomocji()));
        }
        
        
        String t_nr_rejestracyjny_key = mapping.get("nr_rejestracyjny");
        if(t_nr_rejestracyjny_key != null && !t_nr_rejestracyjny_key.equals(""))
        {
            String t_nr_rejestracyjny = (String)tabela.get(t_nr_rejestracyjny_key);
            tabela.put(t_nr_rejestracyjny_key, t_nr_rejestracyjny.concat(delegacja.getNr_rejestracyjny()));
        }

        String t_dni_w_delegacji_key = mapping.get("suma_dni_w_delegacji");
        if(t_dni_w_delegacji_key != null && !t_dni_w_delegacji_key.equals(""))
        {
          String t_dni_del = (String)tabela.get(t_dni_w_delegacji_key);
          // Days are minutes divided by 1440.0, for example 2160 minutes gives 1.5 and 2880 gives
          // 2.0, then formatted by Tools.formatKwota.
          tabela.put(t_dni_w_delegacji_key, t_dni_del.concat(Tools.formatKwota(delegacja.getMinuty_w_delegacji() / 1440.0)));
        }
        
        String t_cel_delegacji_key = mapping.get("cel_delegacji");
        if(t_cel_delegacji_key != null && !t_cel_delegacji_key.equals(""))
        {
            String t_cel_delegacji = (String)tabela.get(t_cel_delegacji_key);
            tabela.put(t_cel_delegacji_key, t_cel_delegacji.concat(delegacja.getCel_delegacji()));
        }
        
        String t_suma_ilosci_godzin_w_delegacji_key = mapping.get("suma_ilosci_godzin_w_delegacji");
        if(t_suma_ilosci_godzin_w_delegacji_key != null && !t_suma_ilosci_godzin_w_delegacji_key.equals(""))
        {
        	String t_suma_ilosci_godzin_w_delegacji = (String)tabela.get(t_suma_ilosci_godzin_w_delegacji_key);
            // Hours are minutes divided by 60.0, for example 90 minutes gives 1.5.
            tabela.put(t_suma_ilosci_godzin_w_delegacji_key, t_suma_ilosci_godzin_w_delegacji.concat(Tools.formatKwota(delegacja.getMinuty_w_delegacji() / 60.0)));
        }
        
        String t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key = mapping.get("suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej");
        if(t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key != null && !t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key.equals(""))
        {
        	String t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej = (String)tabela.get(t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key);
            // Each unprovided-item count is totalled over all country entries, Polish included, by
            // sumaZTabeliKrajowDocelowych.
            tabela.put( t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej_key, t_suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej.concat(sumaZTabeliKrajowDocelowych(delegacja.getIlosci(), "suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej")));
        }
        
        
        String t_suma_ilosci_niezapewnionych_noclegow_key = mapping.get("suma_ilosci_niezapewnionych_noclegow");
        if(t_suma_ilosci_niezapewnionych_noclegow_key != null && !t_suma_ilosci_niezapewnionych_noclegow_key.equals(""))
        {
            String t_suma_ilosci_niezapewnionych_noclegow = (String)tabela.get(t_suma_ilosci_niezapewnionych_noclegow_key);
            tabela.put(t_suma_ilosci_niezapewnionych_noclegow_key, t_suma_ilosci_niezapewnionych_noclegow.concat(sumaZTabeliKrajowDocelowych(delegacja.getIlosci(), "suma_ilosci_niezapewnionych_noclegow")));
        }

        String t_suma_ilosci_niezapewnionych_sniadan_key = mapping.get("suma_ilosci_niezapewnionych_sniadan");
        if(t_suma_ilosci_niezapewnionych_sniadan_key != null && !t_suma_ilosci_niezapewnionych_sniadan_key.equals(""))
        {
            String t_suma_ilosci_niezapewnionych_sniadan = (String)tabela.get(t_suma_ilosci_niezapewnionych_sniadan_key);
            tabela.put(t_suma_ilosci_niezapewnionych_sniadan_key, t_suma_ilosci_niezapewnionych_sniadan.concat(sumaZTabeliKrajowDocelowych(delegacja.getIlosci(), "suma_ilosci_niezapewnionych_sniadan")));
        }
        
        String t_suma_ilosci_niezapewnionych_obiadow_key = mapping.get("suma_ilosci_niezapewnionych_obiadow");
        if(t_suma_ilosci_niezapewnionych_obiadow_key != null && !t_suma_ilosci_niezapewnionych_obiadow_key.equals(""))
        {
        	String t_suma_ilosci_niezapewnionych_obiadow = (String)tabela.get(t_suma_ilosci_niezapewnionych_obiadow_key);
            tabela.put(t_suma_ilosci_niezapewnionych_obiadow_key, t_suma_ilosci_niezapewnionych_obiadow.concat(sumaZTabeliKrajowDocelowych(delegacja.getIlosci(), "suma_ilosci_niezapewnionych_obiadow")));
        }
        	
        String t_suma_ilosci_niezapewnionych_kolacji_key = mapping.get("suma_ilosci_niezapewnionych_kolacji");
        if(t_suma_ilosci_niezapewnionych_kolacji_key != null && !t_suma_ilosci_niezapewnionych_kolacji_key.equals(""))
        {
            String t_suma_ilosci_niezapewnionych_kolacji = (String)tabela.get(t_suma_ilosci_niezapewnionych_kolacji_key);
            tabela.put(t_suma_ilosci_niezapewnionych_kolacji_key, t_suma_ilosci_niezapewnionych_kolacji.concat(sumaZTabeliKrajowDocelowych(delegacja.getIlosci(), "suma_ilosci_niezapewnionych_kolacji")));
        }            	
        
        String t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key = mapping.get("suma_ilosci_niezapewnionych_przejazdow_do_z_dworca");
        if(t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key != null && !t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key.equals(""))
        {
            String t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca = (String)tabela.get(t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key);
            tabela.put(t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca_key, t_suma_ilosci_niezapewnionych_przejazdow_do_z_dworca.concat(sumaZTabeliKrajowDocelowych(delegacja.getIlosci(), "suma_ilosci_niezapewnionych_przejazdow_do_z_dworca")));
        }
        
        
        String t_suma_ilosci_diet_kraj_key = mapping.get("suma_ilosci_diet_kraj");
        if(t_suma_ilosci_diet_kraj_key != null && !t_suma_ilosci_diet_kraj_key.equals(""))
        {
            // Takes the diet count of the first entry named "polska" in any case; with no such
            // entry the domestic count is 0.
            double ilosci_diet = 0;
            for(DB_roz_del_ilosci k : delegacja.getIlosci())
            {
                if(k.getKraj().equalsIgnoreCase("polska"))
                {
                    ilosci_diet = k.getIlosc_diet();
                    break;
                }
            }
            String t_suma_ilosci_diet_kraj = (String)tabela.get(t_suma_ilosci_diet_kraj_key);
            tabela.put(t_suma_ilosci_diet_kraj_key, t_suma_ilosci_diet_kraj.concat(Tools.formatKwota(ilosci_diet)));
        }
        
        
        String t_suma_ilosci_diet_zagranica_key = mapping.get("suma_ilosci_diet_zagranica");
        if(t_suma_ilosci_diet_zagranica_key != null && !t_suma_ilosci_diet_zagranica_key.equals(""))
        {
        	
            // Foreign diet counts are added in hundredths, each rounded, for example 1.5 and 0.333
            // give 150 + 33 = 183.
            long suma_ilosci_diet = 0;
            for(DB_roz_del_ilosci k : delegacja.getIlosci())
            {
                if(!k.getKraj().equalsIgnoreCase("polska"))
                {
                	suma_ilosci_diet += Math.round(k.getIlosc_diet() * 100.0);
                }
            }
            DecimalFormat df = new DecimalFormat("0.00");
            String t_suma_ilosci_diet_zagranica = (String)tabela.get(t_suma_ilosci_diet_zagranica_key);
            // 183 hundredths is written as "1.83"; DecimalFormat uses the JVM default locale, so
            // the decimal mark may be a comma.
            tabela.put(t_suma_ilosci_diet_zagranica_key, t_suma_ilosci_diet_zagranica.concat(df.format(Math.round(suma_ilosci_diet)/100.0)));

        }
        
        // The expense total is written only when the expense table is visible, matching the
        // condition in doPost.
        if(Configuration.getOgolnyConf().isTabela_wydatkow_widoczna())
        {
            String t_suma_wydatkow = mapping.get("suma_wydatkow");
            if(t_suma_wydatkow != null && !t_suma_wydatkow.equals(""))
            {
                long suma_ilosci_wydatkow = 0;        
                // The expense total is rounded to hundredths before formatting with two decimals.
                suma_ilosci_wydatkow += Math.round(delegacja.getSuma_wydatki() * 100.0);
                
                DecimalFormat df = new DecimalFormat("0.00");
                tabela.put(t_suma_wydatkow, ((String)tabela.get(t_suma_wydatkow)).concat(df.format(Math.round(suma_ilosci_wydatkow)/100.0)));
            }
        }                                                                          
	}
	         	
	/**
	 * Totals one quantity, chosen by typ, over all country entries. It works in tenths: values are
	 * multiplied by 10 and rounded, then summed. An empty list gives "0" for any typ, because typ
	 * is only checked inside the loop.
	 */
	private String sumaZTabeliKrajowDocelowych(List<DB_roz_del_ilosci> kraje_docelowe, String typ) throws Exception
	{	        
	    // sumy liczone w dziesiatkach, aby zachowac jedno miejsce po przecinku
	    long suma = 0;
	    
	    for(DB_roz_del_ilosci kraj : kraje_docelowe)
	    {
	        // Reset for each entry; it takes the rounded tenths of the one field selected by typ.
	        long do_dodania = 0;
	        if(typ.equals("suma_ilosci_niezapewnionych_dob_komunikacji_miejskiej"))
	        {
	            // Example: 2.5 and 1.0 days give 25 + 10 = 35 tenths.
	            do_dodania = Math.round(kraj.getNiezapewnione_doby_komunikacji_miejskiej() * 10);
	        }
	        else if(typ.equals("suma_ilosci_niezapewnionych_noclegow"))
	        {
	            do_dodania = Math.round(kraj.getNiezapewnione_noclegi() * 10);
	        }
	        else if(typ.equals("suma_ilosci_niezapewnionych_przejazdow_do_z_dworca"))
	        {
	            do_dodania = Math.round(kraj.getNiezapewnione_przejazdy_do_z_dworca() * 10.0);
	        }
	        else if(typ.equals("suma_ilosci_niezapewnionych_sniadan"))
	        {
	            do_dodania = Math.round(kraj.getZapewnione_sniadania() * 10); // zapewnione_sniadania
	        }
	        else if(typ.equals("suma_ilosci_niezapewnionych_obiadow"))
	        {
	            do_dodania = Math.round(kraj.getZapewnione_obiady() * 10); // zapewnione_obiady
	        }
	        else if(typ.equals("suma_ilosci_niezapewnionych_kolacji"))
	        {
	        	do_dodania = Math.round(kraj.getZapewnione_kolacje() * 10); // zapewnione_kolacje
	        }
	        else
	        {
	        	// An unrecognised typ returns an empty string as soon as the first entry is
	        	// reached.
	        	return "";
	        }
	    
	        // Accumulating integer tenths avoids adding up floating-point remainders across
	        // countries.
	        suma += do_dodania;
	    }
	    
	    // Only station transfers keep one decimal: 35 tenths gives "3.5".
	    if(typ.equals("suma_ilosci_niezapewnionych_przejazdow_do_z_dworca"))
	    {
	    	DecimalFormat df = new DecimalFormat("0.0");
	    	return df.format(suma/10.0);
	    }
	    else
	    {
	    	DecimalFormat df = new DecimalFormat("0");
        	// Other totals use integer division, so the tenths are dropped: 35 tenths becomes 3
        	// and is written as "3".
        	return df.format(suma/10);
	    }
	}
			
}
