/*
 * Keeps an ordered array of server base URLs and a cursor. It builds request URLs from the current
 * server and reports that server's successes and failures to a ServerBlacklist. Construction moves
 * blacklisted servers to the end while keeping their order: [A,B,C] with B blacklisted becomes
 * [A,C,B]. advance wraps around, and isLastServer marks the end of one pass.
 */
package com.jalnorio.mediaplayer;

import com.jalnorio.UrlUtil;

import java.util.Vector;

class ServerPool
{
    String[] servers;
    int index = 0;
    ServerBlacklist monitor;

    /**
     * currentServerIndex indexes the reordered array, so it can point at a different server than
     * it did in the input.
     */
    ServerPool(ServerBlacklist monitor,String[] servers,int currentServerIndex)
    {
        this.monitor = monitor;
        this.index = currentServerIndex;
        this.servers = new String[servers.length];
        // 黑名单中的服务器排在最后
        Vector<String> blackServers = new Vector<String>();
        {
            int i = 0;
            for (String server : servers)
            {
                if (!this.monitor.isBlacklisted(server))
                {
                    this.servers[i++] = server;
                }
                else
                {
                    blackServers.add(server);
                }
            }
            for (String server : blackServers)
            {
                this.servers[i++] = server;
            }
        }
    }
    ServerPool(ServerBlacklist monitor,String[] servers)
    {
        this(monitor,servers,0);
    }
    public String buildUrl(String path)
    {
        return servers[index] + UrlUtil.encodePath(path);
    }

    public void advance()
    {
        index = (index + 1) % servers.length;
    }

    public void reportSuccess()
    {
        monitor.removeServer(servers[index]);
    }

    public void reportFailure()
    {
        monitor.addServer(servers[index]);
    }

    public boolean isLastServer()
    {
        return (index + 1) == servers.length;
    }
}
