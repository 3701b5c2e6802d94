package com.weltedex.web.broker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a request that can be submitted to a <code>Service</code>.
 *
 * A Request object is not strictly tied to a Service it is
 * <code>submit</code>ed to. This allows Request objects to be
 * re-usable; ie the same request can be submitted to multiple
 * services.
 *
 * <code>Request</code>s expect to be populated with one or
 * more parameters (as name/value pairs). These parameters will
 * be accessible on the server to which the <code>Request</code>
 * gets routed.
 *
 * Note that multiple parameters of the same name are allowed. Parameters
 * that have the same <code>name</code> but different <code>value</code>s can
 * be associated with a request as well.
 */
public final class Request {

    /**
     * Constructs a Request that directs the server to shut
     * down.
     * @param adminPassword If not null or blank, the password to
     *                      supply to the server.
     */
    public static Request createStopRequest(String adminPassword) {
        // The stop request is addressed to the program "stop"; the admin password is attached only
        // when it has non-blank text.
        Request request = new Request("stop");
        if (! StringUtils.isNullOrBlank(adminPassword)) {
            request.setParameter("_adminpw", adminPassword);
        }
        return request;
    }

    /**
     * Every value list lives in this map under its parameter name; the lists are mutated in place
     * by the add methods.
     */
    private final Map<String, List<String>> parameters;

    private String serviceid = "";
    private String program = "";

    private String loadMgr = "";
    private String loadMgrId = "";

    /**
     * Creates a new <code>Request</code>.
     */
    public Request() {
        this.parameters = new HashMap<>();
    }

    /**
     * Creates a new <code>Request</code>.
     */
    public Request(String program) {
        this();
        this.setProgram(program);
    }

    /**
     * Sets the requested program, and supports reusing the
     * <code>Request</code> for a different program.
     *
     * A program name must be supplied, so this
     * method will always set a parameter named
     * <code>_PROGRAM</code>.
     * @param program The program that should process this
     *            <code>Request</code>.
     */
    public void setProgram(String program) {
        if (StringUtils.isNullOrBlank(program)) {
            throw new IllegalArgumentException(
                          "program can not be empty");
        }

        // The program name is also stored as the _PROGRAM parameter, so it appears in the request
        // body as well as in the header.
        this.setParameter("_PROGRAM", program);
        this.program = program;
    }

    /**
     * Returns the name of the program that this
     * <code>Request</code> is requesting.
     * @return The program name (possibly be empty, but not null).
     */
    public String getProgram() {
        return this.program;
    }

    /**
     * Sets the target <code>Service</code>'s id.
     * @param id The name of target <code>Service</code>.
     */
    void setServiceId(String id) {
        this.serviceid = id;
    }

    /**
     * Returns the target Service's id that this <code>Request</code>
     * will be submitted to.
     * @return The target <code>Service</code>.
     */
    String getServiceId() {
        return this.serviceid;
    }

    private void checkParameterName(String name) {
        if (StringUtils.isNullOrBlank(name)) {
            throw new IllegalArgumentException(
                          "Null or blank parameter name not allowed");
        }
    }

    private void checkParameterValue(String value) {
        if (value == null) {
            throw new IllegalArgumentException(
                          "Null parameter value not allowed");
        }
    }

    /**
     * An empty varargs array passes the check and leaves the parameter present with no values.
     */
    private void checkParameterValues(String... values) {
        for (String value : values) {
            this.checkParameterValue(value);
        }
    }

    private void checkParameterValues(Iterable<String> values) {
        for (String value : values) {
            this.checkParameterValue(value);
        }
    }

    /**
     * Sets or clears a parameter for this <code>Request</code>.
     * @param name The non-null, non-blank name of the parameter.
     * @param values A list of the values of the parameter that
     *                      shares the supplied <code>name</code>.
     */
    @SuppressWarnings("unused")
    public void setParameter(String name, String... values) {
        this.checkParameterName(name);
        this.checkParameterValues(values);
        // This replaces any earlier values, unlike addParameterValue and addParameterValues, which
        // append.
        this.parameters.put(name, new ArrayList<String>());
        this.parameters.get(name).addAll(Arrays.asList(values));
    }

    /**
     * Adds a single value to a non-unique parameter for this
     * <code>Request</code>.
     * @param name The non-null, non-blank name of the parameter.
     * @param value The value of the parameter that
     *                      shares the supplied <code>name</code>.
     */
    @SuppressWarnings("unused")
    public void addParameterValue(String name, String value) {
        this.checkParameterName(name);
        this.checkParameterValue(value);
        // Appending creates the list on first use, so duplicate values under the same name are
        // kept in order.
        if (!this.parameters.containsKey(name)) {
            this.parameters.put(name, new ArrayList<String>());
        }
        this.parameters.get(name).add(value);
    }

    /**
     * Adds a list of values to an existing non-unique parameter
     * for this <code>Request</code> or to the request as a new
     * parameter.
     * @param name The non-null, non-blank name of the parameter.
     * @param values The value of the parameter that
     *                      shares the supplied <code>name</code>.
     */
    @SuppressWarnings("unused")
    public void addParameterValues(String name, List<String> values) {
        this.checkParameterName(name);
        // Every value is checked before anything is added, so a null entry leaves the parameter
        // unchanged.
        this.checkParameterValues(values);
        if (!this.parameters.containsKey(name)) {
            this.parameters.put(name, new ArrayList<String>());
        }
        this.parameters.get(name).addAll(values);
    }

    /**
     * Gets the list of values associated with the supplied
     * <code>name</code>.
     * @param name The parameter name whose values you'd like.
     * @return A copy of the values, or null if there is no
     *            parameter with that name.
     */
    @SuppressWarnings("unused")
    public List<String> getParameterValues(String name) {
        if (this.parameters.containsKey(name)) {
            // A copy is returned so callers cannot change the stored values.
            return new ArrayList<>(this.parameters.get(name));
        } else {
            return null;
        }
    }

    /**
     * Returns a Map of all the parameter name/value pairs on this
     * <code>Request</code>.
     * @return A non-null Map, described above, that will be empty
     *         if there are no parameters on this <code>Request</code>.
     */
    @SuppressWarnings("unused")
    public Map<String, List<String>> getAllParameters() {
        // Each list is copied through getParameterValues, so the map and its lists are independent
        // of the request.
        Map<String, List<String>> ret = new HashMap<>();
        for (String key : this.parameters.keySet()) {
            ret.put(key, this.getParameterValues(key));
        }
        return ret;
    }

    /**
     * Returns the configured <code>LoadManager</code>'s address
     * (ie host:port).
     * @return The address of the <code>LoadManager</code> or "" if
     *                  no LoadManager has been configured.
     */
    String getLoadManager() {
        return this.loadMgr;
    }

    /**
     * Sets the <code>host</code> and <code>port</code> of this
     * <code>Request</code>'s <code>LoadManager</code>.
     *
     * If the <code>port</code> is less than 0, then this
     * <code>Request</code> will be free of any association
     * with a <code>LoadManager</code>.
     * @param host A non-null (but can be blank) host name of
     *            the <code>LoadManager</code> you are configuring
     *            this <code>Request</code>.
     * @param port The port that the <code>LoadManager</code> uses.
     */
    void setLoadManager(String host, int port) {
        if (host == null) {
            throw new IllegalArgumentException(
                          "Host can not be null");
        }
        // Any negative port clears the association, and an empty loadMgr makes RequestWriter omit
        // the Loadmgr headers.
        if (port <= -1) {
            this.loadMgr = "";
        } else {
            this.loadMgr = host + ":" + Integer.toString(port);
        }
    }

    /**
     * Gets this request's <code>LoadManager</code> id key.
     * @return The loadmgrkey value of this <code>Request</code>
     *            (will be "" if no <code>LoadManager</code>
     *            is going to handle this <code>Request</code>).
     */
    String getLoadManagerId() {
        return this.loadMgrId;
    }

    /**
     * Sets the <code>LoadManager</code> id that uniquely
     * identifies this request.
     * @param id The id value returned by
     *             a <code>LoadManager</code>.
     */
    void setLoadManagerId(String id) {
        if (id == null) {
            throw new IllegalArgumentException(
                          "The request's Load Manager id can not be null");
        }
        this.loadMgrId = id;
    }

}
