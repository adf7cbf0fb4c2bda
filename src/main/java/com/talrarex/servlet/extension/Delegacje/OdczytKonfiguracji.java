/*
 * Serves the delegation module's general configuration as JSON over GET or POST. Each request
 * rereads a JSON file located relative to the web application's root and stores the parsed object
 * in the shared Configuration. It then answers with that object, the Shark decimal separator and a
 * success flag. On any failure the response carries success false and the exception message
 * instead. Because the file is reread per request, edits take effect without a restart.
 */
package com.talrarex.servlet.extension.Delegacje;

import com.google.gson.Gson;
import com.talrarex.DelegacjeModule.conf.Configuration;
import com.talrarex.DelegacjeModule.conf.json.OgolnyConf;
import com.talrarex.DelegacjeModule.util.exception.DMException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;

public class OdczytKonfiguracji extends HttpServlet{

	public static Logger log 			= Logger.getLogger(OdczytKonfiguracji.class);
    private static final long serialVersionUID = 1L;
    
    public void destroy() {
        super.destroy();
    }
    
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// GET is handled exactly like POST.
    	doPost(request, response);
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {  
    	log.trace("************************* OdczytKonfiguracji Servlet ****************************");
    	String jsonResponse="";
    	Gson gson = new Gson();
        Map<String, Object> response_object = new HashMap<String, Object>();
        
        try
        {
            // Reloading before calling getOgolnyConf means the response reflects the file's
            // current contents rather than an earlier load.
            odczytajConfig();

            response_object.put("ogolny", Configuration.getOgolnyConf());
            
            response_object.put("decimalseparator", 
				Shark.getInstance().getProperties().getProperty( "DecimalSeparator", "," ) );
			
			response_object.put("success", true);
			response_object.put("message", "OK");
			
			jsonResponse = gson.toJson(response_object);
		}
		catch (Exception e)
		{
			log.error(e.getMessage(),e);
		
			response_object.put("success", false);
			response_object.put("message", e.getMessage());
			
			jsonResponse = gson.toJson(response_object);
		}
		finally
		{
			// Runs for both outcomes, so the client receives a JSON body with success and message
			// either way.
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			
			PrintWriter printWriter = response.getWriter();
			log.debug("Response: "+jsonResponse);
			printWriter.print(jsonResponse);
        
			printWriter.flush();
			printWriter.close();
		}
    }
    
	protected static void odczytajConfig() throws DMException,IOException{
    	Gson gson = new Gson();	
    	// The code source location is URL-encoded (a space appears as %20), so it is decoded
    	// before being used as a file path.
    	String server_path = URLDecoder.decode(OdczytKonfiguracji.class.getProtectionDomain().getCodeSource().
        		getLocation().getPath(), "UTF-8");
        
        // Cuts at the first "/WEB-INF", so /srv/app/WEB-INF/classes/ becomes /srv/app; without
        // that segment indexOf gives -1 and substring throws.
        server_path = server_path.substring(0,server_path.indexOf("/WEB-INF"));
		
		/********************* Odczyt pliku DelegacjeModuleConf.json **********************************/
		
	    String conf_path = server_path+"/DelegacjeModule/conf/DelegacjeModuleConf.json";
	    
	    File conf_file = new File(conf_path);
	    if (!conf_file.exists()){
	    	throw new DMException("Brak pliku konfiguracyjnego modułu delegacji.");
	    }
	    String file_str = FileUtils.readFileToString(conf_file,"UTF-8");
	    // Tabs and newlines are stripped before parsing, including any inside string values.
	    file_str = file_str.replace("\t", "");
	    file_str = file_str.replace("\n", "");
		OgolnyConf conf = gson.fromJson(file_str, OgolnyConf.class);
		// Replaces the shared configuration that doPost reads back right after this call.
		Configuration.setOgolnyConf(conf);

    }

}
