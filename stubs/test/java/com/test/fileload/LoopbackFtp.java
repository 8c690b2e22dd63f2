/*
 * Stand-in for the FTP server that FTP测试, Local Adb and the FTP library talk to: Apache FtpServer on
 * 127.0.0.1, whose users share one writable home folder. The tests and the start (-Dftp=DIR) use it.
 */
package com.test.fileload;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

public final class LoopbackFtp implements AutoCloseable {
    public final File home;
    public final int port;
    private final FtpServer server;

    /** On a free port; users: name, password, name, password, ... */
    public LoopbackFtp(File home, String... users) throws Exception {
        this(home, 0, users);
    }

    /** On port (0: a free one); users: name, password, name, password, ... */
    public LoopbackFtp(File home, int port, String... users) throws Exception {
        this.home = home;
        home.mkdirs();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        // Drops idle sessions after 30 seconds, where FtpServer's own listener default is 300.
        listener.setIdleTimeout(30);

        UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
        for (int i = 0; i < users.length; i += 2) {
            BaseUser user = new BaseUser();
            user.setName(users[i]);
            user.setPassword(users[i + 1]);
            user.setHomeDirectory(home.getAbsolutePath());
            user.setAuthorities(Collections.singletonList(new WritePermission()));
            userManager.save(user);
        }
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        server = factory.createServer();
        server.start();
        this.port = factory.getListener("default").getPort();
    }

    public File file(String path) {
        return new File(home, path);
    }

    @Override
    public void close() {
        server.stop();
    }
}
