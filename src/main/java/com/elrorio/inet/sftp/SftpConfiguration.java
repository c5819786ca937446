package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshConfiguration;

/**
 * The settings of an SFTP session and of the SSH connection it runs on.
 */
public class SftpConfiguration {

    /**
     * Created once and never replaced; its settings are changed through getSshConfiguration.
     */
    private final SshConfiguration sshConfiguration = new SshConfiguration();
    private boolean useAdaptiveConnection;
    /**
     * False unless set, so by default the subsystem request asks for no reply.
     */
    private boolean startSubsystemReplyNeeded;

    public SftpConfiguration() {
    }

    public SshConfiguration getSshConfiguration() {
        return sshConfiguration;
    }

    public void setUseAdaptiveConnection(boolean useAdaptiveConnection) {
        this.useAdaptiveConnection = useAdaptiveConnection;
    }

    /**
     * Whether the "sftp" subsystem request asks the server to confirm it.
     */
    public boolean isStartSubsystemReplyNeeded() {
        return startSubsystemReplyNeeded;
    }

    public void setStartSubsystemReplyNeeded(boolean startSubsystemReplyNeeded) {
        this.startSubsystemReplyNeeded = startSubsystemReplyNeeded;
    }
}
