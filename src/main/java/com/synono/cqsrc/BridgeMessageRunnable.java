package com.synono.cqsrc;

/**
 * Carries a raw bridge message onto the UI thread for onBridgeMessage.
 */
final class BridgeMessageRunnable implements Runnable {
    final String message;

    BridgeMessageRunnable(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        MajApplication.getInstance().onBridgeMessage(this.message);
    }
}
