/*
 * Tests servlet-side broker setup with a Mockito ServletContext whose attributes live in a map.
 * The first test runs BrokerInitJSPTag with no config file available and expects a JspException
 * and no stored attribute. The second names a config file through the wpsweb_config_location init
 * parameter and expects WPSWebServletUtils.getBrokerFromContext to build a broker from it and
 * store that broker under ATTRIBUTE_NAME.
 */
package com.weltedex.web.broker.servlet;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.*;

import com.weltedex.web.broker.Broker;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * WPSWebServletUtils reads the config only until one context is initialized in this JVM, so the
 * failing case runs first.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BrokerInitTest
{
   /**
    * JUnit makes a new instance for each test by default, so each test starts with an empty map.
    */
   private final Map<String, Object> attributes = new HashMap<String, Object>();

   private ServletContext context()
   {
      ServletContext context = mock(ServletContext.class);
      // setAttribute and getAttribute share the map, so the code under test can read back what it
      // stored.
      doAnswer(call -> attributes.put(call.getArgument(0), call.getArgument(1))).when(context).setAttribute(anyString(), any());
      when(context.getAttribute(anyString())).thenAnswer(call -> attributes.get(call.getArgument(0)));
      return context;
   }

   @Test
   @Order(1)
   void tagFailsWhenConfigFileIsMissing()
   {
      // Neither getInitParameter nor getResourceAsStream is stubbed, so Mockito returns null for
      // both and no config can be read.
      ServletContext context = context();
      PageContext page = mock(PageContext.class);
      when(page.getServletContext()).thenReturn(context);
      BrokerInitJSPTag tag = new BrokerInitJSPTag();
      tag.setJspContext(page);

      // The tag is expected to turn the failure into this exact message.
      JspException ex = assertThrows(JspException.class, tag::doTag);
      assertEquals("Unable to initialize WPS Web Broker", ex.getMessage());
      // A failed start must leave nothing stored in the context.
      assertTrue(attributes.isEmpty());
   }

   @Test
   @Order(2)
   void brokerIsBuiltFromNamedConfigFile() throws Exception
   {
      ServletContext context = context();
      // The init parameter redirects the config lookup to a path other than the default.
      when(context.getInitParameter("wpsweb_config_location")).thenReturn("/WEB-INF/other.xml");
      when(context.getResourceAsStream("/WEB-INF/other.xml")).thenReturn(new ByteArrayInputStream(("<wpsweb><socketservice>"
            + "<name>s</name><server><host>localhost</host><portrangemin>9001</portrangemin><portrangemax>9001</portrangemax></server>"
            + "</socketservice></wpsweb>").getBytes("UTF-8")));

      Broker broker = WPSWebServletUtils.getBrokerFromContext(context);

      assertEquals(Collections.singleton("s"), broker.getServiceNames());
      // The broker that is returned must be the very object stored in the context.
      assertSame(broker, attributes.get(WPSWebServletUtils.ATTRIBUTE_NAME));
   }
}
