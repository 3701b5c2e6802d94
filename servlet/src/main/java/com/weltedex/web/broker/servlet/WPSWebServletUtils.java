/*
 * Builds one Broker from an XML configuration and stores it as a ServletContext attribute for all
 * later callers. getBrokerFromContext tests a flag without locking and calls initContext, which
 * tests it again under a lock before loading and parsing the config and creating the Broker.
 */
package com.weltedex.web.broker.servlet;

import com.weltedex.web.broker.Broker;
import com.weltedex.web.broker.Configuration;
import com.weltedex.web.broker.StringUtils;
import com.weltedex.web.broker.WPSWeb;
import com.weltedex.web.broker.XMLConfigurationParser;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.ServletContext;

/**
 * Utility class to help reduce boilerplate for handling Broker config and creation in the ServletContext
 */
public final class WPSWebServletUtils
{

   private WPSWebServletUtils()
   {
      
   } 
   
   private static final Object lock = new Object();
   /**
    * Static, so it records initialization once per loaded class rather than once per
    * ServletContext.
    */
   private static AtomicBoolean initialized = new AtomicBoolean(false);
   
   public static final String ATTRIBUTE_NAME = "broker";
   
                       
   public static Broker getBrokerFromContext(ServletContext context) throws Exception
   {
      if(!initialized.get())
         initContext(context);
      
      return (Broker) context.getAttribute(ATTRIBUTE_NAME);
   }
   
   public static void initContext(ServletContext context) throws Exception
   {
      synchronized(lock)
      {
         //check again to ensure init hasn't occurred
         if(!initialized.get())
         {         
            String location = context.getInitParameter("wpsweb_config_location");
            
            // A missing or blank init parameter falls back to the default location inside WEB-INF.
            if(StringUtils.isNullOrBlank(location))
               location = "/WEB-INF/wpswebconfig.xml";   
            
            InputStream input = context.getResourceAsStream(location);
            
            
            Configuration configuration = XMLConfigurationParser.parse(input);
            
            Broker broker = WPSWeb.createBroker(configuration);
            
            context.setAttribute(ATTRIBUTE_NAME, broker);
            
            // Set only after the attribute is stored, so a caller taking the unlocked path finds
            // the Broker; if parsing or creation throws, the flag stays false and a later call
            // retries.
            initialized.set(true);
         }
      }
   }
}
