/*
 * Triggers one-time Broker creation when a JSP page runs this tag, through WPSWebServletUtils,
 * which stores the Broker in the ServletContext.
 */
package com.weltedex.web.broker.servlet;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Web initialization hook that instantiates the Broker
 */
public class BrokerInitJSPTag extends SimpleTagSupport
{
   public void doTag() throws JspException, IOException
   {
      try
      {
         PageContext ctx = (PageContext)getJspContext();
         ServletContext servletContext = ctx.getServletContext();
         // The returned Broker is ignored; the call matters only for initializing the context
         // attribute.
         WPSWebServletUtils.getBrokerFromContext(servletContext);  

         return;
      }
      catch(Exception e)
      { 
         throw new JspException("Unable to initialize WPS Web Broker", e);
      }
   }
   

   
}
