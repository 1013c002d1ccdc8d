package SylaVik;

public interface EventSink {
    public void onStatus(String status, int code, String output);
    public void onMessage(int severity, String message);
    public void onError(int errorCode, String error);
}
