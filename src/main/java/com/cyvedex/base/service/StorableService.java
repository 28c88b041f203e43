/*
 * Fills in the download host of stored files, resolving each item's serverId to a FileServer
 * through FileServerService and writing that server's host onto the item.
 */
package com.cyvedex.base.service;

import com.cyvedex.base.domain.FileServer;
import com.cyvedex.base.domain.Storable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StorableService {
    @Autowired
    private FileServerService fileServerService;

    /**
     * 按 serverId 填入文件服务器的下载地址
     */
    public <T extends Storable> void assembleHost(List<T> list) {
        Map<String, String> hosts = new HashMap<>();
        for (T storable : list) {
            // Hosts are cached by serverId within one call, but computeIfAbsent stores nothing for
            // a null result, so an unknown or null serverId is resolved again for each item that
            // carries it and leaves the item's host null.
            String host = hosts.computeIfAbsent(storable.getServerId(), id -> {
                FileServer server = id == null ? null : fileServerService.selectById(id);
                return server == null ? null : server.getHost();
            });
            storable.setHost(host);
        }
    }
}
