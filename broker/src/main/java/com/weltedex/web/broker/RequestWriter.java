/*
 * Serializes a Request into the text form a server reads: a header block of name/value lines, a
 * blank line, then a body of length-prefixed parameter names and values. Each writeRequest call
 * uses a new instance, which computes its parameter map, symbol count and body on first use and
 * then caches them. Because of this caching, the counts in the header always match the body that
 * follows.
 */
package com.weltedex.web.broker;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/**
 * Writes a <code>Request</code> to a <code>Writer</code>.
 */
final class RequestWriter {
    /**
     * First line of every request.
     */
    private static final String INTRO = "RUN / APPSRV/3.0";
    private static final String CONTENT_TYPE = "Content-type: "
                                               + "application/x-wps-dispatcher";

    private Request request = null;
    private Writer output = null;
    private Map<String, List<String>> parameters = null;
    /**
     * The value -1 marks the count as not yet computed.
     */
    private int numSymbols = -1;
    /**
     * An empty string marks the body as not yet built.
     */
    private String body = "";

    /**
     * Writes the supplied <code>request</code> to the supplied
     * <code>output</code>.
     *
     * Nulls are not allowed.
     * @param request The request to write.
     * @param output The object that will understand and store the
     *               output.
     */
    static void writeRequest(Request request, Writer output)
                            throws IOException {
        new RequestWriter(request, output).doWork();
    }

    private RequestWriter(Request request, Writer output) {
        this.request = request;
        this.output = output;
    }

    /**
     * These first three calls only fill the caches; the later calls in the header and body return
     * the same cached values.
     */
    private void doWork() throws IOException {
        this.getParameters();
        this.calcNumSymbols();
        this.getBody();

        PrintWriter printer = new PrintWriter(this.output);

        printer.println(INTRO);
        printer.println(CONTENT_TYPE);
        printer.printf("Serviceid: %s\n", this.request.getServiceId());
        printer.printf("Program: %s\n", this.request.getProgram());
        // The symbol count is the number of name/value entries the body holds.
        printer.printf("Symbols: %d\n", this.calcNumSymbols());
        // Counts the characters of the body; the line separator that println appends after the
        // body is not included.
        printer.printf("Content-length: %d\n", this.getBody().length());
        // A request that never passed through a load manager, or whose load manager port was
        // negative, has an empty address and gets neither header.
        if (!StringUtils.isNullOrBlank(
                              this.request.getLoadManager())) {
            printer.printf("Loadmgr: %s\n",
                           this.request.getLoadManager());
            printer.printf("Loadmgrid: %s\n",
                           this.request.getLoadManagerId());
        }
        printer.println("");

        printer.println(this.getBody());

        printer.flush();
        this.output.flush();
    }

    private int calcNumSymbols() {
        if (this.numSymbols < 0) {
            this.numSymbols = 0;
            for (String key : this.getParameters().keySet()) {
                int size = this.getParameters().get(key).size();
                // A multi-valued parameter adds a count entry and an entry under the bare name;
                // for example, three values give 3 + 2 = 5 entries, which matches what getBody
                // writes.
                if (size > 1) {
                    this.numSymbols += 2;
                }
                this.numSymbols += size;
            }
        }
        return this.numSymbols;
    }

    private Map<String, List<String>> getParameters() {
        if (this.parameters == null) {
            // getAllParameters returns copies, so later changes to the request do not alter what
            // this writer sends.
            this.parameters = this.request.getAllParameters();
        }
        return this.parameters;
    }

    private String getBody() {
        if (this.body == "") {
            StringBuilder builder = new StringBuilder();
            for (String key : this.getParameters().keySet()) {
                List<String> values = this.getParameters().get(key);
                // An empty value list writes nothing here and adds nothing to the symbol count
                // either.
                if (values.isEmpty()) {
                    continue;
                }
                if (values.size() == 1) {
                    String val = values.get(0);
                    // Each field is written as its length in eight zero-padded digits followed by
                    // the text; for example, "_PROGRAM" and "stop" become
                    // "00000008_PROGRAM00000004stop".
                    builder.append(String.format("%08d", key.length()));
                    builder.append(key);
                    builder.append(String.format("%08d", val.length()));
                    builder.append(val);
                } else {
                    // Multi-valued: "<key>0" holds the count, then "<key>"
                    // with the first value, then "<key>1".."<key>N".
                    String tk = key + "0";
                    String tv = Integer.toString(values.size());
                    builder.append(String.format("%08d", tk.length()));
                    builder.append(tk);
                    builder.append(String.format("%08d", tv.length()));
                    builder.append(tv);
                    String val = values.get(0);
                    builder.append(String.format("%08d", key.length()));
                    builder.append(key);
                    builder.append(String.format("%08d", val.length()));
                    builder.append(val);
                    // Index i writes value i under suffix i + 1, so the first value appears both
                    // under the bare name and under "<key>1".
                    for (int i = 0; i < values.size(); ++i) {
                        tk = key + Integer.toString(i + 1);
                        val = values.get(i);
                        builder.append(String.format("%08d", tk.length()));
                        builder.append(tk);
                        builder.append(String.format("%08d", val.length()));
                        builder.append(val);
                    }
                }
            }
            this.body = builder.toString();
        }
        return this.body;
    }
}
