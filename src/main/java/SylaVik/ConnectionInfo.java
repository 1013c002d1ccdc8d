package SylaVik;

/** The description of a connection's call; remote calls have none (RemoteFeedCall.getInfo). */
public class ConnectionInfo {
}
