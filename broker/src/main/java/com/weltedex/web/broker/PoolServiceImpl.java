/*
 * Routes requests for a pool-type service by asking a load manager which server should take each
 * one, then wraps that server in a ServerCommunicator. The constructor builds one PoolServiceProps
 * from the configuration, and every pickServer call receives a fresh copy of it, so the stored
 * props are never handed to the callee. Both selection methods stamp the request with the load
 * manager's address and the request number it returned. RequestWriter later emits these values as
 * the Loadmgr and Loadmgrid headers.
 */
package com.weltedex.web.broker;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The implementation for a Pool Service.
 */
final class PoolServiceImpl extends ServiceBase implements PoolService {

    /**
     * Built once in the constructor and only read afterwards; it is copied before each load
     * manager call.
     */
    private final PoolServiceProps props;
    /**
     * Same object as getLoadManager(), held with the narrower type that offers pickServer.
     */
    private final PackageOnlyLoadManagerDialog internalLoadmgr;

    /**
     * Creates a new pool service that wraps the supplied
     * configuration.
     * @param broker Non-null broker this service is a part of
     * @param configuration The non-null configuration to use
     *                      to create this service.
     */
    PoolServiceImpl(Broker broker, final PoolServiceConfiguration configuration)
                                            throws
                                                UnknownHostException,
                                                IOException {
        super(broker, configuration);
        // This check must follow super(), because the load manager is resolved there from the
        // broker or the service configuration; without one, no server could ever be picked.
        if (this.getLoadManager() == null) {
            throw new IllegalArgumentException("PoolServices require a "
                                               + "load manager, either "
                                               + "inherited from the Broker "
                                               + "or defined in the service "
                                               + "configuration");
        }

        this.props = new PoolServiceProps();
        this.props.setIdleTimeout(configuration.getIdleTimeout());
        this.props.setCommand(configuration.getLaunchCommand());
        this.props.setUsername(configuration.getUsername());
        this.props.setPassword(configuration.getPassword());
        // A port of zero or less leaves the spawner port at its default of 0, and setSpawnerPort
        // rejects values of 65536 or more.
        if (configuration.getSpawnerPort() > 0) {
            this.props.setSpawnerPort(configuration.getSpawnerPort());
        }

        // The request timeout is fixed at 60 here rather than taken from the configuration.
        this.props.setRequestTimeout(60);

        // Throws ClassCastException if the load manager is any other LoadManagerDialog type.
        this.internalLoadmgr = (PackageOnlyLoadManagerDialog)
                                getLoadManager();
    }

    @Override
    protected ServerCommunicator selectServerImpl(String host, int port,
                                              Request request)
                    throws LoadManagerException, IOException {
        for (Server serverDef : getServerDefs()) {
            if (host.equals(serverDef.getHost())
                    && port == serverDef.getPort()) {
                // The one-element list limits the load manager to the requested server, while it
                // still registers the request and returns a request number.
                List<Server> list = new ArrayList<>();
                list.add(serverDef);
                PickServerResponse response = internalLoadmgr.pickServer(
                                                   this.getName(),
                                                   list,
                                                   new PoolServiceProps(this.props));
                request.setLoadManager(this.getLoadManagerHost(),
                                       this.getLoadManagerPort());
                request.setLoadManagerId(Integer.toString(
                                             response.getRequestNumber()));
                return new ServerCommunicator(serverDef);
            }
        }
        // Reached only when no configured server has this host and port.
        return null;
    }

    @Override
    protected final ServerCommunicator selectServer(Request request)
                                    throws LoadManagerException, IOException {
        // Here the load manager chooses among all servers, and the host and port in its reply
        // become the target.
        PickServerResponse response =
            internalLoadmgr.pickServer(this.getName(), this.getServers(),
                                       new PoolServiceProps(this.props));
        request.setLoadManager(this.getLoadManagerHost(),
                               this.getLoadManagerPort());
        request.setLoadManagerId(Integer.toString(response.getRequestNumber()));
        return new ServerCommunicator(
                            new Server(response.getHost(), response.getPort()));
    }

    @Override
    public List<Server> getRunningServers() throws BrokerException {
        LoadManagerStatusResponse response =
            this.getLoadManager().getServerStates();
        Map<String, String> statuses = response.getStatuses(this.getName());
        List<Server> ret = new ArrayList<>();
        for (Server server : getServers()) {
            // Keys take the form host:port; for example, host "app1" and port 8080 give
            // "app1:8080".
            String addr = server.getHost() + ":" +
                Integer.toString(server.getPort());
            // A server missing from the status map is treated as not running.
            if (statuses.containsKey(addr)) {
                String stat = statuses.get(addr);
                // Any status outside this list, including names not listed here, counts as
                // running.
                if (! (stat.equals("EXPIRED") || stat.equals("HUNG") ||
                       stat.equals("SHUTDOWN") || stat.equals("STARTFAILED") ||
                       stat.equals("STARTING") ||
                       stat.equals("INITIAL") || stat.equals("DOWN"))) {
                    ret.add(server);
                }
            }
        }
        return ret;
    }

    @Override
    public String getLaunchCommand() {
        return this.props.getCommand();
    }
}
