package com.raldenor.client.flashpass.ui;

/**
  Simple class containing two fields: device id and description.
 */
public final class DeviceItem {

    String deviceId;
    String description;

    @Override
    public final String toString() {
        // The combo box shows each item by this text.
        return description;
    }
}
