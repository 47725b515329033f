package com.lorriria.gss.sicpaconnectproduct.event;

/**
 * Tells the main screen whether the scanner's prerequisites could reach the server.
 */
public class ScannerEvent {

    /**
     * False until set; no constructor takes it.
     */
    private boolean internetAvailable;

    public boolean isInternetAvailable() {
        return internetAvailable;
    }

    public void setInternetAvailable(boolean internetAvailable) {
        this.internetAvailable = internetAvailable;
    }
}
