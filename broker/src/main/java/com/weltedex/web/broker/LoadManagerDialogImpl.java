/*
 * Talks to the Load Manager over a short text protocol, using a new connection for each operation.
 * Each public call gets a TransactionInfo from createTransactionInfo, writes one command and
 * flushes it. It then reads the whole reply until the peer closes the stream, and closes the
 * connection in a finally block. pickServer and getServerStates parse the reply into response
 * objects. shutdown only checks the reply for an error.
 */
package com.weltedex.web.broker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

class LoadManagerDialogImpl implements LoadManagerDialog, PackageOnlyLoadManagerDialog
{
    private final String host;
    private final int port;

    /**
     * Holds the socket and the ISO-8859-1 reader and writer used for one exchange.
     */
    protected static class TransactionInfo
    {
        private Socket socket = null;
        private Reader reader = null;
        private Writer writer = null;

        TransactionInfo(final String host, final int port) throws IOException, LoadManagerException
        {
            // A blank host opens nothing, leaving the reader and writer null.
            if (!StringUtils.isNullOrBlank(host))
            {
                try
                {
                    socket = new Socket(host, port);

                    reader = new InputStreamReader(socket.getInputStream(), "ISO-8859-1");
                    writer = new OutputStreamWriter(socket.getOutputStream(), "ISO-8859-1");
                    
                }
                catch (UnknownHostException ex)
                {
                    throw new LoadManagerException("Unknown Load Manager host", ex);
                }
                catch (UnsupportedEncodingException ex)
                {
                    // Shouldn't happen
                    throw new LoadManagerException("This JVM does not support ISO-8859-1 encoding");
                }
            }
        }

        /**
         * Creates an instance over an existing reader and writer.
         * 
         * @param reader Reader to use
         * @param writer Writer to use
         */
        TransactionInfo(final Reader reader, final Writer writer)
        {
            this.reader = reader;
            this.writer = writer;
        }

        /**
         * Only a socket this object opened is closed. Streams passed to the reader and writer
         * constructor stay open for their owner to close.
         */
        private void close() throws LoadManagerException
        {
            if (socket != null)
            {
                try
                {
                    reader.close();
                    writer.close();
                    socket.close();
                }
                catch (IOException ex)
                {
                    throw new LoadManagerException("Error closing connection to the Load Manager", ex);
                }
                finally
                {
                    // Clearing the fields makes a second close do nothing.
                    writer = null;
                    socket = null;
                    reader = null;
                }
            }
        }

        Writer getOutput()
        {
            return writer;
        }

        Reader getInput()
        {
            return reader;
        }
    }

    LoadManagerDialogImpl(final String host, final int port)
    {
        if (StringUtils.isNullOrBlank(host))
        {
            throw new IllegalArgumentException("Host can not be null or empty string");
        }
        else if (port <= 0 || port > 0xFFFF)
        {
            throw new IllegalArgumentException("Invalid port number given");
        }

        this.host = host;
        this.port = port;

    }

    /**
     * Subclasses can override this, for example to return a TransactionInfo built over a given
     * reader and writer.
     */
    protected TransactionInfo createTransactionInfo() throws LoadManagerException, IOException
    {
        return new TransactionInfo(host, port);
    }

    @Override
    public final String getHost()
    {
        return host;
    }

    @Override
    public final int getPort()
    {
        return port;
    }

    @Override
    public final PickServerResponse pickServer(final String serviceName, final List<Server> choices)
            throws LoadManagerException
    {
        return pickServer(serviceName, choices, null);
    }

    @Override
    public final PickServerResponse pickServer(final String serviceName, final List<Server> choices,
            final PoolServiceProps poolServiceProps) throws LoadManagerException
    {
        if (StringUtils.isNullOrBlank(serviceName))
        {
            throw new IllegalArgumentException("Service name can not be null or empty string");
        }
        else if (choices == null)
        {
            throw new IllegalArgumentException("Choices can not be null");
        }
        else if (choices.isEmpty())
        {
            throw new IllegalArgumentException("Choices can not be empty");
        }

        TransactionInfo transactionInfo = null;

        try
        {
            transactionInfo = createTransactionInfo();

            StringBuilder builder = new StringBuilder();

            // For service "app" with choices a:8001 and b:8002 the command reads "GET SERVER app
            // a:8001,b:8002".
            builder.append("GET SERVER ").append(serviceName).append(" ");

            for (int i = 0; i < choices.size(); i++)
            {
                builder.append(choices.get(i).getHost());
                builder.append(":");
                builder.append(choices.get(i).getPort());

                if (i < choices.size() - 1)
                {
                    builder.append(",");
                }
            }

            // Pool properties follow as one more space-separated field, serialized and then Base64
            // encoded.
            if (poolServiceProps != null)
            {
                builder.append(" ");

                // Pool properties are sent Base64 encoded
                StringWriter strw = new StringWriter();
                Base64OutputStream b64os = new Base64OutputStream(strw);
                PoolServiceProps.writeToStream(poolServiceProps, b64os);
                // The flush emits the final padded group into strw before its text is read.
                b64os.flush();
                b64os.close();
                builder.append(strw.toString());
            }

            // No line terminator is written; the reply is read until the Load Manager closes its
            // side.
            transactionInfo.getOutput().write(builder.toString());
            transactionInfo.getOutput().flush();

            String response = getLoadManagerResponse(transactionInfo);

            checkResponse(response);

            String[] split = response.split(" ");

            String[] hostPort = split[1].split(":");

            return new PickServerResponse(split[0], hostPort[0], Integer.parseInt(hostPort[1]),
                    Integer.parseInt(split[2]));
        }
        catch (IOException ex)
        {
            throw new LoadManagerException("Error picking an Application Server", ex);
        }
        finally
        {
            // The connection is closed whether the exchange succeeded or failed.
            if (transactionInfo != null)
            {
                transactionInfo.close();
            }
        }
    }

    @Override
    public final void shutdown() throws LoadManagerException
    {
        shutdown("");
    }

    @Override
    public final void shutdown(final String password) throws LoadManagerException
    {
        if (password == null)
        {
            throw new IllegalArgumentException("Password can not be null");
        }

        TransactionInfo transactionInfo = null;

        try
        {
            transactionInfo = createTransactionInfo();

            // If isNullOrBlank holds for the password, including the "" sent by shutdown(), the
            // bare SHUTDOWN command is sent.
            if (!StringUtils.isNullOrBlank(password))
            {
                transactionInfo.getOutput().write("SHUTDOWN " + password);
            }
            else
            {
                transactionInfo.getOutput().write("SHUTDOWN");
            }

            transactionInfo.getOutput().flush();

            // An empty reply counts as success here; only a reply starting with "Error:" fails.
            checkResponseAllowEmpty(getLoadManagerResponse(transactionInfo));
        }
        catch (IOException ex)
        {
            throw new LoadManagerException("Error stopping Load Manager", ex);
        }
        finally
        {
            if (transactionInfo != null)
            {
                transactionInfo.close();
            }
        }
    }

    @Override
    public final LoadManagerStatusResponse getServerStates() throws LoadManagerException
    {
        TransactionInfo transactionInfo = null;

        try
        {
            transactionInfo = createTransactionInfo();

            transactionInfo.getOutput().write("GET STATE x x");
            transactionInfo.getOutput().flush();

            BufferedReader buffReader = new BufferedReader(transactionInfo.getInput());
            String line = buffReader.readLine();
            LoadManagerStatusResponse response = new LoadManagerStatusResponse();

            // A first line starting with "No" means there are no states, and the result stays
            // empty.
            if (line != null && !line.startsWith("No"))
            {
                while (line != null)
                {
                    // Line is service, address and status
                    String[] split = line.split(" ");

                    // A line "app h:9000 s" records status s for address h:9000 under service app.
                    // Tokens past the third are ignored, and fewer than three throw.
                    response.addServerStatus(split[0], split[1], split[2]);

                    line = buffReader.readLine();
                }
            }

            return response;
        }
        catch (IOException ex)
        {
            throw new LoadManagerException("Error getting states from Load Manager", ex);
        }
        finally
        {
            if (transactionInfo != null)
            {
                transactionInfo.close();
            }
        }
    }

    // Reads the entire response from the reader
    private String getLoadManagerResponse(final TransactionInfo transactionInfo) throws IOException
    {
        // Create buffer and a string to hold the output
        char[] buffer = new char[1024];
        // Reads blocks of up to 1024 chars until end of stream, so this blocks until the Load
        // Manager closes the connection. An empty reply gives "", never null.
        StringBuilder ret = new StringBuilder();

        // Loop until there is nothing left to read
        while (true)
        {
            // Read the next block of data
            int read = transactionInfo.getInput().read(buffer, 0, buffer.length);

            // -1 means end of stream
            if (read == -1)
            {
                break;
            }

            ret.append(buffer, 0, read);
        }

        // Trim off surrounding whitespace (if there is any) once the whole reply is read
        return ret.toString().trim();
    }

    // Throw an exception if an error is contained in the response
    private void checkResponse(final String response) throws LoadManagerException
    {
        // An "Error:" reply becomes the exception message unchanged.
        if (StringUtils.isNullOrBlank(response))
        {
            throw new LoadManagerException("Empty response received from Load Manager");
        }
        else if (response.startsWith("Error:"))
        {
            throw new LoadManagerException(response);
        }
    }

    // Check response but allow empty responses
    private void checkResponseAllowEmpty(final String response) throws LoadManagerException
    {
        // The response is never null, because getLoadManagerResponse always returns a string.
        if (response.startsWith("Error:"))
        {
            throw new LoadManagerException(response);
        }
    }
}
