/*
 * Empty device admin receiver; making it the active admin is what allows locking.
 */
package com.elsavel.sensorlocker;

import android.app.admin.DeviceAdminReceiver;

public class Admin extends DeviceAdminReceiver {
}
