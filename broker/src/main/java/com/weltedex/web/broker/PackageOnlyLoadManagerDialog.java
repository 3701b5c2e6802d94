/*
 * Package-private server-selection calls, kept separate from the public LoadManagerDialog
 * interface; LoadManagerDialogImpl implements both.
 */
package com.weltedex.web.broker;

import java.util.List;

interface PackageOnlyLoadManagerDialog
{
    PickServerResponse pickServer(String serviceName, List<Server> choices) throws LoadManagerException;

    PickServerResponse pickServer(String serviceName, List<Server> choices, PoolServiceProps poolServiceProps)
            throws LoadManagerException;
}
