/*
 * Loads /xxtInter.properties from the classpath root once, when the class initializes, into one
 * shared instance whose public fields hold the service URL and the lnxxt_core database settings. A
 * missing file or a read error is only logged and leaves every field null, so callers must handle
 * null values.
 */
package util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 常量定义
 */
public final class SIConstant {

	private static Logger LOG = Logger.getLogger(SIConstant.class);
	
	public static final String FILENAME = "/xxtInter.properties";
	
	public  String lnxxt_core_driverName;
	public  String lnxxt_core_url;
	public  String lnxxt_core_user;
	public  String lnxxt_core_password;

	public  String si_url;
	
	
	

	/**
	 * Reads si_url and the lnxxt_core connection settings from the file.
	 */
	private SIConstant() {
		
		Properties props = null;

		InputStream in = null;
		try {
			in = SIConstant.class.getResourceAsStream(FILENAME);
			if (in == null) {
				// Turning a null stream into FileNotFoundException routes it to its own log
				// message below.
				throw new FileNotFoundException(FILENAME);
			}

			props = new Properties();

			props.load(in);

			// getProperty returns null for an absent key; no defaults are applied.
			si_url = props.getProperty("si_url");
			lnxxt_core_driverName = props.getProperty("lnxxt_core_driverName");
			lnxxt_core_url = props.getProperty("lnxxt_core_url");
			lnxxt_core_user = props.getProperty("lnxxt_core_user");
			lnxxt_core_password = props.getProperty("lnxxt_core_password");

		} catch (FileNotFoundException e) {
			LOG.error(FILENAME + "找不到！");
		} catch (IOException e) {
			LOG.error("读取配置文件 " + FILENAME + " 错误！");
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				LOG.error(FILENAME + " 关闭文件流错误！");
			}
		}

		

	}
	private static String readString(String prompt)  
    {  
        
         BufferedReader br = new BufferedReader(new InputStreamReader(System.in));  
        String line = null;  
         try {  
		  System.out.print(prompt);  
		  line = br.readLine();  
          } catch (IOException e) {  
		  e.printStackTrace();  
          }  
          return line;  
    } 
	
	/**
	 * This is declared after LOG, and static fields initialize in textual order, so the
	 * constructor's error logging already has a logger.
	 */
	private static SIConstant consta = new SIConstant();

	/**
	 * All callers share this one instance, so a change to any public field is seen everywhere.
	 */
	public static SIConstant getConstant() {
		if (consta == null) {
			consta = new SIConstant();
		}

		return consta;

	}
	public static void main(String[] args) {
		SIConstant.getConstant();
		
		
		

	}

}
