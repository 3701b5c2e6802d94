<%@ page contentType="text/plain; charset=ISO-8859-1" trimDirectiveWhitespaces="true"
    import="java.io.*,java.util.*,com.weltedex.web.broker.*,com.weltedex.web.broker.servlet.WPSWebServletUtils" %>
<%@ taglib uri="urn:com.weltedex.web.broker" prefix="broker" %>
<broker:brokerInit/>
<%
    // Submits _program to the service named by _service (else the default), with the other query
    // parameters, and shows the application server's answer.
    Broker broker = WPSWebServletUtils.getBrokerFromContext(application);
    String serviceName = request.getParameter("_service");
    Service service = (serviceName == null) ? broker.getDefaultService() : broker.getService(serviceName);
    if (service == null)
    {
        throw new ServletException("No service named " + serviceName);
    }

    Request brokerRequest = new Request(request.getParameter("_program"));
    for (Map.Entry<String, String[]> parameter : request.getParameterMap().entrySet())
    {
        if (!parameter.getKey().equals("_service") && !parameter.getKey().equals("_program"))
        {
            brokerRequest.setParameter(parameter.getKey(), parameter.getValue());
        }
    }

    Response brokerResponse = service.submitRequest(brokerRequest);
    Reader answer = new InputStreamReader(brokerResponse.getInputStream(), "ISO-8859-1");
    try
    {
        char[] buffer = new char[1024];
        for (int read = answer.read(buffer); read != -1; read = answer.read(buffer))
        {
            out.write(buffer, 0, read);
        }
    }
    finally
    {
        answer.close();
    }
%>
